import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's online score server, on this machine only. NameEntry sends
 * GET (line 0 of "rcd") + hex; the hex bytes, XOR-ed with a key that starts at rcd line 8's
 * first digit and grows by its second, read
 * op=send&levels=10&name=NAME&score=SUM&game=ID (op=check when a kept name is re-sent).
 * A well-formed request gets "OK/NAME *SUM"; a malformed one "ERROR NAME", "ERROR SCORE" or
 * "ERROR FORMAT" (the words of "rcd1" rows 1 and 2).
 * Start: java -cp target/classes ScoreServer 8765
 */
public final class ScoreServer implements HttpHandler {
    /** rcd line 8: request key start and step, reply key start and step. */
    static final String KEYS = "0000";
    static final Pattern REQUEST = Pattern.compile("op=(send|check)&levels=[0-9]+&name=(.*)&score=(.*)&game=.+");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String answer(String query) {
        String text = decode(query == null ? "" : query.substring(query.indexOf('=') + 1));
        Matcher request = REQUEST.matcher(text);
        if (!request.matches()) {
            return "ERROR FORMAT";
        }
        if (request.group(2).trim().length() == 0) {
            return "ERROR NAME";
        }
        if (!request.group(3).matches("[0-9]+")) {
            return "ERROR SCORE";
        }
        return "OK/" + request.group(2) + " *" + request.group(3);
    }

    private static String decode(String hex) {
        int key = KEYS.charAt(0) - '0';
        char[] out = new char[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            out[i] = (char) (((hi << 4 | lo) ^ key) & 0xFF);
            key += KEYS.charAt(1) - '0';
        }
        return new String(out);
    }
}
