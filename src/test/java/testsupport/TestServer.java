package testsupport;

import standin.StandInServer;

/** Starts the stand-in server once per JVM and points the app's settings at it. */
public final class TestServer {
    public static synchronized String url() {
        String url = System.getProperty("arc.server.url");
        if (url == null) {
            try {
                url = StandInServer.start(0).url();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("arc.server.url", url);
            System.setProperty("pay.server.url", url);
        }
        return url;
    }
}
