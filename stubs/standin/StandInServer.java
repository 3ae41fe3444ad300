/*
 * Stand-in for the game's portal server (mobile.portal.example) and the payment server
 * (payment.example): a game's servers are not rebuilt. One plain program, in memory, that answers
 * the app's requests from what they carry. Start: java -cp target/classes standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StandInServer {
    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer standIn = new StandInServer(http);
        PaymentEndpoints.register(http);
        http.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in server on " + standIn.url());
    }
}
