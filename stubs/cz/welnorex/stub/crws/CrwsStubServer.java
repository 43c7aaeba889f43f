/*
 * Stand-in for the CRWS timetable web service and its resources server, which can't be had.
 * It serves, on 127.0.0.1 over com.sun.net.httpserver, the operations that the app's package
 * cz.welnorex.jizdnirady.crws sends, and computes every answer from its own small timetable file
 * (crws-data.txt next to this class: stops with coordinates and station keys, trips with times, a
 * distance tariff, carriers' fares, delays, passenger types): connection search (earliest arrival with
 * transfers, by connection scan, in rounds when the legs are limited) and paging through a handle, one
 * connection with its trains and price offer (the request's passengers priced by type and reduction,
 * parts by carrier, fares as alternative offers), connection and train descriptions, train
 * alternatives, departure and arrival boards, a train's route, delays from the data file (with their
 * history) or a table the starter sets, stop search within the request's timetable, passenger types,
 * and on the resources side the offline data check and download, help and conditions pages.
 * Routing is on the path segments after any prefix, so the app's fixed first segment and its
 * hidden common query parameters are ignored. Only the JDK is needed.
 */
package cz.welnorex.stub.crws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrwsStubServer implements HttpHandler
{
    /** The data file shipped with this class, relative to the project root. */
    public static final String DEFAULT_DATA = "stubs/cz/welnorex/stub/crws/crws-data.txt";
    /** Format of every date-time sent; the app's CrwsDateFormatter reads the same. */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] IN_DATE_TIMES = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "d.M.yyyy H:mm:ss", "d.M.yyyy H:mm"};
    private static final String[] IN_DATES = {"yyyy-MM-dd", "d.M.yyyy"};
    private static final DateTimeFormatter DESC_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final List<String> KEYWORDS = Arrays.asList("connections", "departureTables", "trains", "delays", "timetableObjects", "globalListItems", "pointToGlobalListItem", "passengerTypes");
    private static final int INF = Integer.MAX_VALUE / 2, DAY = 1440, BOARD_SIZE = 20;
    /** Result flags of a search, as the app reads them. */
    private static final int R_NOT_FOUND = 1, R_DATE = 2, R_OVERLAP = 0x10, R_FROM_NONE = 0x20, R_FROM_MANY = 0x40, R_TO_NONE = 0x400, R_TO_MANY = 0x800, R_VIA_NONE = 0x8000, R_VIA_MANY = 0x10000;
    private static final int REMARK_CONN_DESC = 16777216, REMARK_TRAIN_DESC = 65536;

    private static CrwsStubServer running;

    private final HttpServer http;
    private final Data data;
    private final Map<Integer, Search> searches = new HashMap<>();
    private final Map<String, Integer> delays = new HashMap<>();
    private File offlineFile;
    private String offlineHash;
    private LocalDateTime fixedNow;
    private int lastHandle;

    private CrwsStubServer(HttpServer http, Data data)
    {
        this.http = http;
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) over the given data file and returns
     * the port. A running one is stopped first.
     */
    public static synchronized int start(int port, String dataPath) throws IOException
    {
        stop();
        Data data = Data.load(Paths.get(dataPath != null ? dataPath : DEFAULT_DATA));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        running = new CrwsStubServer(http, data);
        if (data.offline != null)
            setOfflineData(data.offline.toFile(), null);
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

    /** Base URL for both the CRWS and the resources setting. */
    public static synchronized String getUrl()
    {
        return "http://127.0.0.1:" + running.http.getAddress().getPort();
    }

    /** Delay table: minutes of delay for a train number; null removes the entry. */
    public static synchronized void setDelay(String trainNumber, Integer minutes)
    {
        synchronized (running) {
            if (minutes == null)
                running.delays.remove(trainNumber);
            else
                running.delays.put(trainNumber, minutes);
        }
    }

    /** Offline data file served by data/check and data/download; a null hash = MD5 of the file in hex. */
    public static synchronized void setOfflineData(File file, String hash) throws IOException
    {
        synchronized (running) {
            running.offlineFile = file;
            running.offlineHash = hash != null ? hash : md5(Files.readAllBytes(file.toPath()));
        }
    }

    /** Fixes the server's clock (delay positions, default search time); null = system clock. */
    public static synchronized void setNow(LocalDateTime now)
    {
        synchronized (running) {
            running.fixedNow = now;
        }
    }

    // ---------------------------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        Reply reply;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty())
                    seg.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            Map<String, String> q = new HashMap<>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String p : rawQuery.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0)
                        q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(seg, q, body);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(List<String> seg, Map<String, String> q, String body)
    {
        int k = -1;
        for (int i = 1; i < seg.size() && k < 0; i++)
            if (KEYWORDS.contains(seg.get(i)))
                k = i;
        if (k < 0)
            return resources(seg, q);
        String combId = seg.get(k - 1);
        List<String> rest = seg.subList(k + 1, seg.size());
        Object parsed = body.trim().startsWith("{") ? new JsonParser(body).value() : null;
        Map<?, ?> priced = parsed instanceof Map && ((Map<?, ?>) parsed).get("priceRequestInfo") instanceof Map ? (Map<?, ?>) ((Map<?, ?>) parsed).get("priceRequestInfo") : null;
        switch (seg.get(k)) {
            case "connections":
                if (rest.isEmpty())
                    return search(combId, q, body);
                if (rest.get(0).equals("desc"))
                    return mapDesc(combId, q.get("desc"), priced);
                Search s = searches.get(toInt(rest.get(0)));
                if (s == null)
                    return Reply.error(404, "unknown handle " + rest.get(0));
                if (rest.size() == 1)
                    return page(s, q, priced);
                Journey j = s.byId(toInt(rest.get(1)));
                if (j == null)
                    return Reply.error(404, "unknown connection " + rest.get(1));
                if (rest.size() == 2)
                    return Reply.json(connection(s, j, priced));
                if (rest.get(2).equals("desc"))
                    return Reply.json(o("data", j.desc()));
                int index = toInt(rest.get(2));
                if (index < 0 || index >= j.legs.size())
                    return Reply.error(404, "no train " + index);
                if (rest.size() == 3)
                    return Reply.json(o("data", list(connTrain(j.legs.get(index)))));
                if (rest.get(3).equals("next"))
                    return Reply.json(o("data", alternatives(j.legs.get(index), toInt(q.getOrDefault("countPrev", "6")), toInt(q.getOrDefault("countNext", "6")))));
                return Reply.error(404, "not served");
            case "departureTables":
                return departures(combId, rest, q);
            case "trains":
                return trainRoute(rest, q);
            case "delays":
                return Reply.json(delay(q.getOrDefault("delayQuery", "")));
            case "passengerTypes":
                return Reply.json(passengerTypes());
            case "pointToGlobalListItem": {
                Place p = data.nearest(toDouble(q.get("coorX")), toDouble(q.get("coorY")), combId);
                return Reply.json(o("data", p == null ? null : globalItem(p)));
            }
            default: {
                int listId = rest.isEmpty() ? 0 : toInt(rest.get(0));
                int max = q.containsKey("maxCount") ? toInt(q.get("maxCount")) : 10;
                List<Object> items = new ArrayList<>();
                for (Place p : data.find(q.getOrDefault("mask", ""), listId, max <= 0 ? 10 : max, combId))
                    items.add(seg.get(k).equals("globalListItems") ? globalItem(p) : ttObject(p, combId));
                return Reply.json(o("data", items));
            }
        }
    }

    private Reply resources(List<String> seg, Map<String, String> q)
    {
        int n = seg.size();
        if (n >= 2 && seg.get(n - 2).equals("data") && seg.get(n - 1).equals("check")) {
            if (offlineFile == null)
                return Reply.json(o("Status", 1, "Exception", "no offline data", "Message", "", "NewHash", ""));
            String hash = q.getOrDefault("hash", "");
            return Reply.json(o("Status", 0, "Exception", "", "Message", "", "NewHash", hash.equalsIgnoreCase(offlineHash) ? "" : offlineHash));
        }
        if (n >= 2 && seg.get(n - 2).equals("data") && seg.get(n - 1).equals("download")) {
            if (offlineFile == null || !offlineHash.equalsIgnoreCase(q.getOrDefault("hash", "")))
                return Reply.error(404, "no data with this hash");
            try {
                return new Reply(200, "application/octet-stream", Files.readAllBytes(offlineFile.toPath()));
            } catch (IOException e) {
                return Reply.error(404, e.toString());
            }
        }
        String page = n == 0 ? null : data.pages.get(seg.get(n - 1));
        if (page == null)
            return Reply.error(404, "not found");
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------- connections

    private Reply search(String combId, Map<String, String> q, String body)
    {
        Map<?, ?> req = (Map<?, ?>) new JsonParser(body.isEmpty() ? "{}" : body).value();
        Search s = new Search();
        s.combId = combId;
        s.isDep = !"false".equals(q.get("isDep"));
        s.thereHandle = toInt(q.getOrDefault("connHandle", "0"));
        Map<?, ?> parms = (Map<?, ?>) req.get("connParms");
        if (parms != null && parms.get("trTypeId") instanceof List)
            for (Object t : (List<?>) parms.get("trTypeId"))
                s.types.add(((Number) t).intValue());
        if (parms != null && parms.get("ownerMask") != null)
            s.ownerMask = parms.get("ownerMask").toString();
        if (parms != null && parms.get("maxChange") instanceof Number)
            s.maxChange = ((Number) parms.get("maxChange")).intValue();
        int result = 0;
        Resolved from = resolve((List<?>) req.get("from"), combId), to = resolve((List<?>) req.get("to"), combId), via = resolve((List<?>) req.get("via"), combId);
        result |= from.status != 0 && from.status != 2 ? R_FROM_NONE : from.status == 2 ? R_FROM_MANY : 0;
        result |= to.status != 0 && to.status != 2 ? R_TO_NONE : to.status == 2 ? R_TO_MANY : 0;
        result |= via.status == 1 ? R_VIA_NONE : via.status == 2 ? R_VIA_MANY : 0;
        LocalDateTime when = q.containsKey("dateTime") ? parseDateTime(q.get("dateTime")) : now();
        int max = toInt(q.getOrDefault("maxCount", "6"));
        List<Journey> page = new ArrayList<>();
        if (result == 0 && from.place != null && to.place != null) {
            s.from.addAll(from.place.stops);
            s.to.addAll(to.place.stops);
            if (via.place != null)
                s.via.addAll(via.place.stops);
            s.destCity = to.place.city;
            if (!Collections.disjoint(s.from, s.to) || !Collections.disjoint(s.via, s.from) || !Collections.disjoint(s.via, s.to))
                result = R_OVERLAP;
            else if (!data.isValid(when.toLocalDate()))
                result = R_DATE;
            else {
                int t = minutes(when);
                Journey first = s.isDep ? departAfter(s, t) : arriveBefore(s, t);
                if (first == null)
                    result = R_NOT_FOUND;
                else {
                    s.add(first, false);
                    if (s.isDep)
                        page = s.after(this, -1, max <= 0 ? 6 : max);
                    else {
                        page = s.before(this, 0, (max <= 0 ? 6 : max) - 1);
                        page.add(first);
                    }
                }
            }
        }
        if (!page.isEmpty()) {
            s.handle = ++lastHandle;
            searches.put(s.handle, s);
        }
        return Reply.json(o("combId", combId, "result", result, "handle", s.handle,
                "fromObjects", objectsList(from, combId), "toObjects", objectsList(to, combId), "viaObjects", objectsList(via, combId),
                "connInfo", connList(s, page, page.isEmpty() ? "" : s.destCity, (Map<?, ?>) req.get("priceRequestInfo"))));
    }

    private Reply page(Search s, Map<String, String> q, Map<?, ?> priced)
    {
        int i = s.indexOf(toInt(q.getOrDefault("connId", "-1")));
        if (i < 0)
            return Reply.error(404, "unknown connection " + q.get("connId"));
        int max = toInt(q.getOrDefault("maxCount", "6"));
        max = max <= 0 ? 6 : max;
        List<Journey> page;
        if (q.containsKey("listedConnCount"))
            page = s.after(this, i - 1, toInt(q.get("listedConnCount")) + max);
        else if ("true".equals(q.get("prevConn")))
            page = s.before(this, i, max);
        else
            page = s.after(this, i, max);
        return Reply.json(connList(s, page, s.destCity, priced));
    }

    private Reply mapDesc(String combId, String desc, Map<?, ?> priced)
    {
        Journey j = decodeJourney(desc);
        if (j == null)
            return Reply.error(404, "unknown connection desc");
        Search s = new Search();
        s.combId = combId;
        s.isDep = true;
        s.from.add(j.legs.get(0).stop(true).id);
        s.to.add(j.last().stop(false).id);
        s.destCity = j.last().stop(false).city;
        s.add(j, false);
        s.handle = ++lastHandle;
        searches.put(s.handle, s);
        return Reply.json(connList(s, list(j), String.valueOf(s.handle), priced));
    }

    Journey departAfter(Search s, int t)
    {
        if (s.via.isEmpty())
            return departAfter(s, s.from, s.to, t, null);
        Journey a = departAfter(s, s.from, s.via, t, null);
        if (a == null)
            return null;
        Leg last = a.last();
        Journey b = departAfter(s, Collections.singleton(last.stop(false).id), s.to, a.arr() + last.stop(false).transfer, last);
        return b == null || b.arr() - t > DAY ? null : a.join(b);
    }

    Journey arriveBefore(Search s, int t)
    {
        if (s.via.isEmpty())
            return arriveBefore(s, s.from, s.to, t);
        Journey b = arriveBefore(s, s.via, s.to, t);
        if (b == null)
            return null;
        Stop v = b.legs.get(0).stop(true);
        Journey a = arriveBefore(s, s.from, Collections.singleton(v.id), b.dep() - v.transfer);
        return a == null || t - a.dep() > DAY ? null : a.join(b);
    }

    /** The journey leaving at or after t that arrives first, and of those leaves last. */
    private Journey departAfter(Search s, Set<Integer> from, Set<Integer> to, int t, Leg keep)
    {
        Net net = new Net(Math.floorDiv(t, DAY), s);
        Journey f = forward(net, from, to, t, keep);
        if (f == null || f.arr() - t > DAY)
            return null;
        if (keep != null)
            return f;
        Journey b = backward(net, from, to, f.arr());
        return b != null && b.dep() >= t ? b : f;
    }

    /** The journey arriving at or before t that leaves last, and of those arrives first. */
    private Journey arriveBefore(Search s, Set<Integer> from, Set<Integer> to, int t)
    {
        Net net = new Net(Math.floorDiv(t, DAY), s);
        Journey b = backward(net, from, to, t);
        if (b == null || t - b.dep() > DAY)
            return null;
        Journey f = forward(net, from, to, b.dep(), null);
        Journey r = f == null ? null : backward(net, from, to, f.arr());
        return r != null && r.dep() >= b.dep() ? r : b;
    }

    /**
     * Connection scan for the earliest arrival; keep = a train the journey may stay on at its origin. With a
     * limit of legs (maxChange + 1) the scan runs once a leg, boarding only where the rounds before arrived.
     */
    private Journey forward(Net net, Set<Integer> from, Set<Integer> to, int t, Leg keep)
    {
        int rounds = Math.max(net.maxLegs, 1);
        int[] ready = filled(data.size, INF), best = filled(data.size, INF), round = filled(data.size, -1);
        int[][] boarded = new int[rounds][], alighted = new int[rounds][];
        for (int s : from)
            ready[s] = best[s] = t;
        for (int r = 0; r < rounds; r++) {
            int[] prev = net.maxLegs > 0 ? ready.clone() : ready, board = filled(net.trips, -1);
            boarded[r] = filled(data.size, -1);
            alighted[r] = filled(data.size, -1);
            if (r == 0 && keep != null && net.instOf(keep) >= 0)
                for (int c = 0; c < net.n; c++)
                    if (net.inst[c] == net.instOf(keep) && net.idx[c] == keep.to)
                        board[net.inst[c]] = c;
            for (int c = 0; c < net.n; c++) {
                int ti = net.inst[c];
                if (board[ti] < 0) {
                    if (prev[net.from[c]] > net.dep[c])
                        continue;
                    board[ti] = c;
                } else if (net.idx[c] < net.idx[board[ti]])
                    continue;
                int s = net.to[c];
                if (net.arr[c] < best[s]) {
                    best[s] = net.arr[c];
                    ready[s] = net.arr[c] + data.stops.get(s).transfer;
                    boarded[r][s] = board[ti];
                    alighted[r][s] = c;
                    round[s] = r;
                }
            }
        }
        int target = -1;
        for (int s : to)
            if (best[s] < INF && (target < 0 || best[s] < best[target]))
                target = s;
        if (target < 0)
            return null;
        Journey j = new Journey();
        for (int s = target, r = round[s]; r >= 0; ) {
            j.legs.add(0, net.leg(boarded[r][s], alighted[r][s]));
            s = net.from[boarded[r][s]];
            r = net.maxLegs > 0 ? r - 1 : r;
            while (r >= 0 && alighted[r][s] < 0)
                r--;
        }
        return j.legs.isEmpty() ? null : j;
    }

    /** Reverse connection scan for the latest departure that still arrives by a; rounds as in forward. */
    private Journey backward(Net net, Set<Integer> from, Set<Integer> to, int a)
    {
        int rounds = Math.max(net.maxLegs, 1);
        int[] ready = filled(data.size, -INF), best = filled(data.size, -INF), round = filled(data.size, -1);
        int[][] boarded = new int[rounds][], alighted = new int[rounds][];
        for (int s : to)
            ready[s] = best[s] = a;
        for (int r = 0; r < rounds; r++) {
            int[] next = net.maxLegs > 0 ? ready.clone() : ready, alight = filled(net.trips, -1);
            boarded[r] = filled(data.size, -1);
            alighted[r] = filled(data.size, -1);
            for (int k = net.n - 1; k >= 0; k--) {
                int c = net.byArr[k], ti = net.inst[c];
                if (alight[ti] < 0) {
                    if (net.arr[c] > next[net.to[c]])
                        continue;
                    alight[ti] = c;
                } else if (net.idx[c] > net.idx[alight[ti]])
                    continue;
                int s = net.from[c];
                if (net.dep[c] > best[s]) {
                    best[s] = net.dep[c];
                    ready[s] = net.dep[c] - data.stops.get(s).transfer;
                    boarded[r][s] = c;
                    alighted[r][s] = alight[ti];
                    round[s] = r;
                }
            }
        }
        int origin = -1;
        for (int s : from)
            if (best[s] > -INF && (origin < 0 || best[s] > best[origin]))
                origin = s;
        if (origin < 0)
            return null;
        Journey j = new Journey();
        for (int s = origin, r = round[s]; r >= 0; ) {
            j.legs.add(net.leg(boarded[r][s], alighted[r][s]));
            s = net.to[alighted[r][s]];
            r = net.maxLegs > 0 ? r - 1 : r;
            while (r >= 0 && alighted[r][s] < 0)
                r--;
        }
        return j.legs.isEmpty() ? null : j;
    }

    private Journey decodeJourney(String desc)
    {
        if (desc == null || !desc.startsWith("J"))
            return null;
        Journey j = new Journey();
        try {
            for (String part : desc.substring(1).split("_")) {
                String[] f = part.split("\\.");
                Trip trip = data.trips.get(Integer.parseInt(f[1]));
                int from = Integer.parseInt(f[2]), to = Integer.parseInt(f[3]);
                if (trip == null || from < 0 || to <= from || to >= trip.stops.length)
                    return null;
                j.legs.add(new Leg(trip, (int) LocalDate.parse(f[0], DESC_DATE).toEpochDay(), from, to));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return j.legs.isEmpty() ? null : j;
    }

    // ------------------------------------------------------------------ departures, trains

    private Reply departures(String combId, List<String> rest, Map<String, String> q)
    {
        Resolved r;
        if (!rest.isEmpty()) {
            Stop key = data.byKey.get(Long.parseLong(rest.get(0)));
            Place p = data.stopPlaces.get(key != null ? key.id : toInt(rest.get(0)));
            r = p != null ? new Resolved(p, list(p), 0) : new Resolved(null, new ArrayList<>(), 1);
        } else
            r = resolve(list(o("name", q.getOrDefault("from", ""), "listId", toInt(q.getOrDefault("listFrom", "0")))), combId);
        boolean isDep = !"false".equals(q.get("isDep"));
        LocalDateTime when = q.containsKey("dateTime") ? parseDateTime(q.get("dateTime")) : now();
        int result = r.status == 1 ? R_FROM_NONE : r.status == 2 ? R_FROM_MANY : 0;
        List<Object> records = new ArrayList<>();
        if (result == 0 && !data.isValid(when.toLocalDate()))
            result = R_DATE;
        else if (result == 0) {
            int t = minutes(when), day = Math.floorDiv(t, DAY);
            String line = q.getOrDefault("line", "");
            TreeMap<Long, Object[]> events = new TreeMap<>();
            for (int d = day - 1; d <= day + 1; d++)
                for (Trip trip : data.trips.values()) {
                    List<String> comb = data.combs.get(combId);
                    if (comb != null && !comb.contains(trip.owner))
                        continue;
                    if (!line.isEmpty() && !line.equalsIgnoreCase(trip.num) && !line.equalsIgnoreCase(trip.type + " " + trip.num))
                        continue;
                    for (int i = isDep ? 0 : 1; i < trip.stops.length - (isDep ? 1 : 0); i++) {
                        int time = d * DAY + (isDep ? trip.dep[i] : trip.arr[i]);
                        if (r.place.stops.contains(trip.stops[i]) && time >= t && time < t + DAY)
                            events.put((long) time * 100000 + trip.id, new Object[]{trip, d, i, time});
                    }
                }
            for (Object[] e : events.values())
                if (records.size() < BOARD_SIZE)
                    records.add(depTrain((Trip) e[0], (Integer) e[1], (Integer) e[2], (Integer) e[3], isDep));
        }
        return Reply.json(o("combId", combId, "result", result, "flags", 0, "ref", format(when),
                "fromObjects", objectsInfo(r.place != null ? r.place : Place.unresolved(q.getOrDefault("from", "")), r.candidates, r.status, combId),
                "records", records, "countAdded", records.size()));
    }

    private Map<String, Object> depTrain(Trip trip, int day, int i, int time, boolean isDep)
    {
        List<Object> direction = new ArrayList<>();
        int end = isDep ? trip.stops.length - 1 : 0;
        for (int k = isDep ? i + 1 : i - 1; k != end && direction.size() < 3; k += isDep ? 1 : -1)
            direction.add(data.stops.get(trip.stops[k]).name);
        Stop stop = data.stops.get(trip.stops[i]);
        int delay = delayAt(trip, i);
        return o("text", "", "info", trainInfo(trip), "owner", trip.owner, "dateTime", format(time), "blink", false,
                "delay", delay, "delayTxt", delayText(delay), "fromTable", false, "delayQuery", "D" + dateDesc(day) + "." + trip.id,
                "destination", data.stops.get(trip.stops[end]).name, "direction", direction, "stand", "", "track", "",
                "idsLine", "", "flags", 0, "key", stop.key, "station", stop.id);
    }

    private Reply trainRoute(List<String> rest, Map<String, String> q)
    {
        Trip trip = null;
        int day = 0;
        if (rest.size() >= 2) {
            trip = data.trips.get(toInt(rest.get(1)));
            if (trip != null) {
                LocalDate date = q.containsKey("date") ? parseDate(q.get("date")) : now().toLocalDate();
                int cycle = 0;
                for (int i = 0; i < trip.stops.length; i++)
                    if (String.valueOf(trip.stops[i]).equals(q.get("station")))
                        cycle = ("true".equals(q.get("isArr")) ? trip.arr[i] : trip.dep[i]) / DAY;
                day = (int) date.toEpochDay() - cycle;
            }
        } else if (q.getOrDefault("desc", "").startsWith("T")) {
            String[] f = q.get("desc").substring(1).split("\\.");
            trip = data.trips.get(toInt(f[f.length - 1]));
            day = f.length == 2 ? (int) LocalDate.parse(f[0], DESC_DATE).toEpochDay() : 0;
        }
        return trip == null ? Reply.error(404, "unknown train") : Reply.json(trainData(trip, day));
    }

    private Map<String, Object> alternatives(Leg leg, int countPrev, int countNext)
    {
        int fromStop = leg.trip.stops[leg.from], toStop = leg.trip.stops[leg.to];
        TreeMap<Long, Leg> found = new TreeMap<>();
        for (int d = leg.day - 1; d <= leg.day + 1; d++)
            for (Trip trip : data.trips.values())
                for (int a = 0; a < trip.stops.length; a++)
                    for (int b = a + 1; b < trip.stops.length; b++)
                        if (trip.stops[a] == fromStop && trip.stops[b] == toStop && (trip != leg.trip || d != leg.day))
                            found.put((long) (d * DAY + trip.dep[a]) * 100000 + trip.id, new Leg(trip, d, a, b));
        long key = (long) leg.dep() * 100000 + leg.trip.id;
        List<Object> prev = new ArrayList<>(), next = new ArrayList<>();
        for (Leg l : found.headMap(key, false).descendingMap().values())
            if (prev.size() < countPrev)
                prev.add(connTrain(l));
        for (Leg l : found.tailMap(key).values())
            if (next.size() < countNext)
                next.add(connTrain(l));
        return o("next", next, "prev", prev);
    }

    private Map<String, Object> delay(String query)
    {
        Trip trip = null;
        int day = 0;
        if (query.startsWith("D")) {
            String[] f = query.substring(1).split("\\.");
            trip = f.length == 2 ? data.trips.get(toInt(f[1])) : null;
            day = trip == null ? 0 : (int) LocalDate.parse(f[0], DESC_DATE).toEpochDay();
        }
        List<Object> info = new ArrayList<>();
        if (trip != null && delayAt(trip, trip.stops.length - 1) >= 0) {
            int now = minutes(now()) - day * DAY, at = -1;
            for (int i = 0; i < trip.stops.length; i++)
                if (trip.arr[i] + delayAt(trip, i) <= now)
                    at = i;
            int delay = delayAt(trip, Math.max(at, 0));
            Stop pos = at < 0 ? null : data.stops.get(trip.stops[at]), last = data.stops.get(trip.stops[trip.stops.length - 1]);
            info.add(o("requested", query, "number", trip.num, "category", trip.type, "name", trip.type + " " + trip.num,
                    "diversion", false, "nad", false, "extra", false, "direction", last.name, "directionKey", last.key,
                    "position", pos == null ? "" : pos.name, "positionKey", pos == null ? 0 : pos.key,
                    "regularArr", at < 0 ? "" : hhmm(trip.arr[at]), "actualArr", at < 0 ? "" : hhmm(trip.arr[at] + delay),
                    "regularDep", at < 0 ? "" : hhmm(trip.dep[at]), "actualDep", at < 0 ? "" : hhmm(trip.dep[at] + delay),
                    "delay", String.valueOf(delay), "confirmedDelay", String.valueOf(delay), "comment", "",
                    "coorX", pos == null ? 0 : pos.lat, "coorY", pos == null ? 0 : pos.lon, "desc", "T" + dateDesc(day) + "." + trip.id));
        }
        return o("state", info.isEmpty() ? 0 : 1, "actualDateTime", format(now()), "requested", query, "info", info);
    }

    private Map<String, Object> passengerTypes()
    {
        List<Object> types = new ArrayList<>(), reductions = new ArrayList<>();
        for (String[] p : data.passengers)
            types.add(o("passengerId", toInt(p[1]), "description", p[2], "reductionId", ints(p[3]), "flags", toInt(p[4])));
        for (String[] r : data.reductions.values())
            reductions.add(o("reductionId", toInt(r[1]), "description", r[3], "flags", 0));
        return o("passengerTypes", types, "defaultPassengerId", data.defaultPassenger, "reductions", reductions, "maxPassengers", data.maxPassengers);
    }

    // ---------------------------------------------------------------------- JSON shapes

    private Map<String, Object> connList(Search s, List<Journey> conns, String destCity, Map<?, ?> priced)
    {
        List<Object> list = new ArrayList<>();
        Set<String> codes = new LinkedHashSet<>();
        for (Journey j : conns) {
            list.add(connection(s, j, priced));
            for (Leg l : j.legs)
                for (char c : l.trip.codes.toCharArray())
                    codes.add(String.valueOf(c));
        }
        int first = conns.isEmpty() ? -1 : s.conns.indexOf(conns.get(0)), last = conns.isEmpty() ? -1 : s.conns.indexOf(conns.get(conns.size() - 1));
        boolean allowPrev = first >= 0 && (first > 0 || s.more(this, true)), allowNext = last >= 0 && (last < s.conns.size() - 1 || s.more(this, false));
        return o("allowPrev", allowPrev, "allowNext", allowNext, "destCity", destCity, "connections", list, "legend", fixedCodes(String.join("", codes)));
    }

    private Map<String, Object> connection(Search s, Journey j, Map<?, ?> priced)
    {
        int km = 0, price = 0;
        List<Object> trains = new ArrayList<>(), sections = new ArrayList<>();
        for (Leg l : j.legs) {
            km += l.km();
            price += l.price();
            trains.add(connTrain(l));
            sections.add(o("station1", l.stop(true).name, "station2", l.stop(false).name, "prices", list(o("price", crowns(l.price()), "priceDest", l.trip.owner, "priceInfo", ""))));
        }
        List<Object> prices = new ArrayList<>();
        for (String[] r : data.reductions.values()) {
            int reduced = (int) Math.ceil(price * (100 - toInt(r[2])) / 100.0);
            prices.add(o("reduction", toInt(r[1]), "status", 0, "price", crowns(reduced), "sections", toInt(r[2]) == 0 ? sections : list()));
        }
        return o("combId", s.combId, "id", j.id, "distance", km + " km", "timeLength", duration(j.arr() - j.dep()), "price", crowns(price),
                "prices", prices, "remarks", o("remarks", list(o("type", REMARK_CONN_DESC, "text", j.desc())), "legend", list()),
                "trains", trains, "priceOffer", priceOffer(s, j, priced), "linkDistStart", 0, "linkDistEnd", 0,
                "moveCoorXStart", list(), "moveCoorYStart", list(), "moveCoorXEnd", list(), "moveCoorYEnd", list());
    }

    /**
     * The offer the shop sells from, in hundredths: the legs on trains sold in the app, one part for each
     * run of legs of one carrier. Each passenger of the request pays the part's fare less the reduction
     * asked for (else the first of the passenger type's); a carrier with fares in the data file offers them
     * as alternatives (flag 0x800), the one asked for (alternativeOfferId) or its first applied. A request
     * without passengers (the shop asking again) takes those last priced for this connection, else the
     * default passenger; an empty list is the default passenger. The parts of a way back (see back below)
     * are back parts.
     */
    private Map<String, Object> priceOffer(Search s, Journey j, Map<?, ?> request)
    {
        if (request != null && request.get("passengers") instanceof List)
            j.request = request;
        else if (request != null && j.request != null)
            request = j.request;
        List<Object> passengers = request != null && request.get("passengers") instanceof List && !((List<?>) request.get("passengers")).isEmpty()
                ? (List<Object>) request.get("passengers") : list(o("passengerId", (long) data.defaultPassenger));
        String chosen = request != null && request.get("alternativeOfferId") != null ? request.get("alternativeOfferId").toString() : "";
        List<List<Integer>> runs = new ArrayList<>();
        for (int i = 0; request != null && i < j.legs.size(); i++)
            if (j.legs.get(i).trip.codes.contains(Data.SALE_CODE)) {
                if (runs.isEmpty() || !j.legs.get(runs.get(runs.size() - 1).get(0)).trip.owner.equals(j.legs.get(i).trip.owner))
                    runs.add(new ArrayList<>());
                runs.get(runs.size() - 1).add(i);
            }
        // A search for the way back (connHandle) or a request naming the outbound connection
        // (connHandleThere) prices this one as a way back.
        boolean back = s.thereHandle != 0 || request != null && request.get("connHandleThere") != null;
        List<Object> parts = new ArrayList<>(), alternatives = new ArrayList<>();
        int price = 0;
        List<String[]> fares = new ArrayList<>();
        for (List<Integer> run : runs) {
            String owner = j.legs.get(run.get(0)).trip.owner;
            List<String[]> own = data.fares.getOrDefault(owner, list());
            String[] fare = own.isEmpty() ? null : own.get(0);
            for (String[] f : own)
                if (f[2].equals(chosen))
                    fare = f;
            if (fare != null && !fares.contains(fare))
                fares.add(fare);
            List<Object> trains = new ArrayList<>(), lines = new ArrayList<>();
            for (int i : run)
                trains.add(o("connectionTrain", i, "freePlaces", 0, "vehicleSchema", list(), "vehicleBgSchema", list(), "vehicleNum", "",
                        "places", list(), "placesDesc", list(), "passengers", list(), "reservationsInfo", o("minCount", 0, "maxCount", 0, "reservationTypes", list()),
                        "reservationType", 0, "details", list()));
            int partPrice = 0;
            for (int p = 0; p < passengers.size(); p++) {
                Map<?, ?> passenger = (Map<?, ?>) passengers.get(p);
                String[] reduction = reduction(passenger);
                int fare100 = runPrice(j, run, fare == null ? 100 : toInt(fare[4]), toInt(reduction[2])) * 100;
                partPrice += fare100;
                lines.add(o("direction", 0, "price", fare100, "currency", 0, "tarCode", fare == null ? "" : fare[2], "warning", "",
                        "fareType", (fare == null ? "" : fare[3] + ", ") + reduction[3], "passengerId", list(passenger.get("passengerId")),
                        "reductionId", list(toInt(reduction[1])), "passengerIdx", list(p)));
            }
            price += partPrice;
            parts.add(o("therePart", back ? 0 : 1, "backPart", back ? 1 : 0, "classes", list("2"), "class", "2", "price", partPrice, "prices", lines, "currency", 0,
                    "trains", trains, "flags", 1, "errinfo", "", "provider", owner,
                    "activationInfo", o("activationType", 0, "possibleActivationTypes", list())));
        }
        Set<String> owners = new LinkedHashSet<>();
        for (List<Integer> run : runs)
            owners.add(j.legs.get(run.get(0)).trip.owner);
        for (String owner : owners)
            for (String[] f : data.fares.getOrDefault(owner, list())) {
                int alt = price;
                for (String[] current : fares)
                    for (List<Integer> run : runs)
                        if (current[1].equals(owner) && j.legs.get(run.get(0)).trip.owner.equals(owner))
                            for (Object p : passengers) {
                                int red = toInt(reduction((Map<?, ?>) p)[2]);
                                alt += (runPrice(j, run, toInt(f[4]), red) - runPrice(j, run, toInt(current[4]), red)) * 100;
                            }
                alternatives.add(o("offerID", f[2], "price", alt, "title", f[3], "description", f[5], "descriptionDetails", "<p>" + f[5] + "</p>"));
            }
        return o("priceHandle", parts.isEmpty() ? "" : "crws:" + s.combId + ":" + s.handle + ":" + j.id + ":" + price,
                "flags", parts.isEmpty() ? 0 : 1 | (alternatives.isEmpty() ? 0 : 0x800),
                "parts", back ? list() : parts, "partsBack", back ? parts : list(), "price", parts.isEmpty() ? -1 : price, "alternativeOffer", alternatives,
                "bikesInfo", o("count", 0, "maxCount", 0, "price", 0, "isPartial", false, "reservationTypeEnabled", false),
                "dogsInfo", o("count", 0, "maxCount", 0, "price", 0, "isPartial", false), "request", o("alternativeOfferID", fares.isEmpty() ? "" : fares.get(0)[2]));
    }

    /** Whole crowns for one passenger on the legs of a run: the legs' prices at percent of the fare, less the reduction, rounded up. */
    private static int runPrice(Journey j, List<Integer> run, int percent, int reduction)
    {
        int full = 0;
        for (int i : run)
            full += j.legs.get(i).price();
        return (int) Math.ceil(full * percent / 100.0 * (100 - reduction) / 100.0);
    }

    /** The reduction of a passenger of a price request: the first known one asked for, else the first of the passenger type's. */
    private String[] reduction(Map<?, ?> passenger)
    {
        List<Object> ids = new ArrayList<>();
        if (passenger.get("reductionId") instanceof List)
            ids.addAll((List<?>) passenger.get("reductionId"));
        for (String[] type : data.passengers)
            if (passenger.get("passengerId") != null && type[1].equals(passenger.get("passengerId").toString()))
                ids.addAll(ints(type[3]));
        for (Object id : ids)
            if (data.reductions.containsKey(((Number) id).intValue()))
                return data.reductions.get(((Number) id).intValue());
        return new String[]{"reduction", "0", "0", ""};
    }

    private Map<String, Object> connTrain(Leg l)
    {
        int delay = delayAt(l.trip, l.to);
        Map<String, Object> train = o("trainData", trainData(l.trip, l.day), "from", l.from, "to", l.to, "dateTime1", format(l.dep()), "dateTime2", format(l.arr()),
                "linkDist", 0, "distance", l.km() + " km", "timeLength", duration(l.arr() - l.dep()), "delay", delay, "delayText", delayText(delay),
                "fromTable", false, "delayQuery", "D" + dateDesc(l.day) + "." + l.trip.id, "hasPreReservation", false,
                "prevTrains", list(), "nextTrains", list(), "selectedTrainIndex", 0, "linkDesc", "",
                "linkCoorX", list(), "linkCoorY", list(), "trCategory", 0, "trSubCategory", 0);
        Map<String, Object> from = delayHistory(l.trip, l.day, l.from, false), to = delayHistory(l.trip, l.day, l.to, true);
        if (from != null)
            train.put("fromDelayHistory", from);
        if (to != null)
            train.put("toHistoryDelay", to);
        return train;
    }

    private Map<String, Object> trainData(Trip trip, int day)
    {
        List<Object> route = new ArrayList<>();
        for (int i = 0; i < trip.stops.length; i++) {
            Stop s = data.stops.get(trip.stops[i]);
            route.add(o("station", station(s), "fixedCodes", list(), "arrTime", i == 0 ? "" : hhmm(trip.arr[i]),
                    "depTime", i == trip.stops.length - 1 ? "" : hhmm(trip.dep[i]), "arrCycle", trip.arr[i] / DAY, "depCycle", trip.dep[i] / DAY,
                    "flags", 0, "dist", Math.round(trip.km[i]) + " km", "coorX", list(s.lat), "coorY", list(s.lon)));
        }
        return o("info", trainInfo(trip), "remarks", o("remarks", list(o("type", REMARK_TRAIN_DESC, "text", "T" + dateDesc(day) + "." + trip.id)), "legend", list()), "route", route);
    }

    private Map<String, Object> trainInfo(Trip t)
    {
        return o("ttIndex", 0, "train", t.id, "num1", t.num, "num2", "", "type", t.type, "typeName", t.typeName, "flags", 0,
                "color", ((t.color & 0xff) << 16) | (t.color & 0xff00) | ((t.color >> 16) & 0xff), "id", t.trType,
                "fixedCodes", fixedCodes(t.codes), "info", "", "idsLine", "");
    }

    private List<Object> fixedCodes(String codes)
    {
        List<Object> list = new ArrayList<>();
        for (char c : codes.toCharArray())
            list.add(o("text", "", "ttText", String.valueOf(c), "desc", data.codes.getOrDefault(String.valueOf(c), ""), "descExt", ""));
        return list;
    }

    private Map<String, Object> station(Stop s)
    {
        return o("station", s.id, "name", s.name, "fixedCodes", list(), "key", s.key, "reservKey", 0, "infoFile", "",
                "coorX", s.lat, "coorY", s.lon, "trTypeId", new ArrayList<>(data.typesAt(null, Collections.singleton(s.id))));
    }

    private static Map<String, Object> globalItem(Place p)
    {
        return o("listId", p.listId, "item", p.item, "name", p.name, "coorX", p.lat, "coorY", p.lon);
    }

    private Map<String, Object> ttObject(Place p, String combId)
    {
        List<Object> stations = new ArrayList<>();
        for (int s : p.stops)
            stations.add(o("key", data.stops.get(s).key, "name", data.stops.get(s).name));
        return o("item", globalItem(p), "lines", "", "trTypeId", new ArrayList<>(data.typesAt(combId, p.stops)), "stCount", p.stops.size(),
                "coorX", p.lat, "coorY", p.lon, "state", "", "region", "", "regionNeeded", false, "type", "", "trCategory", "", "stations", stations);
    }

    private Map<String, Object> objectsInfo(Place p, List<Place> masks, int status, String combId)
    {
        List<Object> items = new ArrayList<>();
        for (Place m : masks)
            items.add(globalItem(m));
        return o("masks", items, "timetableObject", ttObject(p, combId), "status", status);
    }

    private List<Object> objectsList(Resolved r, String combId)
    {
        return r.place == null && r.candidates.isEmpty() ? list() : list(objectsInfo(r.place != null ? r.place : r.candidates.get(0), r.candidates, r.status, combId));
    }

    // ------------------------------------------------------------------------------ helpers

    /**
     * Resolves the first {name, listId} of a search body within the timetable combId; status 0 found, 1 unknown,
     * 2 not unique, -1 none given. A position ("loc: lat lon") is answered as sent, at its coordinates, and
     * searched from the nearest stop.
     */
    private Resolved resolve(List<?> objects, String combId)
    {
        if (objects == null || objects.isEmpty() || ((Map<?, ?>) objects.get(0)).get("name") == null || ((Map<?, ?>) objects.get(0)).get("name").toString().trim().isEmpty())
            return new Resolved(null, new ArrayList<>(), -1);
        Map<?, ?> obj = (Map<?, ?>) objects.get(0);
        String name = obj.get("name").toString().replaceAll("\\s*\\[[^]]*]", "").trim();
        int listId = obj.get("listId") instanceof Number ? ((Number) obj.get("listId")).intValue() : 0;
        Matcher m = Pattern.compile("^loc:\\s*(-?[0-9.]+)[;,\\s]+(-?[0-9.]+)").matcher(name);
        if (m.find()) {
            Place p = data.nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), combId);
            if (p == null)
                return new Resolved(null, new ArrayList<>(), 1);
            Place at = Place.unresolved(obj.get("name").toString());
            at.city = p.city;
            at.lat = Double.parseDouble(m.group(1));
            at.lon = Double.parseDouble(m.group(2));
            at.stops.addAll(p.stops);
            return new Resolved(at, list(at), 0);
        }
        String n = norm(name);
        List<Place> exact = new ArrayList<>(), prefix = data.find(name, 0, 50, combId);
        for (Place p : data.places)
            if (p.norm.equals(n) && data.serves(combId, p))
                exact.add(p);
        exact.sort((a, b) -> Boolean.compare(a.listId != (listId == 1 ? 1 : 3), b.listId != (listId == 1 ? 1 : 3)));
        if (!exact.isEmpty())
            return new Resolved(exact.get(0), exact.subList(0, 1), 0);
        if (prefix.size() == 1)
            return new Resolved(prefix.get(0), prefix, 0);
        return new Resolved(null, prefix, prefix.isEmpty() ? 1 : 2);
    }

    /** Minutes late at call i of a trip: the starter's table (the whole train), else the data file's delay from its call on (0 before it); -1 unknown. */
    private int delayAt(Trip trip, int i)
    {
        Integer set = delays.get(trip.num);
        Delay d = data.delays.get(trip.id);
        return set != null ? set : d == null ? -1 : i >= d.from ? d.minutes : 0;
    }

    /** The delays at call i of the trip's run starting on day: that day's and the days before (from the data file), or null. */
    private Map<String, Object> delayHistory(Trip trip, int day, int i, boolean arrival)
    {
        Delay d = data.delays.get(trip.id);
        if (d == null || i < d.from || delays.containsKey(trip.num))
            return null;
        List<Object> days = new ArrayList<>();
        for (int k = 0; k <= d.history.size(); k++)
            days.add(o("date", format((day - k) * DAY + (arrival ? trip.arr[i] : trip.dep[i])), "delay", k == 0 ? d.minutes : d.history.get(k - 1)));
        return o("delay", d.minutes, "delayHistory", days, "predictionDelay", d.minutes, "isAggregated", false);
    }

    private static String delayText(int delay)
    {
        return delay < 0 ? "" : delay == 0 ? "on time" : "+" + delay + " min";
    }

    private LocalDateTime now()
    {
        return fixedNow != null ? fixedNow : LocalDateTime.now().withSecond(0).withNano(0);
    }

    private static int minutes(LocalDateTime t)
    {
        return (int) t.toLocalDate().toEpochDay() * DAY + t.getHour() * 60 + t.getMinute();
    }

    private static String format(int minutes)
    {
        return LocalDate.ofEpochDay(Math.floorDiv(minutes, DAY)).atStartOfDay().plusMinutes(Math.floorMod(minutes, DAY)).format(DATE_TIME);
    }

    private static String format(LocalDateTime t)
    {
        return t.format(DATE_TIME);
    }

    private static String dateDesc(int day)
    {
        return LocalDate.ofEpochDay(day).format(DESC_DATE);
    }

    private static String hhmm(int minutes)
    {
        return String.format("%02d:%02d", Math.floorMod(minutes, DAY) / 60, minutes % 60);
    }

    private static String duration(int minutes)
    {
        return minutes >= 60 ? minutes / 60 + " h " + minutes % 60 + " min" : minutes + " min";
    }

    private static String crowns(int price)
    {
        return price + " Kč";
    }

    static LocalDateTime parseDateTime(String s)
    {
        for (String p : IN_DATE_TIMES)
            try {
                return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException ignored) {
            }
        try {
            return OffsetDateTime.parse(s.trim()).toLocalDateTime();
        } catch (RuntimeException ignored) {
        }
        return parseDate(s).atStartOfDay();
    }

    static LocalDate parseDate(String s)
    {
        String t = s.trim();
        for (String p : IN_DATES)
            try {
                return LocalDate.parse(t.length() > 10 ? t.substring(0, t.indexOf(t.contains("T") ? 'T' : ' ')) : t, DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException ignored) {
            }
        throw new IllegalArgumentException("date " + s);
    }

    static String norm(String s)
    {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static int toInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    private static double toDouble(String s)
    {
        return s == null ? 0 : Double.parseDouble(s.replace(',', '.'));
    }

    private static List<Object> ints(String s)
    {
        List<Object> list = new ArrayList<>();
        for (String p : s.split(";"))
            if (!p.trim().isEmpty())
                list.add(toInt(p));
        return list;
    }

    private static int[] filled(int n, int v)
    {
        int[] a = new int[n];
        Arrays.fill(a, v);
        return a;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes)
    {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> o(Object... keyValues)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    @SafeVarargs
    static <T> List<T> list(T... items)
    {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String json(Object v)
    {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v)
    {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object e : (Collection<?>) v) {
                sb.append(sep);
                writeJson(sb, e);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray())
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            sb.append('"');
        } else
            sb.append(v);
    }

    // ---------------------------------------------------------------------- data classes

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

        static Reply json(Object v)
        {
            return new Reply(200, "application/json; charset=utf-8", CrwsStubServer.json(v).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message)
        {
            return new Reply(status, "application/json; charset=utf-8", CrwsStubServer.json(o("status", status, "message", message)).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Stop
    {
        int id, transfer;
        long key;
        String name, city;
        double lat, lon;
    }

    static final class Trip
    {
        int id, trType, color, line;
        String type, num, typeName, owner, codes;
        int[] stops, arr, dep;
        double[] km;
    }

    /** A delay of a train from one of its calls on, with the delays there on the days before. */
    static final class Delay
    {
        final int from, minutes;
        final List<Object> history;

        Delay(int from, List<Object> minutes)
        {
            this.from = from;
            this.minutes = (Integer) minutes.get(0);
            this.history = minutes.subList(1, minutes.size());
        }
    }

    /** A search object: one stop (listId 3, the app's stations list) or a town with all its stops (listId 1). */
    static final class Place
    {
        int listId, item;
        String name, city, norm;
        double lat, lon;
        final Set<Integer> stops = new LinkedHashSet<>();

        static Place unresolved(String name)
        {
            Place p = new Place();
            p.name = name;
            p.norm = norm(name);
            return p;
        }
    }

    private static final class Resolved
    {
        final Place place;
        final List<Place> candidates;
        final int status;

        Resolved(Place place, List<Place> candidates, int status)
        {
            this.place = place;
            this.candidates = candidates;
            this.status = status;
        }
    }

    /** One ride on one trip from route index from to route index to; day = the trip's start day. */
    final class Leg
    {
        final Trip trip;
        final int day, from, to;

        Leg(Trip trip, int day, int from, int to)
        {
            this.trip = trip;
            this.day = day;
            this.from = from;
            this.to = to;
        }

        int dep()
        {
            return day * DAY + trip.dep[from];
        }

        int arr()
        {
            return day * DAY + trip.arr[to];
        }

        Stop stop(boolean start)
        {
            return data.stops.get(trip.stops[start ? from : to]);
        }

        int km()
        {
            return (int) Math.round(trip.km[to] - trip.km[from]);
        }

        /** Whole crowns by the tariff of the train type: base + per km. */
        int price()
        {
            double[] tariff = data.tariffs.getOrDefault(trip.trType, new double[]{0, 0});
            return (int) Math.ceil(tariff[0] + tariff[1] * km());
        }
    }

    final class Journey
    {
        final List<Leg> legs = new ArrayList<>();
        int id;
        /** The price request last answered with passengers for this connection. */
        Map<?, ?> request;

        int dep()
        {
            return legs.get(0).dep();
        }

        int arr()
        {
            return last().arr();
        }

        Leg last()
        {
            return legs.get(legs.size() - 1);
        }

        /** The text that MapConnectionAuxDesc maps back to this journey: J<date>.<trip>.<from>.<to>_... */
        String desc()
        {
            StringBuilder sb = new StringBuilder("J");
            for (Leg l : legs)
                sb.append(sb.length() > 1 ? "_" : "").append(dateDesc(l.day)).append('.').append(l.trip.id).append('.').append(l.from).append('.').append(l.to);
            return sb.toString();
        }

        /** This journey followed by b; staying on the same train at the joint makes one leg. */
        Journey join(Journey b)
        {
            Journey j = new Journey();
            j.legs.addAll(legs);
            Leg x = last(), y = b.legs.get(0);
            int start = 0;
            if (x.trip == y.trip && x.day == y.day && x.to == y.from) {
                j.legs.set(j.legs.size() - 1, new Leg(x.trip, x.day, x.from, y.to));
                start = 1;
            }
            j.legs.addAll(b.legs.subList(start, b.legs.size()));
            return j;
        }
    }

    /** A search kept under its handle: its ends and the connections found so far, in time order. */
    static final class Search
    {
        int handle, nextId = 1;
        /** The outbound search's handle when this one looks for the way back, else 0. */
        int thereHandle;
        String combId, destCity = "";
        boolean isDep, noPrev, noNext;
        int maxChange = -1;
        String ownerMask = "";
        final Set<Integer> from = new LinkedHashSet<>(), to = new LinkedHashSet<>(), via = new LinkedHashSet<>(), types = new LinkedHashSet<>();
        final List<Journey> conns = new ArrayList<>();

        /** Trips of the timetable combId (its agencies), of the requested types, and of the agencies of ownerMask ("A;B" only these, "-A;B" all but these). */
        boolean allows(Trip trip, Data data)
        {
            List<String> comb = data.combs.get(combId);
            boolean exclude = ownerMask.startsWith("-");
            List<String> owners = Arrays.asList(ownerMask.substring(exclude ? 1 : 0).split(";"));
            return (comb == null || comb.contains(trip.owner)) && (types.isEmpty() || types.contains(trip.trType))
                    && (ownerMask.replace("-", "").isEmpty() || owners.contains(trip.owner) != exclude);
        }

        void add(Journey j, boolean atStart)
        {
            j.id = nextId++;
            conns.add(atStart ? 0 : conns.size(), j);
        }

        Journey byId(int id)
        {
            int i = indexOf(id);
            return i < 0 ? null : conns.get(i);
        }

        int indexOf(int id)
        {
            for (int i = 0; i < conns.size(); i++)
                if (conns.get(i).id == id)
                    return i;
            return -1;
        }

        /** Finds one more connection before the first or after the last; false when there is none. */
        boolean more(CrwsStubServer server, boolean earlier)
        {
            if (earlier ? noPrev : noNext)
                return false;
            Journey j = earlier ? server.arriveBefore(this, conns.get(0).arr() - 1) : server.departAfter(this, conns.get(conns.size() - 1).dep() + 1);
            if (j == null) {
                if (earlier)
                    noPrev = true;
                else
                    noNext = true;
                return false;
            }
            add(j, earlier);
            return true;
        }

        /** Up to count connections after index i (i = -1: from the first). */
        List<Journey> after(CrwsStubServer server, int i, int count)
        {
            while (conns.size() < i + 1 + count && more(server, false))
                ;
            return new ArrayList<>(conns.subList(i + 1, Math.min(conns.size(), i + 1 + count)));
        }

        /** Up to count connections before index i. */
        List<Journey> before(CrwsStubServer server, int i, int count)
        {
            int end = i;
            while (end < count && more(server, true))
                end++;
            return new ArrayList<>(conns.subList(Math.max(0, end - count), end));
        }
    }

    /** The elementary connections (stop to next stop of one trip) of the days around a day, by departure. */
    private final class Net
    {
        final int n, firstDay, trips, maxLegs;
        final int[] dep, arr, from, to, inst, idx, day, tripIdx;
        final int[] byArr;
        final List<Trip> tripList = new ArrayList<>(data.trips.values());

        Net(int aroundDay, Search search)
        {
            firstDay = aroundDay - 1;
            trips = tripList.size() * 3;
            maxLegs = search.maxChange < 0 ? 0 : search.maxChange + 1;
            List<int[]> list = new ArrayList<>();
            for (int d = firstDay; d <= aroundDay + 1; d++)
                for (int t = 0; t < tripList.size(); t++) {
                    Trip trip = tripList.get(t);
                    if (data.isValid(LocalDate.ofEpochDay(d)) && search.allows(trip, data))
                        for (int i = 0; i + 1 < trip.stops.length; i++)
                            list.add(new int[]{d * DAY + trip.dep[i], d * DAY + trip.arr[i + 1], trip.stops[i], trip.stops[i + 1], t * 3 + d - firstDay, i, d, t});
                }
            list.sort((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
            n = list.size();
            dep = new int[n]; arr = new int[n]; from = new int[n]; to = new int[n]; inst = new int[n]; idx = new int[n]; day = new int[n]; tripIdx = new int[n];
            Integer[] order = new Integer[n];
            for (int c = 0; c < n; c++) {
                int[] e = list.get(c);
                dep[c] = e[0]; arr[c] = e[1]; from[c] = e[2]; to[c] = e[3]; inst[c] = e[4]; idx[c] = e[5]; day[c] = e[6]; tripIdx[c] = e[7];
                order[c] = c;
            }
            Arrays.sort(order, (a, b) -> arr[a] != arr[b] ? Integer.compare(arr[a], arr[b]) : Integer.compare(dep[a], dep[b]));
            byArr = new int[n];
            for (int c = 0; c < n; c++)
                byArr[c] = order[c];
        }

        int instOf(Leg leg)
        {
            return leg.day < firstDay || leg.day > firstDay + 2 ? -1 : tripList.indexOf(leg.trip) * 3 + leg.day - firstDay;
        }

        Leg leg(int boardConn, int alightConn)
        {
            return new Leg(tripList.get(tripIdx[boardConn]), day[boardConn], idx[boardConn], idx[alightConn] + 1);
        }
    }

    /** The timetable file: see the comment at its top for the line formats. */
    static final class Data
    {
        static final String SALE_CODE = "ě";
        final Map<Integer, Stop> stops = new HashMap<>();
        final Map<Integer, Trip> trips = new TreeMap<>();
        final Map<Integer, Place> stopPlaces = new HashMap<>();
        final Map<Long, Stop> byKey = new HashMap<>();
        final Map<Integer, Delay> delays = new HashMap<>();
        final Map<String, List<String[]>> fares = new HashMap<>();
        final List<Place> places = new ArrayList<>();
        final Map<Integer, double[]> tariffs = new HashMap<>();
        final Map<String, String> codes = new HashMap<>(), pages = new HashMap<>();
        final Map<Integer, String[]> reductions = new TreeMap<>();
        final Map<String, List<String>> combs = new HashMap<>();
        final List<String[]> passengers = new ArrayList<>();
        int size, defaultPassenger, maxPassengers = 6, lines;
        Path offline;
        LocalDate validFrom = LocalDate.MIN, validTo = LocalDate.MAX;

        static Data load(Path path) throws IOException
        {
            Data d = new Data();
            Map<String, Place> towns = new LinkedHashMap<>();
            List<String[]> delayLines = new ArrayList<>();
            for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "valid":
                        d.validFrom = LocalDate.parse(f[1]);
                        d.validTo = LocalDate.parse(f[2]);
                        break;
                    case "stop": {
                        Stop s = new Stop();
                        s.id = toInt(f[1]);
                        s.name = f[2];
                        s.city = f[3];
                        s.lat = Double.parseDouble(f[4]);
                        s.lon = Double.parseDouble(f[5]);
                        s.transfer = toInt(f[6]);
                        s.key = f.length > 7 && !f[7].isEmpty() ? Long.parseLong(f[7]) : s.id;
                        d.stops.put(s.id, s);
                        d.byKey.put(s.key, s);
                        d.size = Math.max(d.size, s.id + 1);
                        Place p = place(3, s.id, s.name, s.city, s.lat, s.lon);
                        p.stops.add(s.id);
                        d.stopPlaces.put(s.id, p);
                        d.places.add(p);
                        Place town = towns.computeIfAbsent(s.city, c -> place(1, towns.size() + 1, c, c, s.lat, s.lon));
                        town.stops.add(s.id);
                        break;
                    }
                    case "comb":
                        d.combs.put(f[1], Arrays.asList(f[2].split(";")));
                        break;
                    case "code":
                        d.codes.put(f[1], f[2]);
                        break;
                    case "tariff":
                        d.tariffs.put(toInt(f[1]), new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3])});
                        break;
                    case "trip":
                        d.addTrips(f);
                        break;
                    case "delay":
                        delayLines.add(f);
                        break;
                    case "fare":
                        d.fares.computeIfAbsent(f[1], c -> new ArrayList<>()).add(f);
                        break;
                    case "reduction":
                        d.reductions.put(toInt(f[1]), f);
                        break;
                    case "passenger":
                        d.passengers.add(f);
                        break;
                    case "passengers":
                        d.defaultPassenger = toInt(f[1]);
                        d.maxPassengers = toInt(f[2]);
                        break;
                    case "page":
                        d.pages.put(f[1], f[2]);
                        break;
                    case "offline":
                        d.offline = path.resolveSibling(f[1]);
                        break;
                    default:
                        throw new IOException("unknown line: " + line);
                }
            }
            for (Place town : towns.values())
                if (town.stops.size() > 1 || !d.stopPlaces.get(town.stops.iterator().next()).norm.equals(town.norm))
                    d.places.add(town);
            for (String[] f : delayLines)
                d.addDelay(f);
            return d;
        }

        /**
         * delay|number[+step]|HH:mm|minutes[;minutes...]: the train of this number runs minutes late from
         * its call at HH:mm on; with +step also the later trains of its trip line numbered number + k x step,
         * from the same call. Further minutes are the delays there on the days before, newest first.
         */
        private void addDelay(String[] f) throws IOException
        {
            String[] num = f[1].split("\\+");
            int time = clock(f[2]), step = num.length == 2 ? toInt(num[1]) : 0;
            Trip first = null;
            int from = -1;
            for (Trip t : trips.values())
                if (first == null && t.num.equals(num[0]))
                    for (int i = 0; i < t.stops.length && from < 0; i++)
                        if (t.arr[i] == time || t.dep[i] == time) {
                            first = t;
                            from = i;
                        }
            if (first == null)
                throw new IOException("no train " + num[0] + " at " + f[2]);
            List<Object> minutes = ints(f[3]);
            for (Trip t : trips.values()) {
                int k = step == 0 ? (t == first ? 0 : -1) : t.line != first.line ? -1 : toInt(t.num) - toInt(num[0]);
                if (k >= 0 && (step == 0 || k % step == 0))
                    delays.put(t.id, new Delay(from, minutes));
            }
        }

        private static Place place(int listId, int item, String name, String city, double lat, double lon)
        {
            Place p = new Place();
            p.listId = listId;
            p.item = item;
            p.name = name;
            p.city = city;
            p.norm = norm(name);
            p.lat = lat;
            p.lon = lon;
            return p;
        }

        /** trip|type|number[+step]|type name|trTypeId|#RRGGBB|owner|codes|every min|count|stop@[arr/]dep ... */
        private void addTrips(String[] f) throws IOException
        {
            String[] calls = f[10].trim().split("\\s+");
            int every = f[8].isEmpty() ? 0 : toInt(f[8]), count = f[9].isEmpty() ? 1 : toInt(f[9]);
            for (int r = 0; r < count; r++) {
                Trip t = new Trip();
                t.id = trips.size() + 1;
                t.type = f[1];
                String[] num = f[2].split("\\+");
                t.num = num.length == 2 ? String.valueOf(toInt(num[0]) + toInt(num[1]) * r) : f[2];
                t.typeName = f[3];
                t.trType = toInt(f[4]);
                t.color = Integer.parseInt(f[5].replace("#", ""), 16);
                t.owner = f[6];
                t.codes = f[7];
                t.line = lines;
                t.stops = new int[calls.length];
                t.arr = new int[calls.length];
                t.dep = new int[calls.length];
                t.km = new double[calls.length];
                for (int i = 0; i < calls.length; i++) {
                    String[] c = calls[i].split("@");
                    String[] times = c[1].split("/");
                    t.stops[i] = toInt(c[0]);
                    t.arr[i] = clock(times[0]) + r * every;
                    t.dep[i] = clock(times[times.length - 1]) + r * every;
                    Stop s = stops.get(t.stops[i]);
                    if (s == null || t.dep[i] < t.arr[i] || (i > 0 && t.arr[i] < t.dep[i - 1]))
                        throw new IOException("bad trip call " + calls[i] + " in trip " + f[2]);
                    if (i > 0) {
                        Stop p = stops.get(t.stops[i - 1]);
                        t.km[i] = t.km[i - 1] + 1.2 * distanceKm(p.lat, p.lon, s.lat, s.lon);
                    }
                }
                trips.put(t.id, t);
            }
            lines++;
        }

        private static int clock(String hhmm)
        {
            String[] p = hhmm.split(":");
            return toInt(p[0]) * 60 + toInt(p[1]);
        }

        boolean isValid(LocalDate day)
        {
            return !day.isBefore(validFrom) && !day.isAfter(validTo);
        }

        /** Vehicle types calling at the stops: of the timetable combId's agencies, or of all with no such timetable. */
        Set<Integer> typesAt(String combId, Collection<Integer> stopIds)
        {
            Set<Integer> types = new java.util.TreeSet<>();
            for (Trip t : trips.values())
                for (int s : t.stops)
                    if (stopIds.contains(s) && (combs.get(combId) == null || combs.get(combId).contains(t.owner)))
                        types.add(t.trType);
            return types;
        }

        /** Whether a trip of the timetable combId calls at the place (any place with no such timetable). */
        boolean serves(String combId, Place p)
        {
            return combs.get(combId) == null || !typesAt(combId, p.stops).isEmpty();
        }

        /** Places of the timetable whose name or a word of it starts with the mask (before any "§" position; case and accents ignored): whole-name matches first. */
        List<Place> find(String mask, int listId, int max, String combId)
        {
            String m = norm(mask.replaceAll("\\s*\\[[^]]*]|§.*", ""));
            List<Place> first = new ArrayList<>(), second = new ArrayList<>();
            for (Place p : places)
                if ((listId == 0 || (listId == 1) == (p.listId == 1)) && serves(combId, p))
                    if (p.norm.startsWith(m))
                        first.add(p);
                    else if ((" " + p.norm).contains(" " + m))
                        second.add(p);
            first.sort((a, b) -> a.name.compareTo(b.name));
            second.sort((a, b) -> a.name.compareTo(b.name));
            first.addAll(second);
            return first.subList(0, Math.min(max, first.size()));
        }

        Place nearest(double lat, double lon, String combId)
        {
            Place best = null;
            for (Place p : stopPlaces.values())
                if (serves(combId, p) && (best == null || distanceKm(lat, lon, p.lat, p.lon) < distanceKm(lat, lon, best.lat, best.lon)))
                    best = p;
            return best;
        }

        static double distanceKm(double lat1, double lon1, double lat2, double lon2)
        {
            double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        }
    }

    /** Just enough JSON for request bodies: objects, arrays, strings, numbers, true/false/null. */
    static final class JsonParser
    {
        private final String s;
        private int i;

        JsonParser(String s)
        {
            this.s = s;
        }

        Object value()
        {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    skip();
                    if (s.charAt(i) == ',')
                        i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',')
                        i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String word = s.substring(start, i);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    double d = Double.parseDouble(word);
                    return d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE ? (Object) (long) d : (Object) d;
            }
        }

        private void skip()
        {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }
    }
}
