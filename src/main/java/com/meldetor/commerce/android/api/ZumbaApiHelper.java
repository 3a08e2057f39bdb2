/*
 * Builds, signs and sends the app's HTTP API calls through one shared Hoot client. Each public
 * request method fills a BasicNameValuePairHashMap with parameters, puts them in the request as a
 * form body or as query parameters, sets the resource path, tag and expected response type, and
 * then calls addAuthenticationHeader before execute. The signature is computed over the resource
 * path plus the key-sorted parameters, so every sorting helper exists to make the signed string
 * independent of map order. The helper instance, its application Context and the lazily built Hoot
 * client are shared by every caller in the process.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;

import com.twotoasters.android.hoot.Hoot;
import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.utility.BasicNameValuePairHashMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

/**
 * A process-wide singleton. Its constructor reads the application context, so the first
 * getInstance call needs ZumbaCommerceApplication to be initialised.
 */
public class ZumbaApiHelper {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ZumbaApiHelper _instance;    
    /**
     * Built on the first getHootInstance call. Later changes to the protocol or host resources are
     * not picked up after that.
     */
    private Hoot _hootInstance;

    //{{ constants

    private static final String UTF_8 = "UTF-8";

    //
    // API param key constants
    //
    private static final String PARAM_FIRST_NAME = "first_name";
    private static final String PARAM_LAST_NAME = "last_name";
    private static final String PARAM_EMAIL_ADDRESS = "email_address";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_AUTH_TOKEN = "auth_token";
    private static final String PARAM_FACEBOOK_ID = "facebook_id";
    private static final String PARAM_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    /**
     * Class ids are sent under the party_id key, by addFavoriteClass and checkinClass.
     */
    private static final String PARAM_CLASS_ID = "party_id";

    //
    // API resource identifier constants
    //    
    public static final String TAG_SIGN_UP = "user/signup";
    public static final String TAG_SIGN_IN = "user/login";
    public static final String TAG_ACCOUNT_INFO = "user/change_account_info";
    public static final String TAG_UPDATE_USER = "update_user";
    public static final String TAG_RESET_PASSWORD = "user/reset_password";
    public static final String TAG_FETCH_USER_INFO = "fetch_user_info";
    public static final String TAG_MOBILEAPP_STATUS = "mobileapp/status";
    public static final String TAG_SHIPPING_ADDRESS = "user/shipping_address";
    public static final String TAG_SERVER_INFO = "server_info";
    public static final String TAG_PARTY_LOCATE = "party/locate";
    public static final String TAG_PARTY_TYPE = "party/type";
    public static final String TAG_FAVORITE_CLASSES = "party/favorites";
    /**
     * The add and remove tags both target the party/favorites resource, so only the tag
     * distinguishes the two requests for a caller.
     */
    public static final String TAG_ADD_FAVORITE_CLASS = "add party/favorites";
    public static final String TAG_REMOVE_FAVORITE_CLASS = "remove party/favorites";
    public static final String TAG_CHECKIN_HISTORY = "party/check-in/history";
    public static final String TAG_CHECKIN_CLASS = "party/check-in";
    public static final String TAG_GCD_IMPACT = "party/gcd-impact";

    private final Context _context;
    
    //}}

    //{{ constructor and singleton getInstance method
    private ZumbaApiHelper() {
        // Holding the application context rather than an activity context keeps this long-lived
        // singleton from retaining an activity.
        _context = ZumbaCommerceApplication.getInstance().getApplicationContext();
    }

    public static ZumbaApiHelper getInstance() {
        if (_instance == null) {
            _instance = new ZumbaApiHelper();
        }
        return _instance;
    }
    //}}
    
    //{{ utility methods
    
    public String getString(int resId) {
        // Resolves through the application context, so the result follows the configuration
        // current at call time.
        return _context.getResources().getString(resId);
    }
    
    public Hoot getHootInstance() {
        if (_hootInstance == null) {
            String protocol = getString(R.string.api_zumba_protocol);
            String host = getString(R.string.api_zumba_host);
            _hootInstance = Hoot.createInstanceWithBaseUrl(String.format("%1$s://%2$s", protocol, host));
            _hootInstance.setSSLHostNameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            _hootInstance.setGlobalDeserializer(new JacksonHootGlobalStringDeserializer());
        }
        return _hootInstance;
    }
    
    /**
     * Signs a request whose resource is already set and merges the Authentication and
     * Accept-Language headers into it. Callers must call it after setResource, because it reads
     * getResource, and before execute. The parameters passed in must be the same ones the request
     * sends.
     */
    private void addAuthenticationHeader(HootRequest hootRequest, BasicNameValuePairHashMap parameters) {
        String hashKey = "YOUR_API_SECRET";
        String zumbaPartner = "YOUR_PARTNER_ID";

        // Sorting by key makes the signed string identical whatever order the map iterates in.
        List<BasicNameValuePair> params = this.getSortedQueryParametersAsListOfBasicNameValuePair(parameters); //returns a sorted list of parameters

        // For example, resource "user/login" with username=ann and password "x y" gives
        // "/user/login?password=x+y&username=ann". With no parameters the string ends in a bare
        // "?".
        String fullUrl = "/" + hootRequest.getResource() + "?" + URLEncodedUtils.format(params, UTF_8);

        // Seconds since the epoch, as a decimal string. The millisecond value is divided as a
        // long, so 12999 ms gives "12".
        String now = String.valueOf((int) Math.ceil(Calendar.getInstance().getTimeInMillis() / 1000));

        // The server must concatenate the same three pieces in the same order (path with query,
        // then timestamp, then key) to reproduce the hash.
        String code = fullUrl + now + hashKey;

        byte[] codeData = DigestUtils.sha(code); //returns an array of 20 bytes, thus the hash will be a length of 40 (for each byte, we have 2 hex characters) 

        // Hex.encodeHex produces lowercase characters.
        String cipherText = new String(Hex.encodeHex(codeData));

        // API Key format:  authentication = ZumbaAPI partner=<GUID>,now=<utctime>,code=<SHA-1 hex string>
        String zumbaAuthFormat = "ZumbaAPI partner=%1$s,now=%2$s,code=%3$s";

        String zumbaAuth = String.format(zumbaAuthFormat, zumbaPartner, now, cipherText);

        Properties headers = hootRequest.getHeaders();
        // Existing headers on the request are kept, and only the Authentication entry is added or
        // replaced.
        headers = (headers == null)? new Properties(): headers;

        headers.put("Authentication", zumbaAuth);
        hootRequest.setHeaders(headers);
        // The language header is added only here, so a request sent without signing, such as
        // getServerInfo, carries neither header.
        addLanguageHeader(hootRequest);        
    }
    
    private void addLanguageHeader(HootRequest hootRequest) {
        Context context = ZumbaCommerceApplication.getInstance();
        // For example, an English locale gives "en".
        String language = context.getResources().getConfiguration().locale.getLanguage();
        
        Properties headers = hootRequest.getHeaders();
        headers = (headers == null)? new Properties(): headers;
        
        headers.put("Accept-Language", language);
        hootRequest.setHeaders(headers);
    }
    
    /**
     * Returns an empty list for null input. Keys are sorted in natural String order, which is
     * case-sensitive, so "Z" sorts before "a".
     */
    private List<String> getSortedKeys(Map<String,? extends Object> data) {
        List<String> keys = new ArrayList<String>();
        
        if(data != null) {

            keys.addAll(data.keySet()); //get the keys
            Collections.sort(keys); //sort the keys
        }

        return keys;
    }
    
    /**
     * A LinkedHashMap keeps insertion order, so the query parameters come out in the same key
     * order that the signature uses.
     */
    private LinkedHashMap<String, String> getSortedQueryParametersAsLinkedHashMap(Map<String, String> unsortedQueryParameters) {
        LinkedHashMap<String, String> sortedQueryParameters = new LinkedHashMap<String, String>();

        if(unsortedQueryParameters != null) {
            List<String> sortedDataKeys = getSortedKeys(unsortedQueryParameters);
            
            for(String key: sortedDataKeys) { //add/insert the keys IN ORDER
                sortedQueryParameters.put(key, unsortedQueryParameters.get(key));
            }
        }

        return sortedQueryParameters;
    }

    /**
     * Produces the same key order as the LinkedHashMap variant, as pairs that can be passed to
     * URLEncodedUtils.format for signing.
     */
    private List<BasicNameValuePair> getSortedQueryParametersAsListOfBasicNameValuePair(BasicNameValuePairHashMap unsortedQueryParameters) {
        List<BasicNameValuePair> sortedQueryParameters = new ArrayList<BasicNameValuePair>();

        if(unsortedQueryParameters != null) {
            List<String> sortedDataKeys = getSortedKeys(unsortedQueryParameters);
            
            for(String key: sortedDataKeys) { //add/insert the keys IN ORDER
                sortedQueryParameters.add(unsortedQueryParameters.getAsBasicNameValuePair(key));
            }
        }

        return sortedQueryParameters;
    }
    
    //}}

    //{{ public HootRequest-based methods
    
    public void signUp(HootRequest hootRequest, 
            SignUpInput signUpInput) {
        // When the input is null, an empty body is still posted and signed.
        BasicNameValuePairHashMap postData = new BasicNameValuePairHashMap();

        if (signUpInput != null) {
            // A null password selects the PARAM_FACEBOOK_ID sign-up path and drops the name, email
            // and username fields.
            if (signUpInput.getPassword() != null) {
                postData.put(PARAM_FIRST_NAME, signUpInput.getFirstName());
                postData.put(PARAM_LAST_NAME, signUpInput.getLastName());
                postData.put(PARAM_EMAIL_ADDRESS, signUpInput.getEmailAddress());
                postData.put(PARAM_USERNAME, signUpInput.getUsername());
                postData.put(PARAM_PASSWORD, signUpInput.getPassword());
            } else {
                postData.put(PARAM_FACEBOOK_ID, signUpInput.getFacebookId());
                postData.put(PARAM_FACEBOOK_ACCESS_TOKEN, signUpInput.getFacebookAccessToken());
            }
        }
        
        // The body follows the map's own iteration order, while the signature uses a sorted copy,
        // so the body order does not need to match the signed order.
        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.post(postDataString) //must convert postData to string here
                   .setTag(TAG_SIGN_UP)
                   .setResource(TAG_SIGN_UP)
                   .setExpectedType(SignUpResponse.class);
        
        // This call has to come after setResource, because the signed path is read back from the
        // request.
        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }

    public void signIn(HootRequest hootRequest, 
            SignInInput signInInput) {
        BasicNameValuePairHashMap postData = new BasicNameValuePairHashMap();

        if (signInInput != null) {
            // A null password selects the PARAM_FACEBOOK_ID and access-token pair instead of the
            // username.
            if (signInInput.getPassword() != null) {
                postData.put(PARAM_USERNAME, signInInput.getUsername());
                postData.put(PARAM_PASSWORD, signInInput.getPassword());
            } else {
                postData.put(PARAM_FACEBOOK_ID, signInInput.getFacebookId());
                postData.put(PARAM_FACEBOOK_ACCESS_TOKEN, signInInput.getFacebookAccessToken());
            }
        }
        
        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.post(postDataString) //must convert postData to string here
                   .setTag(TAG_SIGN_IN)
                   .setResource(TAG_SIGN_IN)
                   .setExpectedType(SignInResponse.class);

        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }
    
    public void fetchUserInfo(HootRequest hootRequest, String authToken) {
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        getData.put(PARAM_AUTH_TOKEN, authToken);
        
        // The resource is the bare "user" path, so TAG_FETCH_USER_INFO is what distinguishes this
        // response from the other "user" calls.
        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by insertion order of the LinkedHashMap
                   .setTag(TAG_FETCH_USER_INFO)
                   .setResource("user")
                   .setExpectedType(UserInfoResponse.class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    public void updateUserFacebookInfo(HootRequest hootRequest, 
        UpdateUserFacebookInfoInput userInfoInput,
        boolean updateTokenOnly) throws UnsupportedEncodingException {

        // userInfoInput must be non-null. The access token is always sent, and facebook_id is
        // added only when updateTokenOnly is false.
        BasicNameValuePairHashMap putData = new BasicNameValuePairHashMap();

        putData.put(PARAM_AUTH_TOKEN, userInfoInput.getAuthToken());
        putData.put(PARAM_FACEBOOK_ACCESS_TOKEN, userInfoInput.getFacebookAccessToken());
        if (!updateTokenOnly) {
            putData.put(PARAM_FACEBOOK_ID, userInfoInput.getFacebookId());
        }

        updateUser(hootRequest, putData, UpdateUserFacebookInfoResponse.class);
    }

    /**
     * The UnsupportedEncodingException is declared because of put with an explicit charset. The
     * tag is always TAG_UPDATE_USER, whatever expectedType is.
     */
    public void updateUser(HootRequest hootRequest, final BasicNameValuePairHashMap postData, Class<?> expectedType) throws UnsupportedEncodingException {
        // Any parameter map can be passed in. The same map is both encoded as the PUT body and
        // signed, so the two always agree.
        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.put(postDataString, UTF_8) //must convert postData to string here
                   .setTag(TAG_UPDATE_USER)
                   .setResource("user")
                   .setExpectedType(expectedType);
        
        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }

    public void changeAccountInfo(HootRequest hootRequest,
        ChangeAccountInfoInput changeAccountInput) throws UnsupportedEncodingException {

        BasicNameValuePairHashMap putData = new BasicNameValuePairHashMap();

        // changeAccountInput must be non-null, since its getters are called on it directly.
        putData.put(PARAM_AUTH_TOKEN, changeAccountInput.getAuthToken());

        String email = changeAccountInput.getNewEmailAddress();
        // A non-null email is sent even when it is empty, unlike the password below.
        if (email != null) {
            putData.put(PARAM_EMAIL_ADDRESS, email);
        }
        
        String password = changeAccountInput.getNewPassword();
        // An empty password is treated as unchanged and is left out.
        if (password != null && password.length() > 0) {
            putData.put(PARAM_PASSWORD, changeAccountInput.getNewPassword());
        }
        
        String putDataString = URLEncodedUtils.format(putData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.put(putDataString, UTF_8) //must convert putData to string here
                   .setTag(TAG_ACCOUNT_INFO)
                   .setResource("user")
                   .setExpectedType(ChangeAccountInfoResponse.class);

        addAuthenticationHeader(hootRequest, putData);
        hootRequest.execute();

    }
    
    public void resetPassword(HootRequest hootRequest, ResetPasswordInput resetPasswordInput) {
        BasicNameValuePairHashMap postData = new BasicNameValuePairHashMap();

        // resetPasswordInput must be non-null. Only the username is sent.
        postData.put(PARAM_USERNAME, resetPasswordInput.getUsername());

        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.post(postDataString) //must convert postData to string here
                   .setTag(TAG_RESET_PASSWORD)
                   .setResource(TAG_RESET_PASSWORD)
                   .setExpectedType(ResetPasswordResponse.class);
        
        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }

    public void getShippingInfo(HootRequest hootRequest, String username) {
        // No parameters are sent, so the signed string is "/user/" + username +
        // "/shipping_address?". The username is concatenated into the path as given.
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        
        hootRequest.get()
                   .setTag(TAG_SHIPPING_ADDRESS)
                   .setResource("user/" + username + "/shipping_address")
                   .setExpectedType(Address[].class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    public void getMobileAppStatus(HootRequest hootRequest, MobileAppStatusInput mobileAppStatusInput) {
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();

        // Both values go into the query string and are also included in the signature.
        getData.put("version", mobileAppStatusInput.getVersion());
        getData.put("type", mobileAppStatusInput.getType());

        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by insertion order of the LinkedHashMap
                   .setTag(TAG_MOBILEAPP_STATUS)
                   .setResource(TAG_MOBILEAPP_STATUS)
                   .setExpectedType(MobileAppStatusResponse.class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }
    
    /**
     * No authentication or language header is added here, so this request is sent unsigned.
     */
    public void getServerInfo(HootRequest hootRequest) {
        hootRequest.get()
                   .setTag(TAG_SERVER_INFO)
                   .setResource(TAG_SERVER_INFO)
                   .setExpectedType(ServerInfoResponse.class);

        hootRequest.execute();
    }

    /**
     * Unlike most methods here, this one returns the request that execute gives back.
     */
    public HootRequest partyLocate(HootRequest hootRequest, PartyLocateInput input) {
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();

        // Coordinates are sent only when both are present. A single one is dropped.
        if(input.hasLatitude() && input.hasLongitude()) {
            getData.put("latitude", input.getLatitude());
            getData.put("longitude", input.getLongitude());
        }
        if (input.hasLocation()) {
            getData.put("location", input.getLocation());
        }

        if(input.hasFacilityName()) {
            getData.put("facility_name", input.getFacilityName());
        }
        
        if(input.hasClassType()) {
            // Indexed keys keep array entries from overwriting one another in the map. Sorting is
            // by string, so with eleven entries "party_type[10]" is ordered before
            // "party_type[2]".
            int i = 0;

            String[] classTypeIds = input.getClassType();

            for(String id : classTypeIds) {
                getData.put("party_type[" + (i++) + "]", id);
            }
        }

        if(input.hasDayOfWeek()) {
            int i = 0;
            
            String[] dayOfWeekIds = input.getDayOfWeek();

            for(String id : dayOfWeekIds) {
                getData.put("day_of_week[" + (i++) + "]", id);
            }
        }

        if(input.hasStartTime()) {
            getData.put("start_time", input.getStartTime());
        }

        if(input.hasStartTimeEndOfRange()) {
            getData.put("start_time_end_of_range", input.getStartTimeEndOfRange());
        }

        if(input.hasDistance()) {
            // Converted to a string because the map holds String values.
            getData.put("distance", String.valueOf(input.getDistance()));
        }

        // The token is optional here. Without a user or a token, the request is still sent and
        // signed without auth_token.
        String authToken = null;
        User user = User.getInstance();
        if (user != null) {
            authToken = user.getAuthToken();
        }
        if (authToken != null) {
            getData.put(PARAM_AUTH_TOKEN, authToken);
        }

        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by passing a LinkedHashMap to setQueryParameters
                   .setTag(TAG_PARTY_LOCATE)
                   .setResource(TAG_PARTY_LOCATE)
                   .setExpectedType(PartyLocateResponse.class);

        addAuthenticationHeader(hootRequest, getData);
        return hootRequest.execute();
    }

    /**
     * Takes no parameters, so the signed string is "/party/type?".
     */
    public HootRequest partyType(HootRequest hootRequest) {
        hootRequest.get()
                   .setTag(TAG_PARTY_TYPE)
                   .setResource(TAG_PARTY_TYPE)
                   .setExpectedType(PartyTypeResponse.PartyType[].class);

        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        addAuthenticationHeader(hootRequest, getData);        
        return hootRequest.execute();
    }

    public void getFavoriteClasses(HootRequest hootRequest) {
        // User.getInstance() must be non-null here, because its token is read without a check.
        User user = User.getInstance();
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        getData.put(PARAM_AUTH_TOKEN, user.getAuthToken());

        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by passing a LinkedHashMap to setQueryParameters
                   .setTag(TAG_FAVORITE_CLASSES)
                   .setResource(TAG_FAVORITE_CLASSES)
                   .setExpectedType(Party[].class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    public void addFavoriteClass(HootRequest hootRequest, String classId) {
        BasicNameValuePairHashMap postData = new BasicNameValuePairHashMap();
        postData.put(PARAM_CLASS_ID, classId);

        User user = User.getInstance();
        postData.put(PARAM_AUTH_TOKEN, user.getAuthToken());

        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        // The tag is TAG_ADD_FAVORITE_CLASS, but the resource is TAG_FAVORITE_CLASSES, the same
        // path that removeFavoriteClass targets.
        hootRequest.post(postDataString) //must convert postData to string here
                   .setTag(TAG_ADD_FAVORITE_CLASS)
                   .setResource(TAG_FAVORITE_CLASSES)
                   .setExpectedType(SuccessOrFailResponse.class);
        
        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }

    public void removeFavoriteClass(HootRequest hootRequest, String classId) {
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        // Only the token goes in the query. The class id is part of the resource path, and the
        // signature covers it through getResource.
        getData.put(PARAM_AUTH_TOKEN, User.getInstance().getAuthToken());

        // A DELETE request with the class id appended to the favorites path, for example
        // "party/favorites/42".
        hootRequest.delete()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))
                   .setTag(TAG_REMOVE_FAVORITE_CLASS)
                   .setResource(TAG_FAVORITE_CLASSES + "/" +classId)
                   .setExpectedType(SuccessOrFailResponse.class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    public void getCheckinHistory(HootRequest hootRequest) {
        User user = User.getInstance();
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();
        getData.put(PARAM_AUTH_TOKEN, user.getAuthToken());

        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by passing a LinkedHashMap to setQueryParameters
                   .setTag(TAG_CHECKIN_HISTORY)
                   .setResource(TAG_CHECKIN_HISTORY)
                   .setExpectedType(Checkin[].class);

        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    public void checkinClass(HootRequest hootRequest, String classId) {
        BasicNameValuePairHashMap postData = new BasicNameValuePairHashMap();
        // This is the same party_id plus auth_token body that addFavoriteClass posts, but sent to
        // the check-in resource.
        postData.put(PARAM_CLASS_ID, classId);

        User user = User.getInstance();
        postData.put(PARAM_AUTH_TOKEN, user.getAuthToken());

        String postDataString = URLEncodedUtils.format(postData.toListOfBasicNameValuePairs(), UTF_8);
        hootRequest.post(postDataString) //must convert postData to string here
                   .setTag(TAG_CHECKIN_CLASS)
                   .setResource(TAG_CHECKIN_CLASS)
                   .setExpectedType(CheckinClassResponse.class);

        addAuthenticationHeader(hootRequest, postData);
        hootRequest.execute();
    }

    public void getGcdImpact(HootRequest hootRequest) {
        BasicNameValuePairHashMap getData = new BasicNameValuePairHashMap();

        // The token is optional, but User.getInstance() is dereferenced without a check, so it
        // must be non-null.
        String authToken = User.getInstance().getAuthToken();
        if (authToken != null) {
            getData.put(PARAM_AUTH_TOKEN, authToken);
        }

        hootRequest.get()
                   .setQueryParameters(getSortedQueryParametersAsLinkedHashMap(getData))//sorted by passing a LinkedHashMap to setQueryParameters
                   .setTag(TAG_GCD_IMPACT)
                   .setResource(TAG_GCD_IMPACT)
                   .setExpectedType(GcdImpactResponse.class);
        
        addAuthenticationHeader(hootRequest, getData);
        hootRequest.execute();
    }

    /**
     * <p>Creates a HootRequest instance from the shared Hoot instance.
     *
     * @return A new HootRequest instance
     */
    public HootRequest createHootRequest() {
        // Every public request method above calls execute on the request it receives, so each call
        // needs its own request from here.
        return getHootInstance().createRequest();
    }
    
    //}}
}
