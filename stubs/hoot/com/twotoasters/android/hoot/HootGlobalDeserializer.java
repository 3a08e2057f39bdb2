// Stand-in for the Hoot HTTP library (not served by any registry): turns a response body into the expected type.
package com.twotoasters.android.hoot;

public abstract class HootGlobalDeserializer {
    public abstract <T> T deserialize(String string, Class<T> clazz) throws Exception;
}
