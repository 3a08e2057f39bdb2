package com.meldetor.commerce.android.api;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Response model for a Twitter config request.
 */
public class TwitterConfigResponse implements Serializable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = -3672448208094847590L;

    /**
     * Timestamp when this information expires, in milliseconds since the epoch. Defaults to
     * <code>System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS</code>.
     */
    private long expiresTimestamp = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
    
    /**
     * Photo size limit, in bytes. Defaults to <code>3145728</code> (3 MB).
     */
    private long photoSizeLimit = 3145728;
    
    /**
     * The length of URLs in the new t.co type. Defaults to <code>23</code>.
     */
    private int shortUrlLength = 23;

    /**
     * Ibid., but for https URLs. Defaults to <code>22</code>.
     */
    private int shortUrlLengthHttps = 22;
    
    /**
     * The number of characters each photo takes up. Defaults to <code>22</code>.
     */
    private int charactersReservedPerMedia = 22;

    /**
     * Constructor.
     */
    public TwitterConfigResponse() { }

    /**
     * Gets the expiration timestamp, in milliseconds since the epoch.
     * 
     * @return long.
     */
    public long getExpiresTimestamp() {
        // The default is computed when the object is built. An instance whose source has no expiry
        // therefore expires one day after creation.
        return expiresTimestamp;
    }

    /**
     * Sets the expiration timestamp, in milliseconds since the epoch.
     * 
     * @param expiresTimestamp
     */
    public void setExpiresTimestamp(long expiresTimestamp) {
        // Unlike the other setters it has no @JsonProperty, so under Jackson's default naming it
        // binds only to a field named expiresTimestamp.
        this.expiresTimestamp = expiresTimestamp;
    }

    /**
     * Gets the photo size limit, in bytes.
     * 
     * @return long
     */
    public long getPhotoSizeLimit() {
        // The default 3,145,728 bytes is 3 × 1024 × 1024.
        return photoSizeLimit;
    }

    /**
     * Sets the photo size limit, in bytes.
     * 
     * @param photoSizeLimit
     */
    @JsonProperty("photo_size_limit")
    public void setPhotoSizeLimit(long photoSizeLimit) {
        // Jackson calls a setter only for fields present in the JSON, so any absent field keeps
        // its default.
        this.photoSizeLimit = photoSizeLimit;
    }

    /**
     * Gets the length of URLs in the new t.co type.
     * 
     * @return int
     */
    public int getShortUrlLength() {
        // Defaults to 23 characters; the https variant defaults to 22.
        return shortUrlLength;
    }

    /**
     * Sets the length of URLs in the new t.co type.
     * 
     * @param shortUrlLength
     */
    @JsonProperty("short_url_length")
    public void setShortUrlLength(int shortUrlLength) {
        this.shortUrlLength = shortUrlLength;
    }

    /**
     * Gets the length of https URLs in the new t.co type.
     * 
     * @return int
     */
    public int getShortUrlLengthHttps() {
        return shortUrlLengthHttps;
    }

    /**
     * Sets the length of https URLs in the new t.co type.
     * 
     * @param shortUrlLengthHttps
     */
    @JsonProperty("short_url_length_https")
    public void setShortUrlLengthHttps(int shortUrlLengthHttps) {
        this.shortUrlLengthHttps = shortUrlLengthHttps;
    }

    /**
     * Gets the number of characters each photo takes up.
     *
     * @return int
     */
    public int getCharactersReservedPerMedia() {
        // Defaults to 22 characters per attached photo.
        return charactersReservedPerMedia;
    }

    /**
     * Sets the number of characters each photo takes up.
     *
     * @param charactersReservedPerMedia
     */
    @JsonProperty("characters_reserved_per_media")
    public void setCharactersReservedPerMedia(int charactersReservedPerMedia) {
        this.charactersReservedPerMedia = charactersReservedPerMedia;
    }
}
