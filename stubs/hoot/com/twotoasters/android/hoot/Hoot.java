// Stand-in for the Hoot HTTP library (not served by any registry): a small client on HttpURLConnection.
package com.twotoasters.android.hoot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class Hoot {
    private static final String UTF_8 = "UTF-8";

    private final String mBaseUrl;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private HostnameVerifier mHostnameVerifier;
    private HootGlobalDeserializer mGlobalDeserializer;

    private Hoot(String baseUrl) {
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static Hoot createInstanceWithBaseUrl(String baseUrl) {
        return new Hoot(baseUrl);
    }

    public HootRequest createRequest() {
        return new HootRequest(this);
    }

    public void setSSLHostNameVerifier(HostnameVerifier hostnameVerifier) {
        mHostnameVerifier = hostnameVerifier;
    }

    public void setGlobalDeserializer(HootGlobalDeserializer deserializer) {
        mGlobalDeserializer = deserializer;
    }

    void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Runs the request on the calling (background) thread.
     */
    HootResult transport(HootRequest request) {
        HootResult result = new HootResult();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl(request)).openConnection();
            request.setConnection(connection);
            if (connection instanceof HttpsURLConnection && mHostnameVerifier != null) {
                ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }
            connection.setRequestMethod(request.getMethod());
            if (request.getHeaders() != null) {
                for (Map.Entry<Object, Object> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            if (request.getData() != null) {
                byte[] body = request.getData().getBytes(request.getCharset());
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + request.getCharset());
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            result.setResponseCode(connection.getResponseCode());
            InputStream in = result.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            result.setResponseString(in != null ? read(in) : null);
            deserialize(request, result);
        } catch (IOException e) {
            result.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private void deserialize(HootRequest request, HootResult result) {
        String body = result.getResponseString();
        if (request.getExpectedType() == null || mGlobalDeserializer == null || body == null || body.length() == 0) {
            return;
        }
        try {
            result.setDeserializedResult(mGlobalDeserializer.deserialize(body, request.getExpectedType()));
        } catch (Exception e) {
            // An error body that does not parse still leaves the status code to the caller.
            if (result.isSuccess()) {
                result.setException(e);
            }
        }
    }

    private String buildUrl(HootRequest request) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(mBaseUrl).append(request.getResource());
        Map<String, String> query = request.getQueryParameters();
        if (query != null && !query.isEmpty()) {
            char separator = '?';
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                url.append(separator).append(URLEncoder.encode(parameter.getKey(), UTF_8));
                if (parameter.getValue() != null) {
                    url.append('=').append(URLEncoder.encode(parameter.getValue(), UTF_8));
                }
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(UTF_8);
        } finally {
            in.close();
        }
    }
}
