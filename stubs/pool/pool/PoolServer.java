// Stand-in for the mining pool's web API that APIRequest names (it can't be reached from here).
// It answers GET /<coin>/api?wallet=W&email=E on loopback with the JSON that APIResponse reads,
// computed from the accounts and workers in accounts.txt beside it.
// Run it by itself: java stubs/pool/pool/PoolServer.java [port] [data file]
package pool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class PoolServer {

    /** The pattern that MyApplication.convertTimeFromGMT parses. */
    private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /** A worker whose last share is older than this is no longer alive. */
    private static final long ALIVE_SECONDS = 600;

    private static final String BASE58 = "[1-9A-HJ-NP-Za-km-z]";
    private static final Map<String, Pattern> WALLET_FORMS = new HashMap<>();
    static {
        WALLET_FORMS.put("eth", Pattern.compile("0x[0-9a-fA-F]{40}"));
        WALLET_FORMS.put("exp", Pattern.compile("0x[0-9a-fA-F]{40}"));
        WALLET_FORMS.put("zec", Pattern.compile("t[13]" + BASE58 + "{33}"));
        WALLET_FORMS.put("xmr", Pattern.compile("4[0-9AB]" + BASE58 + "{93}"));
        WALLET_FORMS.put("grs", Pattern.compile("[F3]" + BASE58 + "{33}"));
    }
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Times in the data file are seconds before this moment. */
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, List<String[]>> workers = new HashMap<>();
    private final HttpServer server;

    public PoolServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("account")) {
                accounts.put(f[1] + "/" + f[2], f);
            } else if (f[0].equals("worker")) {
                workers.computeIfAbsent(f[1] + "/" + f[2], k -> new ArrayList<>()).add(f);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public PoolServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body;
        int status = 200;
        if (path.length != 3 || !WALLET_FORMS.containsKey(path[1]) || !path[2].equals("api")) {
            status = 404;
            body = "Not found";
        } else {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            body = answer(path[1], query.getOrDefault("wallet", ""), query.getOrDefault("email", ""));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | IOException ex) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    /**
     * account lines: account coin wallet wallet_balance transferring_to_balance immature_earning
     * earning_24_hours autopayout_from payout_daily payout_request last_payment(seconds ago);
     * worker lines: worker coin wallet name hashrate hashrate_calculated last_share(seconds ago).
     */
    private String answer(String coin, String wallet, String email) {
        if (!WALLET_FORMS.get(coin).matcher(wallet).matches()) return error("BAD_WALLET");
        if (!EMAIL.matcher(email).matches()) return error("NO_AUTH");
        String[] account = accounts.get(coin + "/" + wallet);
        List<String[]> rigs = workers.get(coin + "/" + wallet);
        if (account == null || rigs == null) return error("NO_STAT");

        long now = System.currentTimeMillis();
        BigDecimal hashrate = BigDecimal.ZERO;
        BigDecimal calculated = BigDecimal.ZERO;
        long lastShare = 0;
        StringBuilder list = new StringBuilder();
        for (String[] w : rigs) {
            BigDecimal rate = new BigDecimal(w[4]);
            BigDecimal rateCalculated = new BigDecimal(w[5]);
            long shareMillis = startMillis - Long.parseLong(w[6]) * 1000;
            long since = (now - shareMillis) / 1000;
            hashrate = hashrate.add(rate);
            calculated = calculated.add(rateCalculated);
            lastShare = Math.max(lastShare, shareMillis);
            if (list.length() > 0) list.append(", ");
            list.append(quote(w[3])).append(": {")
                    .append("\"worker\": ").append(quote(w[3]))
                    .append(", \"alive\": ").append(since < ALIVE_SECONDS)
                    .append(", \"hashrate\": ").append(rate.toPlainString())
                    .append(", \"hashrate_calculated\": ").append(rateCalculated.toPlainString())
                    .append(", \"hashrate_below_threshold\": ").append(rateCalculated.multiply(BigDecimal.valueOf(2)).compareTo(rate) < 0)
                    .append(", \"last_submit\": ").append(quote(date(shareMillis)))
                    .append(", \"second_since_submit\": ").append(since)
                    .append("}");
        }
        return "{\"error\": false"
                + ", \"wallet\": " + quote(wallet)
                + ", \"wallet_balance\": " + account[3]
                + ", \"transferring_to_balance\": " + account[4]
                + ", \"immature_earning\": " + account[5]
                + ", \"earning_24_hours\": " + account[6]
                + ", \"autopayout_from\": " + account[7]
                + ", \"payout_daily\": " + account[8]
                + ", \"payout_request\": " + account[9]
                + ", \"last_payment_date\": " + quote(date(startMillis - Long.parseLong(account[10]) * 1000))
                + ", \"last_share_date\": " + quote(date(lastShare))
                + ", \"total_hashrate\": " + hashrate.toPlainString()
                + ", \"total_hashrate_calculated\": " + calculated.toPlainString()
                + ", \"workers\": {" + list + "}}";
    }

    private static String error(String code) {
        return "{\"error\": true, \"error_code\": " + quote(code) + "}";
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/pool/accounts.txt");
        PoolServer server = new PoolServer(port, data).start();
        System.out.println("Pool stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
