/*
 * Stand-in for the train composition ("ordering") web service, which can't be had. It serves, on
 * 127.0.0.1 over com.sun.net.httpserver, the one request the app sends (TripDetailFragment.OrderingParam:
 * GET .../api.aspx?s=station&t=train number&date=dd.MM.yyyy&format=touch[&lng=C|E]) and builds the
 * page from its own small data file (ordering-data.txt next to this class): the coaches of the train
 * in order from the front, with their numbers and classes, in Czech or English. A train the file
 * does not know gets an empty page, which the app shows as no composition. Only the JDK is needed.
 */
package cz.welnorex.stub.ordering;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderingStubServer
{
    public static final String DEFAULT_DATA = "stubs/cz/welnorex/stub/ordering/ordering-data.txt";

    private static HttpServer http;

    /** One line of the data file: trains firstNumber..lastNumber and their coaches from the front. */
    private static final class Composition
    {
        final int first, last;
        final List<String> coaches;

        Composition(int first, int last, List<String> coaches)
        {
            this.first = first;
            this.last = last;
            this.coaches = coaches;
        }
    }

    private final List<Composition> compositions = new ArrayList<>();

    private OrderingStubServer(String dataPath) throws IOException
    {
        for (String line : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (f.length == 4 && f[0].equals("train")) {
                List<String> coaches = new ArrayList<>();
                Collections.addAll(coaches, f[3].split(";"));
                compositions.add(new Composition(Integer.parseInt(f[1]), Integer.parseInt(f[2]), coaches));
            }
        }
    }

    /** Starts the server (port 0 = a free port) over the data file (null = DEFAULT_DATA); returns the port. */
    public static synchronized int start(int port, String dataPath) throws IOException
    {
        stop();
        OrderingStubServer server = new OrderingStubServer(dataPath != null ? dataPath : DEFAULT_DATA);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop()
    {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Base URL for the app's ordering server setting (CommonDb.setOrderingBaseUrl). */
    public static synchronized String getUrl()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        int status = 200;
        String body;
        if (!exchange.getRequestURI().getPath().endsWith("/api.aspx") || q.get("t") == null || q.get("s") == null) {
            status = 404;
            body = "";
        } else {
            body = page(q.get("s"), q.get("t"), q.getOrDefault("date", ""), "E".equals(q.get("lng")));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The composition page of the train at the station, or "" for an unknown train. */
    String page(String station, String train, String date, boolean english)
    {
        int number;
        try {
            number = Integer.parseInt(train.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        for (Composition c : compositions) {
            if (number >= c.first && number <= c.last) {
                List<String> coaches = new ArrayList<>(c.coaches);
                if (number % 2 == 0) {
                    Collections.reverse(coaches);
                }
                StringBuilder sb = new StringBuilder("<html><body><p>")
                        .append(escape(english ? "Train " : "Vlak ")).append(number).append(", ")
                        .append(escape(station)).append(", ").append(escape(date)).append("</p><ol>");
                int coachNumber = 0;
                for (String code : coaches) {
                    sb.append("<li>");
                    if (!code.equals("L")) {
                        sb.append(++coachNumber).append(": ");
                    }
                    sb.append(escape(label(code, english))).append("</li>");
                }
                return sb.append("</ol></body></html>").toString();
            }
        }
        return "";
    }

    private static String label(String code, boolean english)
    {
        switch (code) {
            case "L": return english ? "locomotive" : "lokomotiva";
            case "1": return english ? "1st class" : "1. třída";
            case "2": return english ? "2nd class" : "2. třída";
            case "R": return english ? "dining car" : "jídelní vůz";
            case "B": return english ? "bicycles" : "jízdní kola";
            case "P": return english ? "driving trailer" : "řídicí vůz";
            default: return code;
        }
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
