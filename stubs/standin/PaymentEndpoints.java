/*
 * Stand-in for the payment server's endpoints, part of the stand-in server program (StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class PaymentEndpoints {
    static void register(HttpServer http) {
    }
}
