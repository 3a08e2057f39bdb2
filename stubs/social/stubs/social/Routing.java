// Stand-in for Facebook's Graph API and Twitter's REST API (sign-in services that can't be reached here): sends their https hosts to the local stand-in.
package stubs.social;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * The JVM-wide https handler: a host with a route (System property stubs.social.route.HOST = http://127.0.0.1:PORT)
 * goes there with the same path and query; every other URL stays with the JDK's own handler. The route table lives
 * in System properties, so every Robolectric sandbox (own class loaders) sees the same one.
 */
public final class Routing extends URLStreamHandler implements URLStreamHandlerFactory {
    static final String PREFIX = "stubs.social.route.";

    /** Created before the factory is set, so it holds the JDK's https handler. */
    private final URL jdkHttps;

    private Routing() throws MalformedURLException {
        jdkHttps = new URL("https://localhost/");
    }

    public static synchronized void install(String target, String... hosts) {
        for (String host : hosts) {
            System.setProperty(PREFIX + host, target);
        }
        if (System.getProperty(PREFIX + "installed") == null) {
            try {
                URL.setURLStreamHandlerFactory(new Routing());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(PREFIX + "installed", "true");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String target = System.getProperty(PREFIX + u.getHost());
        if (target == null) {
            return new URL(jdkHttps, u.toExternalForm()).openConnection();
        }
        return new RoutedConnection(u, (HttpURLConnection) new URL(target + u.getFile()).openConnection(Proxy.NO_PROXY));
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
