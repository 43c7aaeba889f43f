/*
 * Stand-in for the ad service that the cz.welnorex.ads module talks to, which can't be had.
 * It serves, on 127.0.0.1 over com.sun.net.httpserver, under /exportapi/:
 *   config?id=APP          the ad configuration (ad groups with their positions) of an app,
 *   tserver/k=v/...        an ad page for one position: a script holding the ad of the requested
 *                          area and size from its own small inventory (a wide-square banner or an
 *                          interscroller), its impression ping URLs and an impression image, or
 *                          a page without an ad when nothing fills (some ads fill only on a
 *                          passback request),
 *   ping/FCID, count/k=v/...  impressions and visibility reports, counted per ad,
 *   img/FCID.png           the ad's picture (a solid placeholder of the ad's size),
 *   click/FCID=F/go/AREA   the advertiser's page, counting the click.
 * The module reaches it through its base-URL setting: WelnorexAds.baseUrl = getUrl().
 * Only the JDK and Gson are needed.
 */
package cz.welnorex.stub.ads;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class AdsStubServer implements HttpHandler
{
    private static final String PREFIX = "exportapi";

    /** One ad of the inventory. */
    private static final class Creative
    {
        final String fcid, area, size, kind;
        /** The lowest passback number of a request this ad fills; 0 = the first request. */
        final int fromPassback;
        /** Interscroller height as a share of its container. */
        final double height;

        Creative(String fcid, String area, String size, String kind, int fromPassback, double height)
        {
            this.fcid = fcid;
            this.area = area;
            this.size = size;
            this.kind = kind;
            this.fromPassback = fromPassback;
            this.height = height;
        }
    }

    /** Ad groups of the configuration: group name, then its positions as area:size. */
    private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();
    private static final List<Creative> INVENTORY = Arrays.asList(
            new Creative("1001", "mobile-top", "300x250", "StandardFlash", 0, 0),
            new Creative("1002", "mobile-middle", "300x250", "Interscroller", 1, 0.8),
            new Creative("1003", "mobile-bottom", "320x100", "StandardFlash", 0, 0));

    static {
        GROUPS.put("articleList", Arrays.asList("mobile-top:300x250", "mobile-middle:300x250"));
        GROUPS.put("departures", Arrays.asList("mobile-bottom:320x100"));
    }

    private static AdsStubServer running;

    private final HttpServer http;
    private final Map<String, Integer> impressions = new HashMap<>();
    private final Map<String, Integer> visibility = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();

    private AdsStubServer(HttpServer http)
    {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) and returns the port. A running one is stopped first. */
    public static synchronized int start(int port) throws IOException
    {
        stop();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        running = new AdsStubServer(http);
        http.createContext("/", running);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop()
    {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The module's base URL: the export API, also the server name the configuration gives. */
    public static synchronized String getUrl()
    {
        return "http://127.0.0.1:" + running.http.getAddress().getPort() + "/" + PREFIX + "/";
    }

    /** Impressions reported for an ad (its ping URLs and image). */
    public static synchronized int getImpressions(String fcid)
    {
        synchronized (running) {
            return running.impressions.getOrDefault(fcid, 0);
        }
    }

    /** Visibility reports for an ad. */
    public static synchronized int getVisibilityReports(String fcid)
    {
        synchronized (running) {
            return running.visibility.getOrDefault(fcid, 0);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        Reply reply;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty())
                    seg.add(URLDecoder.decode(s, "UTF-8"));
            Map<String, String> q = new HashMap<>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String p : rawQuery.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0)
                        q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + PREFIX + "/";
            synchronized (this) {
                reply = route(seg, q, base);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(List<String> seg, Map<String, String> q, String base)
    {
        if (seg.size() < 2 || !PREFIX.equals(seg.get(0)))
            return Reply.text(404, "not found");
        List<String> rest = seg.subList(2, seg.size());
        switch (seg.get(1)) {
            case "config":
                return config(q.get("id"), base);
            case "tserver":
                return adPage(params(rest), base);
            case "ping":
                count(impressions, rest.isEmpty() ? null : rest.get(0));
                return Reply.text(200, "ok");
            case "count":
                count(visibility, params(rest).get("fcid"));
                return Reply.text(200, "ok");
            case "img":
                return image(rest.isEmpty() ? "" : rest.get(0).replace(".png", ""));
            case "click":
                String fcid = params(rest).get("FCID");
                count(clicks, fcid);
                return new Reply(200, "text/html; charset=UTF-8", ("<html><body><h1>Advertiser of ad " + fcid + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            default:
                return Reply.text(404, "not found");
        }
    }

    /** The configuration: this server serves the ads (provider 1) and names itself as the ad server. */
    private Reply config(String appId, String base)
    {
        if (appId == null || appId.isEmpty())
            return Reply.text(400, "id missing");
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, List<String>> g : GROUPS.entrySet()) {
            JsonArray positions = new JsonArray();
            for (String p : g.getValue()) {
                JsonObject def = new JsonObject();
                def.addProperty("area", p.substring(0, p.indexOf(':')));
                def.addProperty("size", p.substring(p.indexOf(':') + 1));
                positions.add(def);
            }
            JsonObject group = new JsonObject();
            group.addProperty("name", g.getKey());
            group.addProperty("adUnitId", "/ads/" + g.getKey());
            group.addProperty("adManagerUnitId", "/ads/" + g.getKey() + "/manager");
            group.addProperty("mainPositionAdId", "/ads/" + g.getKey() + "/main");
            group.addProperty("isMainPositionBranding", false);
            group.add("group", positions);
            groups.add(group);
        }
        JsonObject adConfig = new JsonObject();
        adConfig.addProperty("serverName", base);
        adConfig.addProperty("siteName", appId);
        adConfig.addProperty("addProvider", 1);
        adConfig.addProperty("passbackTry", 2);
        adConfig.add("adGroups", groups);
        adConfig.addProperty("uniqueViewIdForPlacement", true);
        JsonObject result = new JsonObject();
        result.add("adConfig", adConfig);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        return new Reply(200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An ad page for the area and size asked for, or one without an ad when no ad of the inventory fills it. */
    private Reply adPage(Map<String, String> p, String base)
    {
        int passback = p.containsKey("passback") ? Integer.parseInt(p.get("passback")) : 0;
        Creative ad = null;
        for (Creative c : INVENTORY)
            if (c.area.equals(p.get("area")) && c.size.equals(p.get("size")) && passback >= c.fromPassback)
                ad = c;
        StringBuilder page = new StringBuilder("<html><body>");
        if (ad != null) {
            JsonObject data = new JsonObject();
            data.addProperty("link", base + "click/FCID=" + ad.fcid + "/go/" + ad.area);
            data.addProperty("obrazek", base + "img/" + ad.fcid + ".png");
            data.addProperty("area", ad.area);
            if (ad.kind.equals("Interscroller")) {
                data.addProperty("vyska", ad.height);
            } else {
                JsonArray size = new JsonArray();
                for (String d : ad.size.split("x"))
                    size.add(Integer.parseInt(d));
                data.add("rozmery", size);
                data.addProperty("fcid", ad.fcid);
            }
            String ping = base + "ping/" + ad.fcid + "?t=[timestamp]&r=[random_number]&cb=[cachebusting]";
            page.append("<script>Ads.").append(ad.kind).append('(').append(data).append(");\n")
                    .append("Ads.ping(\"").append(ping).append("\");</script>")
                    .append("<img src=\"").append(base).append("ping/").append(ad.fcid).append("\">");
        }
        page.append("</body></html>");
        return new Reply(200, "text/html; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply image(String fcid)
    {
        for (Creative c : INVENTORY)
            if (c.fcid.equals(fcid)) {
                String[] d = c.size.split("x");
                BufferedImage img = new BufferedImage(Integer.parseInt(d[0]), Integer.parseInt(d[1]), BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((fcid.hashCode() % 360) / 360f, 0.45f, 0.85f);
                for (int y = 0; y < img.getHeight(); y++)
                    for (int x = 0; x < img.getWidth(); x++)
                        img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return new Reply(200, "image/png", out.toByteArray());
            }
        return Reply.text(404, "no such ad");
    }

    /** Path segments of the form key=value (an FCID=F segment also counts). */
    private static Map<String, String> params(List<String> segments)
    {
        Map<String, String> p = new HashMap<>();
        for (String s : segments) {
            int i = s.indexOf('=');
            if (i > 0)
                p.put(s.substring(0, i), s.substring(i + 1));
        }
        return p;
    }

    private static void count(Map<String, Integer> counts, String fcid)
    {
        if (fcid != null)
            counts.merge(fcid, 1, Integer::sum);
    }

    private static final class Reply
    {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes)
        {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply text(int status, String text)
        {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
