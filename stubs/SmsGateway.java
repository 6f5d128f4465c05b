// Stand-in for the SMS vendor's HTTP gateway, which cannot be had here. Run with the JDK alone:
//   java stubs/SmsGateway.java PORT APP_ID SECRET_KEY
// It takes POST /simpleinter/sendSMS with the url-encoded form that SenderFeature sends, checks the
// app id, the sign, the number and the content, prints each accepted message and answers
// {"code":"..."}.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {

    public static void main(String[] args) throws Exception {
        String appId = args[1];
        String secretKey = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/simpleinter/sendSMS", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            String code;
            if (!appId.equals(form.get("appId"))) {
                code = "ERROR_APPID";
            } else if (!md5Hex(appId + secretKey + form.get("timestamp")).equals(form.get("sign"))) {
                code = "ERROR_SIGN";
            } else if (form.get("mobiles") == null || !form.get("mobiles").matches("\\d{11}")) {
                code = "ERROR_MOBILE";
            } else if (form.get("content") == null || form.get("content").isEmpty()) {
                code = "ERROR_CONTENT";
            } else {
                code = "SUCCESS";
                System.out.println(form.get("customSmsId") + " " + form.get("mobiles") + " "
                        + form.get("extendedCode") + " " + form.get("content"));
            }
            answer(exchange, "{\"code\":\"" + code + "\"}");
        });
        server.start();
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
