// Stand-in for Facebook's Graph API and Twitter's REST API (sign-in services that can't be reached here): the connection that reaches the local stand-in in place of https.
package stubs.social;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Shows the original https URL and passes everything to a plain http connection, except that chunked
 * streaming mode is applied only once a body is written (the Facebook SDK asks for it even on a GET).
 */
final class RoutedConnection extends HttpURLConnection {
    private final HttpURLConnection c;
    private int chunkLength = -1;

    RoutedConnection(URL url, HttpURLConnection c) {
        super(url);
        this.c = c;
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        // Only records the length and applies it when getOutputStream is called. HttpURLConnection
        // instead sets the mode at once and throws IllegalStateException if it is already
        // connected; nothing is checked here.
        this.chunkLength = chunkLength;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (chunkLength >= 0) {
            c.setChunkedStreamingMode(chunkLength);
            chunkLength = -1;
        }
        return c.getOutputStream();
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        chunkLength = -1;
        c.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        chunkLength = -1;
        c.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void connect() throws IOException {
        c.connect();
    }

    @Override
    public void disconnect() {
        c.disconnect();
    }

    @Override
    public boolean usingProxy() {
        // Always false, since Routing opens the inner connection without a proxy.
        // HttpURLConnection reports whether a proxy was actually used.
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return c.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return c.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return c.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return c.getResponseMessage();
    }

    @Override
    public String getHeaderField(String name) {
        return c.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return c.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return c.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return c.getHeaderFields();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        c.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return c.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        c.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        c.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return c.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return c.getRequestProperties();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        c.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return c.getDoOutput();
    }

    @Override
    public void setDoInput(boolean doInput) {
        c.setDoInput(doInput);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        c.setUseCaches(useCaches);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        c.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        c.setReadTimeout(timeout);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        c.setInstanceFollowRedirects(followRedirects);
    }
}
