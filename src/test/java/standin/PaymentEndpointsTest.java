package standin;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Scanner;

/** The payment endpoints check the client's sign and the fields an order needs. */
public class PaymentEndpointsTest {
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/ApiCharge/androidOrder").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void orderNeedsTheRightSignAndEveryField() throws Exception {
        // Values sorted by name (amount appId appOrder deviceId payType platform productId roleId t token userId) + sign key.
        Properties settings = new Properties();
        settings.load(PaymentEndpointsTest.class.getResourceAsStream("/com/melmemex/sdk_oversea/pay/core/pay.properties"));
        String appId = settings.getProperty("app_id");
        String fields = "userId=42&appId=" + appId + "&token=tk&appOrder=g-9&productId=gem_100&amount=199&platform=2&payType=1&deviceId=d1&roleId=7&t=100";
        String values = "199" + appId + "g-9d112gem_1007100tk42";
        String sign = PaymentEndpoints.md5(values + settings.getProperty("sign_key"));

        assertTrue(post(fields + "&sign=" + sign).matches("\\{\"code\":0,.*\"tradeNo\":\"T\\d+\".*"));
        assertTrue(post(fields + "&sign=" + PaymentEndpoints.md5(values + "another-key"))
                .startsWith("{\"code\":" + PaymentEndpoints.BAD_SIGN + ","));
        assertTrue(post(fields.replace("&deviceId=d1", "") + "&sign=" + sign)
                .startsWith("{\"code\":" + PaymentEndpoints.MISSING_FIELD + ","));
    }
}
