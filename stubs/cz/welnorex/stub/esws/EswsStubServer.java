/*
 * Stand-in for the ESWS shop and customer web service, which can't be had. It serves, on 127.0.0.1
 * over com.sun.net.httpserver, the operations that the app's package cz.welnorex.jizdnirady.esws
 * sends, and keeps everything in memory: customers (register, login, external login, profile,
 * logoff, key/value preferences, saved searches with favourites, passengers and timetable shields),
 * baskets whose offers are built from the CRWS stand-in's price offer for a connection (asked for
 * again by the price handle) and echoing its passengers, reductions and fares, with class, seats on a
 * generated coach plan (pictured for trains other than Os and Sp, the pictures drawn as plain squares;
 * a seat the carrier gives assigned at payment, a seat to choose first offered as the first free one,
 * one a passenger), bikes, dogs, activation type and
 * regional (IDS) tickets from a small table; payments by a card gateway page, a Google Pay token
 * or a remembered card with a 3-D Secure exchange (each payment type with a logo, a plain solid
 * rectangle); and the tickets a finished payment issues, with activation and refund.
 * Routing is on the path segments after any prefix, so the app's hidden service segment, its app id
 * and its hidden common query parameters are ignored. Prices are in hundredths of a crown (currency
 * 0). An error goes out with status 500 and the fields ERROR_ID and ERROR_MSG; the client looks for
 * its error under two hidden names, which no one can know here, so it does not see these as its
 * EswsError. Only the JDK is needed.
 */
package cz.welnorex.stub.esws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.imageio.ImageIO;

public final class EswsStubServer implements HttpHandler
{
    /** Names of the error fields sent; the client reads its error under hidden names instead. */
    public static final String ERROR_ID = "errorId", ERROR_MSG = "errorMsg";
    /** Format of every date-time sent, the same as the CRWS stand-in's. */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] IN_DATES = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "d.M.yyyy H:mm:ss", "d.M.yyyy H:mm", "yyyy-MM-dd", "d.M.yyyy"};
    private static final List<String> KEYWORDS = Arrays.asList("login", "loginExt", "customer", "basket", "activation", "bikes", "dogs", "tickets", "refund", "enum", "gateway", "schemaimage", "paylogo");

    /** Error ids, as EswsEnums.EswsErrorFlags names them. */
    private static final int E_BAD_RETURN_OP = 3005, E_BAD_REFUND_HANDLE = 3007, E_CANNOT_RETURN = 3008, E_MAX_PASSENGERS = 3012,
            E_WRONG_CLASS = 3013, E_DUPLICATE_ACTIVATION = 3016, E_TRAIN_MISSING = 3024, E_PARAM = 4020, E_EMPTY_NAME = 4101,
            E_EMPTY_SURNAME = 4103, E_CUSTOMER_EXISTS = 4105, E_NO_SUCH_MAIL = 4111, E_EMPTY_MAIL = 4112, E_BAD_MAIL = 4114,
            E_EMPTY_PASSWORD = 4115, E_WRONG_PASSWORD = 4116, E_LOGGED_OUT = 4119, E_CUSTOMER_ID = 4120, E_WEAK_PASSWORD = 4121,
            E_NO_BASKET = 4200, E_PAYMENT_NOT_STARTED = 4205, E_WRONG_HANDLE = 4207, E_NO_ITEM = 4208, E_THROW_AWAY_STATE = 4210,
            E_OTHER_CUSTOMER = 4216, E_ITEM_STATE = 4218, E_HANDLE_NOT_IN_CRWS = 4224, E_RETURN_STARTED = 4229,
            E_PAYMENT_DENIED = 4300, E_IN_PAYMENT = 4309, E_ZERO_PRICE = 4310, E_NO_ITEMS = 4311;
    /** Ticket states (EswsTicketInfoStatus), basket states, payment types (EswsPaymentType). */
    private static final int PAYED = 14, REFUND_STARTED = 15, RETURNED = 17;
    private static final int OPEN = 0, PAYING = 1, PAID = 2;
    /** Reservation types "seat given by the carrier" and "seat chosen" (the other: 1 none). */
    private static final int CARRIER_SEAT = 2, CHOSEN_SEAT = 3;
    private static final int PAY_CARD = 7, PAY_GOOGLE = 12, PAY_ONE_CLICK = 14;
    /** Shop rules: first class costs half as much again, seats are free of charge. */
    private static final int FIRST_CLASS_PERCENT = 150, BIKE_FEE = 5000, DOG_PERCENT = 25, MAX_BIKES = 2, MAX_DOGS = 2,
            ANNUL_PERCENT = 10, THREE_DS_LIMIT = 50000, ACTIVATION_DAYS = 30;
    private static final int OFFER_CAN_SELL = 1, OFFER_CAN_ROLLBACK = 0x1000, PART_CAN_SELL = 1, PLACE_NOT_FREE = 4096,
            PLACE_NOT_FOUND = 8192, TOO_MANY_PLACES = 65536, VEHICLE_NOT_FOUND = 131072;
    private static final String FARE = "Plné jízdné", ANNUL_TERMS = "Storno " + ANNUL_PERCENT + " % z ceny jízdenky před odjezdem.";
    /** Train types whose coach plan has no pictures (the seat choice lists rows of seats); the others' plans are pictured. */
    private static final List<String> PLAIN_PLAN_TYPES = Arrays.asList("Os", "Sp");
    /** Coach plan of every train: vehicle number, class, rows of four seats. */
    private static final String[][] COACHES = {{"1", "1", "6"}, {"2", "2", "10"}, {"3", "2", "10"}};
    /** Seat pictures of the coach plan: a seat's side and the gap around it, in pixels; image types (EswsBgImageType). */
    private static final int SEAT_PX = 40, GAP_PX = 10, IMAGE_BACKGROUND = 1, IMAGE_FREE = 2, IMAGE_SELECTED = 4, IMAGE_OCCUPIED = 8;
    /**
     * Regional tickets: region id|name|timetable|max count|offer id|tariff name|zones|price|validity minutes|attachment type.
     * The attachment type is the regional system whose ticket view reads it (EswsBasketTicketsInfo.isDuk .. isIdpk).
     */
    private static final String[] SPECIAL = {
            "JMK|IDS JMK|BRNO|5|JMK-60|Jízdenka na 60 minut|zóny 100 + 101|3000|60|5",
            "JMK|IDS JMK|BRNO|5|JMK-24H|Jízdenka na 24 hodin|zóny 100 + 101|9000|1440|5",
            "IDSOK|IDSOK|OLOMOUC|5|OK-60|Jednotlivá jízdenka 60 min|zóny 71 + 72|2800|60|6",
            "IDZK|IDZK||5|ZK-45|Jízdenka na 45 minut|zóna 1|2400|45|8",
            "IDPK|IDPK||5|PK-30|Jízdenka na 30 minut|zóny 1 + 2|2000|30|9",
            "DUK|DÚK||5|DUK-90|Jízdenka na 90 minut|zóny 101 + 102|3200|90|4"};
    /** Attachment types of the regional systems (EswsBasketTicketsInfo.isDuk, isIdsJmk, isIdsOk, isIdzk, isIdpk). */
    private static final int DUK = 4, IDS_JMK = 5, IDS_OK = 6, IDZK = 8, IDPK = 9;
    private static final String SPECIAL_VERSION = Integer.toHexString(Arrays.hashCode(SPECIAL));

    private static EswsStubServer running;

    private final HttpServer http;
    private final String crwsUrl;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Basket> baskets = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Refund> refunds = new HashMap<>();
    private LocalDateTime fixedNow;
    private int lastId, lastOrder;

    private EswsStubServer(HttpServer http, String crwsUrl)
    {
        this.http = http;
        this.crwsUrl = crwsUrl;
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) and returns the port. crwsUrl is the
     * CRWS stand-in whose price offers the baskets take (CrwsStubServer.getUrl()); with null an
     * offer is built from its price handle alone, without the connection. A running one is stopped.
     */
    public static synchronized int start(int port, String crwsUrl) throws IOException
    {
        stop();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        running = new EswsStubServer(http, crwsUrl);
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

    /** Base URL for the ESWS server setting. */
    public static synchronized String getUrl()
    {
        return running.url();
    }

    /** Fixes the server's clock (payment times, ticket validity, history); null = system clock. */
    public static synchronized void setNow(LocalDateTime now)
    {
        synchronized (running) {
            running.fixedNow = now;
        }
    }

    private String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private LocalDateTime now()
    {
        return fixedNow != null ? fixedNow : LocalDateTime.now().withNano(0);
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
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Map<String, Object> body = text.startsWith("{") ? obj(new Parser(text).value()) : new LinkedHashMap<>();
            synchronized (this) {
                reply = route(ex.getRequestMethod(), seg, q, body);
            }
        } catch (Fail f) {
            reply = new Reply(500, "application/json; charset=utf-8", json(o(ERROR_ID, String.valueOf(f.id), ERROR_MSG, f.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = Reply.status(400, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null)
            ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(String method, List<String> seg, Map<String, String> q, Map<String, Object> body)
    {
        int k = 0;
        while (k < seg.size() && !KEYWORDS.contains(seg.get(k)))
            k++;
        if (k == seg.size())
            return Reply.status(404, "not found");
        List<String> p = seg.subList(k, seg.size());
        switch (p.get(0)) {
            case "login":
                return login(q);
            case "loginExt":
                return loginExt(q);
            case "customer":
                return customer(method, p, q, body);
            case "basket":
                return basket(method, p, q, body);
            case "activation": {
                Basket b = openBasket(p.get(1));
                return setActivation(b, offer(b, p.get(2)), obj(body.get("activationRequest")));
            }
            case "bikes":
            case "dogs":
                return extras(p, body);
            case "tickets":
                return ticket(method, p, q);
            case "refund":
                return refundEnd(method, p.get(1));
            case "enum":
                return specialOffers(q);
            case "schemaimage":
                return new Reply(200, "image/png", coachImage(p.get(1)));
            case "paylogo":
                return new Reply(200, "image/png", payLogo(toInt(p.get(1))));
            default:
                return gateway(basket(p.get(1)));
        }
    }

    // ----------------------------------------------------------------------------- customers

    private Reply login(Map<String, String> q)
    {
        Customer c = byMail(q.getOrDefault("mail", ""));
        if (c == null)
            throw new Fail(E_NO_SUCH_MAIL, "Zákazník s tímto e-mailem neexistuje.");
        if (!c.pwd.equals(q.get("pwd")))
            throw new Fail(E_WRONG_PASSWORD, "Chybné heslo.");
        Map<String, Object> info = loginInfo(c);
        c.loggedIn = true;
        c.lastLogin = format(now());
        adopt(c, q.get("basket"));
        return Reply.json(info);
    }

    private Reply loginExt(Map<String, String> q)
    {
        int type = toInt(q.getOrDefault("custType", "0"));
        String external = q.getOrDefault("externalID", "");
        if (external.isEmpty())
            throw new Fail(E_PARAM, "Chybí externí identifikátor.");
        Customer c = null;
        for (Customer x : customers.values())
            if (type == x.type && external.equals(x.externalId))
                c = x;
        if (c == null) {
            c = new Customer(nextId("C"), "", null, "", "");
            c.type = type;
            c.externalId = external;
            customers.put(c.id, c);
        }
        c.loggedIn = true;
        c.lastLogin = format(now());
        adopt(c, q.get("basket"));
        return Reply.json(o("data", c.id));
    }

    /** A basket given at login or logoff passes to the customer (null = to nobody). */
    private void adopt(Customer c, String basketId)
    {
        Basket b = basketId == null ? null : baskets.get(basketId);
        if (b != null && b.state != PAID)
            b.customer = c;
    }

    private Reply customer(String method, List<String> p, Map<String, String> q, Map<String, Object> body)
    {
        if (p.size() == 1)
            return register(q);
        if (p.get(1).equals("resetpwd")) {
            if (byMail(q.getOrDefault("mail", "")) == null)
                throw new Fail(E_NO_SUCH_MAIL, "Zákazník s tímto e-mailem neexistuje.");
            return Reply.json(o());
        }
        String sub = p.size() > 2 ? p.get(2) : "";
        Customer c = customers.get(p.get(1));
        boolean ticketList = sub.equals("tickets2") || sub.equals("historyTickets2") || sub.equals("history");
        if (c == null && !(ticketList && p.get(1).equals("anonymous")))
            throw new Fail(E_CUSTOMER_ID, "Neznámý zákazník.");
        if (c != null && !c.loggedIn)
            throw new Fail(E_LOGGED_OUT, "Zákazník není přihlášen.");
        switch (sub) {
            case "":
                if (method.equals("PUT"))
                    changeProfile(c, q);
                return Reply.json(loginInfo(c));
            case "logoff":
                c.loggedIn = false;
                adopt(null, q.get("basket"));
                return Reply.json(o());
            case "preference":
                return preference(method, c, p.size() > 3 ? p.get(3) : null, q, body);
            case "prefs":
                return Reply.json(prefs(c, p.get(3), q, body));
            case "tickets2":
                return Reply.json(currentTickets(c, q));
            case "historyTickets2":
                return Reply.json(historyTickets(c, q));
            case "history":
                return Reply.json(oldHistory(c, q));
            default:
                return Reply.status(404, "not found");
        }
    }

    private Reply register(Map<String, String> q)
    {
        String mail = q.getOrDefault("mail", "").trim(), pwd = q.getOrDefault("pwd", "");
        checkMail(mail);
        if (byMail(mail) != null)
            throw new Fail(E_CUSTOMER_EXISTS, "Zákazník s tímto e-mailem už existuje.");
        checkPassword(pwd);
        String name = q.getOrDefault("name", "").trim(), surname = q.getOrDefault("surname", "").trim();
        if (name.isEmpty())
            throw new Fail(E_EMPTY_NAME, "Chybí jméno.");
        if (surname.isEmpty())
            throw new Fail(E_EMPTY_SURNAME, "Chybí příjmení.");
        Customer c = new Customer(nextId("C"), mail, pwd, name, surname);
        c.type = 1;
        customers.put(c.id, c);
        return Reply.json(o("data", c.id));
    }

    private void changeProfile(Customer c, Map<String, String> q)
    {
        if (c.pwd != null && !c.pwd.equals(q.getOrDefault("oldpwd", "")))
            throw new Fail(E_WRONG_PASSWORD, "Chybné heslo.");
        String mail = q.getOrDefault("newmail", "").trim(), pwd = q.getOrDefault("newpwd", "");
        if (!mail.isEmpty() && !mail.equalsIgnoreCase(c.mail)) {
            checkMail(mail);
            if (byMail(mail) != null)
                throw new Fail(E_CUSTOMER_EXISTS, "Zákazník s tímto e-mailem už existuje.");
        }
        if (!pwd.isEmpty())
            checkPassword(pwd);
        if (!mail.isEmpty())
            c.mail = mail;
        if (!pwd.isEmpty())
            c.pwd = pwd;
        c.name = q.getOrDefault("name", c.name);
        c.surname = q.getOrDefault("surname", c.surname);
        if (Boolean.parseBoolean(q.get("deleteRememberedCard")))
            c.rememberedCard = false;
    }

    private Customer byMail(String mail)
    {
        for (Customer c : customers.values())
            if (c.externalId == null && c.mail.equalsIgnoreCase(mail.trim()))
                return c;
        return null;
    }

    private static void checkMail(String mail)
    {
        if (mail.isEmpty())
            throw new Fail(E_EMPTY_MAIL, "Chybí e-mail.");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(E_BAD_MAIL, "Neplatný e-mail.");
    }

    private static void checkPassword(String pwd)
    {
        if (pwd.isEmpty())
            throw new Fail(E_EMPTY_PASSWORD, "Chybí heslo.");
        if (pwd.length() < 6)
            throw new Fail(E_WEAK_PASSWORD, "Heslo je příliš slabé (nejméně 6 znaků).");
    }

    private static Map<String, Object> loginInfo(Customer c)
    {
        return o("id", c.id, "type", c.type, "rememberedCard", c.rememberedCard, "lastLogin", c.lastLogin, "mail", c.mail,
                "name", c.name, "phone", c.phone, "surname", c.surname);
    }

    /** Key/value preferences: the list goes out as a bare array, one value under "data". */
    private Reply preference(String method, Customer c, String key, Map<String, String> q, Map<String, Object> body)
    {
        switch (method) {
            case "GET":
                if (key != null)
                    return Reply.json(o("data", c.prefs.getOrDefault(key, "")));
                List<Object> all = new ArrayList<>();
                for (Map.Entry<String, String> e : c.prefs.entrySet())
                    all.add(o("key", e.getKey(), "value", e.getValue()));
                return Reply.json(all);
            case "DELETE":
                if (key == null)
                    c.prefs.clear();
                else
                    c.prefs.remove(key);
                return Reply.json(o());
            default:
                if (key != null)
                    c.prefs.put(key, q.getOrDefault("value", ""));
                else
                    for (Map.Entry<String, Object> e : body.entrySet())
                        c.prefs.put(e.getKey(), str(e.getValue()));
                return Reply.json(o());
        }
    }

    /** Saved searches (history and favourites), passengers and timetable shields. */
    private Map<String, Object> prefs(Customer c, String op, Map<String, String> q, Map<String, Object> body)
    {
        int id = toInt(q.getOrDefault("searchItemId", "0")), tab = toInt(q.getOrDefault("tabType", "0"));
        switch (op) {
            case "putSearchItem":
                return o("data", storeItem(c, obj(body.get("searchItem")), false));
            case "addFavorite":
                if (body.containsKey("searchItem"))
                    return o("data", storeItem(c, obj(body.get("searchItem")), true));
                if (!c.items.containsKey(id))
                    throw new Fail(E_PARAM, "Neznámé hledání " + id);
                if (!c.favourites.contains(id))
                    c.favourites.add(id);
                return o("data", id);
            case "deleteFavorite":
                c.favourites.remove((Integer) id);
                return o();
            case "moveFavorite": {
                if (!c.favourites.remove((Integer) id))
                    throw new Fail(E_PARAM, "Hledání " + id + " není oblíbené.");
                int prev = c.favourites.indexOf(toInt(q.getOrDefault("prevSearchItemId", "-1")));
                c.favourites.add(prev + 1, id);
                return o();
            }
            case "delete":
                deletePrefs(c, toInt(q.getOrDefault("prefsToDelete", "0")));
                return o();
            case "formInfo":
                return formInfo(c, tab, toInt(q.getOrDefault("maxCount", "0")));
            case "formInfoWithPassengers":
                return o("form", formInfo(c, tab, toInt(q.getOrDefault("maxCount", "0"))), "passengers", o("passengers", c.passengers, "timeStamp", c.passengersTime));
            case "passengers":
                return o("passengers", c.passengers, "timeStamp", c.passengersTime);
            case "putPassengers":
                c.passengers = new ArrayList<>(arr(body.get("passengers")));
                c.passengersTime = format(now());
                return o();
            case "putCombination": {
                String combId = q.getOrDefault("combinationId", "");
                Map<String, Object> shield = o("combId", combId, "tabType", tab, "activation", 0);
                for (Iterator<Map<String, Object>> it = c.shields.iterator(); it.hasNext(); ) {
                    Map<String, Object> s = it.next();
                    if (combId.equals(s.get("combId")) && tab == num(s.get("tabType"))) {
                        it.remove();
                        shield = s;
                    }
                }
                shield.put("activation", num(shield.get("activation")) + 1);
                c.shields.add(0, shield);
                return o();
            }
            default:
                throw new Fail(E_PARAM, "Neznámá operace " + op);
        }
    }

    /** Stores a search as the newest; the same search (same timetable, tab and input) keeps its id. */
    private int storeItem(Customer c, Map<String, Object> item, boolean favourite)
    {
        int id = num(item.get("id"));
        for (Map<String, Object> old : c.items.values())
            if (Objects.equals(old.get("combId"), item.get("combId")) && num(old.get("tabType")) == num(item.get("tabType"))
                    && Objects.equals(old.get("conn"), item.get("conn")) && Objects.equals(old.get("arrDep"), item.get("arrDep")))
                id = num(old.get("id"));
        if (id <= 0 || !c.items.containsKey(id))
            id = ++c.lastItem;
        Map<String, Object> stored = new LinkedHashMap<>(item);
        stored.put("id", id);
        if (str(stored.get("timeStamp")).isEmpty())
            stored.put("timeStamp", format(now()));
        c.items.remove(id);
        c.items.put(id, stored);
        if (favourite && !c.favourites.contains(id))
            c.favourites.add(id);
        return id;
    }

    private static void deletePrefs(Customer c, int mask)
    {
        if ((mask & 1) != 0) {
            c.items.clear();
            c.favourites.clear();
            c.shields.clear();
            c.passengers = new ArrayList<>();
            return;
        }
        if ((mask & 2) != 0)
            c.favourites.clear();
        if ((mask & 4) != 0)
            c.items.keySet().retainAll(c.favourites);
        if ((mask & 8) != 0)
            c.shields.clear();
        if ((mask & 16) != 0)
            c.passengers = new ArrayList<>();
        for (int tab = 1; tab <= 3; tab++)
            if ((mask & (16 << tab)) != 0)
                for (Iterator<Map<String, Object>> it = c.items.values().iterator(); it.hasNext(); ) {
                    Map<String, Object> item = it.next();
                    if (num(item.get("tabType")) == tab) {
                        c.favourites.remove((Integer) num(item.get("id")));
                        it.remove();
                    }
                }
    }

    private static Map<String, Object> formInfo(Customer c, int tab, int maxCount)
    {
        List<Object> favourites = new ArrayList<>(), history = new ArrayList<>(), shields = new ArrayList<>();
        for (int id : c.favourites)
            if (tab == 0 || num(c.items.get(id).get("tabType")) == tab)
                favourites.add(c.items.get(id));
        List<Map<String, Object>> newestFirst = new ArrayList<>(c.items.values());
        Collections.reverse(newestFirst);
        for (Map<String, Object> item : newestFirst)
            if ((tab == 0 || num(item.get("tabType")) == tab) && !c.favourites.contains(num(item.get("id"))) && (maxCount <= 0 || history.size() < maxCount))
                history.add(item);
        for (Map<String, Object> s : c.shields)
            if (tab == 0 || num(s.get("tabType")) == tab)
                shields.add(s);
        return o("favorite", favourites, "history", history, "shields", shields);
    }

    // ------------------------------------------------------------------------------- baskets

    private Reply basket(String method, List<String> p, Map<String, String> q, Map<String, Object> body)
    {
        if (p.size() == 1) {
            String customerId = q.getOrDefault("customerId", "");
            Customer c = customers.get(customerId);
            if (!customerId.isEmpty() && c == null)
                throw new Fail(E_CUSTOMER_ID, "Neznámý zákazník.");
            if (c != null && !c.loggedIn)
                throw new Fail(E_LOGGED_OUT, "Zákazník není přihlášen.");
            Basket b = new Basket(nextId("B"), c);
            baskets.put(b.id, b);
            return Reply.json(o("data", b.id));
        }
        Basket b = basket(p.get(1));
        if (p.size() == 2)
            switch (method) {
                case "PUT":
                    openBasket(b.id).offers.add(crwsOffer(q));
                    return Reply.json(basketJson(b));
                case "DELETE":
                    if (b.state == PAID)
                        throw new Fail(E_THROW_AWAY_STATE, "Zaplacený košík nelze zahodit.");
                    baskets.remove(b.id);
                    return Reply.json(o());
                default:
                    return Reply.json(basketJson(b));
            }
        String x = p.get(2);
        switch (x) {
            case "paymentTypes2":
                b.deviceId = q.getOrDefault("deviceId", b.deviceId);
                List<Object> types = new ArrayList<>();
                for (int type : paymentTypes(b))
                    types.add(o("paymentType", type, "name", type == PAY_CARD ? "Platební karta" : type == PAY_GOOGLE ? "Google Pay" : "Uložená karta",
                            "imageUrl", url() + "/paylogo/" + type, "paymentTypeDetail", ""));
                return Reply.json(o("paymentTypes", types));
            case "startPayment":
            case "startPayment2":
                return startPayment(b, q, body, x.equals("startPayment2"));
            case "initPayment":
                return initPayment(b);
            case "processPayment":
                return processPayment(b, body);
            case "checkPayment":
                if (b.state == PAYING)
                    throw new Fail(E_IN_PAYMENT, "Platba probíhá.");
                return paidBasket(b);
            case "finishPayment2":
                return finishPayment(b, obj(body.get("request")));
            case "stopPayment":
                if (b.state == PAYING) {
                    b.state = OPEN;
                    throw new Fail(E_PAYMENT_DENIED, "Platba byla zrušena.");
                }
                return paidBasket(b);
            case "addSpecial":
                return addSpecial(openBasket(b.id), arr(obj(body.get("request")).get("standaloneRequests")));
            default:
                break;
        }
        if (method.equals("DELETE") && p.size() == 3) {
            openBasket(b.id).offers.remove(offer(b, x));
            return Reply.json(o());
        }
        Offer f = offer(b, x);
        if (p.size() == 3)
            return Reply.json(basketJson(b));
        switch (p.get(3)) {
            case "rollback":
                openBasket(b.id);
                f.reset();
                return Reply.json(basketJson(b));
            case "removeFromPriceOffer": {
                openBasket(b.id);
                Map<String, Object> r = obj(body.get("removeRequest"));
                if (f.addedThere == null) {
                    f.addedThere = new ArrayList<>(f.there);
                    f.addedBack = new ArrayList<>(f.back);
                }
                f.parts(num(r.get("back")) != 0).removeIf(part -> part.has(num(r.get("connectionTrain"))));
                f.changed = true;
                return Reply.json(basketJson(b));
            }
            default:
                break;
        }
        boolean back = !p.get(3).equals("0") && !p.get(3).equals("false");
        Part part = f.partOf(back, toInt(p.get(4)));
        Train t = part.train(toInt(p.get(4)));
        if (p.size() > 5 && p.get(5).equals("trainschema1"))
            return Reply.json(schema(t, part.cls, t.pictured));
        setPlaces(openBasket(b.id), f, part, t, q);
        return Reply.json(basketJson(b));
    }

    private Basket basket(String id)
    {
        Basket b = baskets.get(id);
        if (b == null)
            throw new Fail(E_NO_BASKET, "Košík neexistuje.");
        return b;
    }

    /** A basket that may still change: neither in payment nor paid. */
    private Basket openBasket(String id)
    {
        Basket b = basket(id);
        if (b.state != OPEN)
            throw new Fail(E_ITEM_STATE, b.state == PAID ? "Košík je zaplacen." : "Košík se právě platí.");
        return b;
    }

    private static Offer offer(Basket b, String handle)
    {
        for (Offer f : b.offers)
            if (f.handle.equals(handle))
                return f;
        throw new Fail(E_NO_ITEM, "Položka košíku neexistuje.");
    }

    /**
     * An offer for a connection, from the price handle of the CRWS stand-in
     * (crws:combId:handle:connId:price); the offer's parts are those of the CRWS price offer, asked
     * for again, and a back connection given adds its back parts (partsBack) as the back parts.
     */
    private Offer crwsOffer(Map<String, String> q)
    {
        String handle = q.getOrDefault("priceHandle", "");
        String[] h = handle.split(":");
        if (h.length != 5 || !h[0].equals("crws"))
            throw new Fail(E_WRONG_HANDLE, "Neplatný cenový handle.");
        Offer f = new Offer(handle, h[1]);
        if (crwsUrl == null) {
            f.there.add(new Part(toInt(h[4]), "", f.provider));
            return f;
        }
        f.conn = crwsConnection(h[1], h[2], h[3]);
        Map<String, Object> offer = obj(f.conn.get("priceOffer"));
        if (!handle.equals(offer.get("priceHandle")))
            throw new Fail(E_HANDLE_NOT_IN_CRWS, "Cenová nabídka už v CRWS není.");
        addParts(f, f.there, f.conn);
        String backHandle = q.getOrDefault("connHandleBack", "-1");
        if (!backHandle.equals("-1")) {
            f.connBack = crwsConnection(h[1], backHandle, q.getOrDefault("connIdBack", "-1"));
            addParts(f, f.back, f.connBack);
        }
        return f;
    }

    private static void addParts(Offer f, List<Part> parts, Map<String, Object> conn)
    {
        List<Object> legs = arr(conn.get("trains"));
        for (Object o : arr(obj(conn.get("priceOffer")).get(parts == f.back ? "partsBack" : "parts"))) {
            Map<String, Object> crws = obj(o);
            Part part = new Part(num(crws.get("price")), str(crws.get("provider")), f.provider);
            for (Object ct : arr(crws.get("trains"))) {
                int index = num(obj(ct).get("connectionTrain"));
                Map<String, Object> leg = index < legs.size() ? obj(legs.get(index)) : o(), info = obj(obj(leg.get("trainData")).get("info"));
                part.trains.add(new Train(index, f.combId + "|" + info.get("train") + "|" + leg.get("dateTime1"), !PLAIN_PLAN_TYPES.contains(str(info.get("type")))));
            }
            for (Object type : arr(obj(crws.get("activationInfo")).get("possibleActivationTypes")))
                part.possibleActivation.add(num(type));
            for (Object line : arr(crws.get("prices")))
                if (!arr(obj(line).get("passengerIdx")).isEmpty())
                    part.lines.add(obj(line));
            parts.add(part);
        }
    }

    /** The connection with its price offer from the CRWS stand-in (the same request as the app's). */
    private Map<String, Object> crwsConnection(String combId, String handle, String connId)
    {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(crwsUrl + "/" + enc(combId) + "/connections/" + enc(handle) + "/" + enc(connId)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json(o("priceRequestInfo", o("priceDetails", 416))).getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200)
                throw new Fail(E_HANDLE_NOT_IN_CRWS, "Spojení už v CRWS není.");
            try (InputStream in = c.getInputStream()) {
                return obj(new Parser(new String(readAll(in), StandardCharsets.UTF_8)).value());
            }
        } catch (IOException e) {
            throw new Fail(E_HANDLE_NOT_IN_CRWS, "CRWS nedostupné: " + e.getMessage());
        }
    }

    /** Class, coach and seats on one train of a part; seats taken or missing flag the part instead. */
    private void setPlaces(Basket b, Offer f, Part part, Train t, Map<String, String> q)
    {
        String cls = q.getOrDefault("class", part.cls);
        if (!part.classes().contains(cls))
            throw new Fail(E_WRONG_CLASS, "Třída " + cls + " se neprodává.");
        List<Integer> places = new ArrayList<>();
        for (String s : q.getOrDefault("places", "").split("-"))
            if (!s.isEmpty())
                places.add(toInt(s));
        String vehicle = q.getOrDefault("vehicleNum", "");
        String[] coach = coach(vehicle);
        part.flags = 0;
        part.errinfo = "";
        if (!places.isEmpty() && coach == null)
            part.flags = VEHICLE_NOT_FOUND;
        else if (places.size() > part.passengers())
            part.flags = TOO_MANY_PLACES;
        else
            for (int place : places)
                if (!coach[1].equals(cls) || place < 1 || place > 4 * toInt(coach[2]))
                    part.flags = PLACE_NOT_FOUND;
                else if (taken(t.key, vehicle, place, t))
                    part.flags = PLACE_NOT_FREE;
        if (part.flags != 0) {
            part.errinfo = "Místo nelze rezervovat.";
            return;
        }
        part.cls = cls;
        for (Train other : part.trains)
            if (other != t && !other.places.isEmpty() && !coach(other.vehicle)[1].equals(cls)) {
                other.vehicle = "";
                other.places = new ArrayList<>();
                assignSeat(part, other);
            }
        t.vehicle = places.isEmpty() ? "" : vehicle;
        t.places = places;
        // Seats named are the customer's choice, whatever type comes with them (the plain plan sends 1, the pictured one 3).
        t.reservationType = places.isEmpty() ? toInt(q.getOrDefault("reservationType", "1")) : CHOSEN_SEAT;
        if (t.reservationType == CHOSEN_SEAT && places.isEmpty())
            assignSeat(part, t);
        f.changed = true;
    }

    private static String[] coach(String vehicle)
    {
        for (String[] c : COACHES)
            if (c[0].equals(vehicle))
                return c;
        return null;
    }

    /** A seat is taken by an offer of another open basket or by a valid ticket. */
    private boolean taken(String trainKey, String vehicle, int place, Train except)
    {
        List<Part> parts = new ArrayList<>();
        for (Basket b : baskets.values())
            if (b.state != PAID)
                for (Offer f : b.offers)
                    parts.addAll(f.all());
        for (Ticket t : tickets.values())
            if (t.status != RETURNED) {
                parts.addAll(t.there);
                parts.addAll(t.back);
            }
        for (Part part : parts)
            for (Train t : part.trains)
                if (t != except && t.key.equals(trainKey) && t.vehicle.equals(vehicle) && t.places.contains(place))
                    return true;
        return false;
    }

    /** The coach plans of a train; pictured: with pictures too (a ticket's seat view has only the pictured kind). */
    private Map<String, Object> schema(Train t, String cls, boolean pictured)
    {
        List<Object> vehicles = new ArrayList<>(), bgVehicles = new ArrayList<>();
        for (String[] c : COACHES) {
            List<Object> seats = new ArrayList<>(), bgSeats = new ArrayList<>(), images = new ArrayList<>();
            for (int i = 0; i < 4 * toInt(c[2]); i++) {
                int flags = taken(t.key, c[0], i + 1, t) ? 1 : 0;
                seats.add(o("num", i + 1, "row", i / 4, "col", i % 4 + i % 4 / 2, "flags", flags, "class", c[1], "info", ""));
                bgSeats.add(o("desc", i + 1, "name", c[0] + (i + 1), "flags", flags, "class", c[1], "x", seatX(i), "y", seatY(i),
                        "width", SEAT_PX, "height", SEAT_PX, "info", ""));
            }
            for (int type : list(IMAGE_BACKGROUND, IMAGE_FREE, IMAGE_SELECTED, IMAGE_OCCUPIED))
                images.add(o("id", c[0] + "-" + type, "imageType", type));
            vehicles.add(o("num", c[0], "flags", 0, "places", seats));
            bgVehicles.add(o("num", c[0], "name", c[0], "flags", 0, "places", bgSeats, "images", images));
        }
        return o("classes", list("1", "2"), "class", cls, "passengers", seated(t), "places", t.places,
                "placeDescs", placeDescs(t), "vehicleSchema", vehicles, "vehicleBgSchema", pictured ? bgVehicles : list());
    }

    /** The passengers (indexes) of a train's seats, one a seat. */
    private static List<Object> seated(Train t)
    {
        List<Object> passengers = new ArrayList<>();
        for (int i = 0; i < t.places.size(); i++)
            passengers.add(i);
        return passengers;
    }

    /** Seat i of a coach in the picture: rows of four seats, two on each side of the aisle. */
    private static int seatX(int i)
    {
        return GAP_PX + (i % 4 + i % 4 / 2) * (SEAT_PX + GAP_PX);
    }

    private static int seatY(int i)
    {
        return GAP_PX + i / 4 * (SEAT_PX + GAP_PX);
    }

    /**
     * schemaimage/{coach}-{type}: a picture of the coach plan, as large as the coach: the coach with
     * its seats (background), or the seats alone, coloured as free, selected or occupied.
     */
    private static byte[] coachImage(String id)
    {
        String[] parts = id.split("-");
        String[] coach = parts.length == 2 ? coach(parts[0]) : null;
        if (coach == null)
            throw new Fail(E_PARAM, "Neznámý obrázek " + id);
        int type = toInt(parts[1]), seats = 4 * toInt(coach[2]);
        BufferedImage img = new BufferedImage(seatX(3) + SEAT_PX + GAP_PX, seatY(seats - 1) + SEAT_PX + GAP_PX, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        if (type == IMAGE_BACKGROUND) {
            g.setColor(new java.awt.Color(0xEEEEEE));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        g.setColor(new java.awt.Color(type == IMAGE_FREE ? 0x4CAF50 : type == IMAGE_SELECTED ? 0x1E88E5 : type == IMAGE_OCCUPIED ? 0xE53935 : 0x9E9E9E));
        for (int i = 0; i < seats; i++)
            g.fillRect(seatX(i), seatY(i), SEAT_PX, SEAT_PX);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img)
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** paylogo/{type}: a payment type's logo, a plain solid rectangle in the type's colour. */
    private static byte[] payLogo(int type)
    {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(type == PAY_GOOGLE ? 0x3C4043 : 0x1E88E5));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return png(img);
    }

    private static List<Object> placeDescs(Train t)
    {
        List<Object> descs = new ArrayList<>();
        for (int place : t.places)
            descs.add(o("num", place, "flags", 0, "placeFlags", 0, "name", "vůz " + t.vehicle + ", místo " + place, "ticketName", t.vehicle + "/" + place,
                    "vehicleNum", t.vehicle, "info", ""));
        return descs;
    }

    private Reply setActivation(Basket b, Offer f, Map<String, Object> request)
    {
        int type = num(request.get("activationType"));
        List<Part> parts = f.parts(num(request.get("back")) != 0);
        for (Part part : parts)
            if (!part.possibleActivation.contains(type))
                throw new Fail(E_PARAM, "Typ aktivace " + type + " nelze zvolit.");
        for (Part part : parts)
            if (part.trains.isEmpty() || part.has(num(request.get("connectionTrain"))))
                part.activation = type;
        f.changed = true;
        return Reply.json(basketJson(b));
    }

    /** bikes|dogs/{basket}/{priceHandle}[/compute] with {bikesRequest|dogsRequest:{count, reservationType}}. */
    private Reply extras(List<String> p, Map<String, Object> body)
    {
        boolean bikes = p.get(0).equals("bikes"), compute = p.size() > 3 && p.get(3).equals("compute");
        Basket b = compute ? basket(p.get(1)) : openBasket(p.get(1));
        Offer f = offer(b, p.get(2));
        Map<String, Object> request = obj(body.get(bikes ? "bikesRequest" : "dogsRequest"));
        int count = num(request.get("count"));
        if (count < 0 || count > (bikes ? MAX_BIKES : MAX_DOGS))
            throw new Fail(E_MAX_PASSENGERS, "Nejvýše " + (bikes ? MAX_BIKES : MAX_DOGS) + ".");
        if (compute)
            return Reply.json(extrasJson(f, bikes, count));
        if (bikes) {
            f.bikes = count;
            f.bikeReservation = num(request.get("reservationType"));
        } else
            f.dogs = count;
        f.changed = true;
        return Reply.json(basketJson(b));
    }

    private static Map<String, Object> extrasJson(Offer f, boolean bikes, int count)
    {
        Map<String, Object> info = o("count", count, "maxCount", bikes ? MAX_BIKES : MAX_DOGS, "price", f.extraPrice(bikes, count), "isPartial", false);
        if (bikes)
            info.put("reservationTypeEnabled", true);
        return info;
    }

    /** Regional tickets of the special offers table, one offer a request. */
    private Reply addSpecial(Basket b, List<Object> requests)
    {
        if (requests.isEmpty())
            throw new Fail(E_NO_ITEMS, "Žádné jízdenky k přidání.");
        for (Object o : requests) {
            Map<String, Object> r = obj(o);
            String[] row = special(str(r.get("regionId")), str(r.get("offerId")));
            int count = num(r.get("count"));
            if (count < 1 || count > toInt(row[3]))
                throw new Fail(E_MAX_PASSENGERS, "Nejvýše " + row[3] + " jízdenek.");
            Offer f = new Offer(nextId("S") + ":" + row[4], row[2]);
            f.provider = row[1];
            Part part = new Part(toInt(row[7]) * count, "", row[1]);
            part.count = count;
            part.validity = toInt(row[8]);
            part.tariff = row[5];
            part.zones = row[6];
            part.system = toInt(row[9]);
            part.station = str(obj(r.get("stationFrom")).get("name"));
            part.possibleActivation.addAll(list(0, 1));
            part.activation = num(r.get("activationType")) == 1 ? 1 : 0;
            f.there.add(part);
            b.offers.add(f);
        }
        return Reply.json(basketJson(b));
    }

    private static String[] special(String region, String offer)
    {
        for (String s : SPECIAL) {
            String[] row = s.split("\\|");
            if (row[0].equals(region) && row[4].equals(offer))
                return row;
        }
        throw new Fail(E_PARAM, "Neznámá nabídka " + region + "/" + offer);
    }

    private Reply specialOffers(Map<String, String> q)
    {
        if (SPECIAL_VERSION.equals(q.get("versionTimestamp")))
            return new Reply(304, "application/json; charset=utf-8", new byte[0]);
        Map<String, Map<String, Object>> regions = new LinkedHashMap<>();
        for (String s : SPECIAL) {
            String[] row = s.split("\\|");
            Map<String, Object> region = regions.computeIfAbsent(row[0], id -> o("id", id, "name", row[1], "regionType", 1, "areaCoordinates", "",
                    "crwsCombinationId", row[2], "minVersionAndroid", 0, "maxCount", toInt(row[3]), "hasRequiredStopSelection", false,
                    "allowedActivationTypes", 15, "filters", list(o("id", "all", "name", "Vše", "isPreselected", true)),
                    "groups", list(o("name", "Jízdenky", "standaloneTickets", new ArrayList<>()))));
            arr(obj(arr(region.get("groups")).get(0)).get("standaloneTickets")).add(o("offerId", row[4], "tariffName", row[5], "description", row[6],
                    "price", toInt(row[7]), "currency", 0, "validity", row[8] + " min", "validityTitle", "Platnost", "zonesTitle", "Zóny",
                    "zonesDescription", row[6], "displayFrom", "", "displayUntil", "", "filterId", "all", "offerFlags", 0, "conditions", ""));
        }
        return Reply.json(o("regions", new ArrayList<>(regions.values()), "versionTimestamp", SPECIAL_VERSION));
    }

    private Map<String, Object> basketJson(Basket b)
    {
        List<Object> offers = new ArrayList<>(), issued = new ArrayList<>();
        for (Offer f : b.offers)
            offers.add(offerJson(f));
        for (Ticket t : b.tickets)
            issued.add(ticketJson(t, false));
        return o("id", b.id, "offers", offers, "order", b.order, "paymentTime", b.paymentTime == null ? "" : format(b.paymentTime),
                "tickets", issued, "changes", "");
    }

    private static Map<String, Object> offerJson(Offer f)
    {
        List<Object> there = new ArrayList<>(), back = new ArrayList<>();
        for (Part part : f.there)
            there.add(partJson(part, f.back.isEmpty() ? 0 : 1));
        for (Part part : f.back)
            back.add(partJson(part, 2));
        return o("priceHandle", f.handle, "flags", OFFER_CAN_SELL | (f.changed ? OFFER_CAN_ROLLBACK : 0), "parts", there, "partsBack", back,
                "price", f.price(), "alternativeOffer", list(), "bikesInfo", extrasJson(f, true, f.bikes), "dogsInfo", extrasJson(f, false, f.dogs),
                "request", o("alternativeOfferID", ""));
    }

    private static Map<String, Object> partJson(Part part, int direction)
    {
        List<Object> trains = new ArrayList<>();
        for (Train t : part.trains)
            trains.add(o("connectionTrain", t.index, "freePlaces", 0, "vehicleSchema", list(), "vehicleBgSchema", list(), "vehicleNum", t.vehicle,
                    "places", t.places, "placesDesc", placeDescs(t), "passengers", seated(t),
                    "reservationsInfo", o("minCount", 0, "maxCount", part.passengers(), "reservationTypes", list(o("type", 1, "name", "Bez rezervace"),
                            o("type", 2, "name", "Místo přidělí dopravce"), o("type", 3, "name", "Výběr místa"))),
                    "reservationType", t.reservationType, "details", list()));
        return o("therePart", direction == 2 ? 0 : 1, "backPart", direction == 2 ? 1 : 0, "classes", part.classes(), "class", part.cls,
                "price", part.price(), "prices", prices(part, direction), "currency", 0, "trains", trains,
                "flags", PART_CAN_SELL | part.flags, "errinfo", part.errinfo, "provider", part.provider,
                "activationInfo", o("activationType", part.activation, "possibleActivationTypes", part.possibleActivation));
    }

    /**
     * The price lines of a part: one a passenger, with the passenger type, reduction and fare that the
     * CRWS offer priced (at the part's class); a regional part or one priced without passengers has
     * one line, at its tariff or the full fare.
     */
    private static List<Object> prices(Part part, int direction)
    {
        List<Object> prices = new ArrayList<>();
        for (Map<String, Object> line : part.lines)
            prices.add(priceJson(part, direction, part.price(num(line.get("price"))), str(line.get("tarCode")), str(line.get("fareType")),
                    arr(line.get("passengerId")), arr(line.get("reductionId")), arr(line.get("passengerIdx"))));
        if (prices.isEmpty())
            prices.add(priceJson(part, direction, part.price(), "", part.validity > 0 ? part.tariff : FARE, list(1), list(0), list(0)));
        return prices;
    }

    private static Map<String, Object> priceJson(Part part, int direction, int price, String tarCode, String fareType, List<Object> passengerIds,
            List<Object> reductionIds, List<Object> passengerIdx)
    {
        return o("direction", direction, "price", price, "currency", 0, "tarCode", tarCode, "warning", "", "tarInfo", part.tariff,
                "fareType", fareType, "annul", ANNUL_TERMS, "class", part.cls, "dph", "21", "ticketFlags", 0,
                "passengerId", passengerIds, "reductionId", reductionIds, "passengerIdx", passengerIdx);
    }

    /** The ticket's passengers, one a passenger priced: the buyer's name on the first. */
    private static List<Object> passengers(Ticket t)
    {
        List<Object> passengers = new ArrayList<>();
        List<Part> sold = t.there.isEmpty() ? t.back : t.there;
        for (int i = 0; i < (sold.isEmpty() ? 1 : sold.get(0).passengers()); i++)
            passengers.add(o("passenger", i, "name", i == 0 ? t.basket.passenger : "", "phone", i == 0 ? t.basket.phone : ""));
        return passengers;
    }

    // ------------------------------------------------------------------------------ payments

    private List<Integer> paymentTypes(Basket b)
    {
        List<Integer> types = list(PAY_CARD, PAY_GOOGLE);
        if (b.customer != null && b.customer.rememberedCard)
            types.add(PAY_ONE_CLICK);
        return types;
    }

    /**
     * startPayment2 {request:{buyerInfo, deviceId, paymentType, backURL, oneClickAction, ...}} (and the
     * older startPayment with query parameters): a card goes through the gateway page at paymentURL,
     * Google Pay through its token at finishPayment2, a remembered card at once up to the 3-D Secure
     * limit and through initPayment/processPayment above it.
     */
    private Reply startPayment(Basket b, Map<String, String> q, Map<String, Object> body, boolean v2)
    {
        Map<String, Object> r = v2 ? obj(body.get("request")) : new LinkedHashMap<>(q);
        if (!v2)
            r.put("buyerInfo", body.get("buyerInfo"));
        if (b.state == PAID)
            throw new Fail(E_ITEM_STATE, "Košík je zaplacen.");
        if (b.offers.isEmpty())
            throw new Fail(E_NO_ITEMS, "Košík je prázdný.");
        if (b.price() <= 0)
            throw new Fail(E_ZERO_PRICE, "Nulová cena.");
        Map<String, Object> buyer = obj(r.get("buyerInfo"));
        String mail = str(buyer.get("email")).isEmpty() && b.customer != null ? b.customer.mail : str(buyer.get("email"));
        checkMail(mail);
        int type = toInt(str(r.get("paymentType")));
        if (!paymentTypes(b).contains(type))
            throw new Fail(E_PARAM, "Typ platby " + type + " nelze použít.");
        b.state = PAYING;
        b.paymentType = type;
        b.mail = mail;
        String name = (str(buyer.get("name")) + " " + str(buyer.get("surname"))).trim();
        b.passenger = name.isEmpty() && b.customer != null ? (b.customer.name + " " + b.customer.surname).trim() : name;
        b.phone = str(buyer.get("phone"));
        b.backUrl = str(r.get("backURL"));
        b.oneClickAction = toInt(str(r.getOrDefault("oneClickAction", "0")));
        b.deviceId = str(r.getOrDefault("deviceId", b.deviceId));
        b.threeDs = 0;
        String paymentUrl = type == PAY_CARD ? url() + "/gateway/" + b.id : "";
        if (!v2)
            return Reply.json(o("data", paymentUrl));
        Map<String, Object> googlePay = o("apiVersion", 2, "apiVersionMinor", 0, "allowedCardAuthMethods", list("PAN_ONLY", "CRYPTOGRAM_3DS"),
                "allowedCardNetworks", list("MASTERCARD", "VISA"), "billingAddressRequired", false, "billingAddressParametersFormat", "MIN",
                "assuranceDetailsRequired", false, "countryCode", "CZ", "environment", "TEST", "gateway", "esws-stub", "gatewayMerchantId", "stub",
                "googlepayMerchantId", "stub", "merchantName", "ESWS stand-in", "paymentMethodType", "CARD",
                "tokenizationSpecificationType", "PAYMENT_GATEWAY", "totalPriceStatus", "FINAL");
        return Reply.json(o("paymentURL", paymentUrl, "price", b.price(), "currency", 0,
                "immediatePaymentFinish", type == PAY_ONE_CLICK && b.price() <= THREE_DS_LIMIT,
                "googlePayInfo", type == PAY_GOOGLE ? json(googlePay) : ""));
    }

    /** The card gateway page: paying here issues the tickets and goes back to the app's backURL. */
    private Reply gateway(Basket b)
    {
        int err = b.state == PAYING && b.paymentType == PAY_CARD ? 0 : b.state == PAID ? 0 : E_PAYMENT_NOT_STARTED;
        if (b.state == PAYING && err == 0)
            pay(b);
        if (b.backUrl == null || b.backUrl.isEmpty())
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + (err == 0 ? "Zaplaceno." : "Platba nezačala.") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        Reply r = new Reply(302, "text/plain", new byte[0]);
        r.location = b.backUrl + (b.backUrl.contains("?") ? "&" : "?") + "errCode=" + err + "&ticketId=" + enc(b.tickets.isEmpty() ? "" : b.tickets.get(0).id)
                + "&email=" + enc(b.mail == null ? "" : b.mail) + "&basket=" + enc(b.id);
        return r;
    }

    private Reply initPayment(Basket b)
    {
        if (b.state != PAYING || b.paymentType != PAY_ONE_CLICK)
            throw new Fail(E_PAYMENT_NOT_STARTED, "Platba kartou nezačala.");
        b.threeDs = 1;
        return Reply.json(o("fingerprint", o("browserUrl", "", "sdkFingerprintData", o("directoryServerId", "A000000003", "schemeId", "visa", "messageVersion", "2.2.0"))));
    }

    /** With the SDK's fingerprint the payment passes without a challenge; without it a challenge is asked for. */
    private Reply processPayment(Basket b, Map<String, Object> body)
    {
        if (b.state != PAYING || b.threeDs < 1)
            throw new Fail(E_PAYMENT_NOT_STARTED, "3-D Secure nezačalo.");
        Map<String, Object> sdk = obj(obj(obj(body.get("request")).get("fingerprintData")).get("sdk"));
        if (!str(sdk.get("transID")).isEmpty()) {
            pay(b);
            return Reply.json(o("authenticateData", null, "basket", basketJson(b)));
        }
        b.threeDs = 2;
        return Reply.json(o("authenticateData", o("sdkChallengeData", o("threeDSServerTransId", "3ds-" + b.id, "acsReferenceNumber", "ESWS-STUB-ACS",
                "acsTransId", "acs-" + b.id, "acsSignedContent", "")), "basket", null));
    }

    private Reply finishPayment(Basket b, Map<String, Object> request)
    {
        if (b.state == PAYING)
            switch (b.paymentType) {
                case PAY_GOOGLE:
                    if (str(request.get("response")).isEmpty()) {
                        b.state = OPEN;
                        throw new Fail(E_PAYMENT_DENIED, "Google Pay nevrátil platební token.");
                    }
                    break;
                case PAY_ONE_CLICK:
                    if (b.price() > THREE_DS_LIMIT && b.threeDs < 2)
                        throw new Fail(E_IN_PAYMENT, "Platba čeká na ověření 3-D Secure.");
                    break;
                default:
                    throw new Fail(E_IN_PAYMENT, "Platba probíhá na platební bráně.");
            }
        if (b.state == PAYING)
            pay(b);
        return paidBasket(b);
    }

    private Reply paidBasket(Basket b)
    {
        if (b.state != PAID)
            throw new Fail(E_PAYMENT_NOT_STARTED, "Platba nezačala.");
        return Reply.json(basketJson(b));
    }

    /** The payment goes through: the basket's offers become tickets. */
    private void pay(Basket b)
    {
        b.state = PAID;
        b.order = ++lastOrder;
        b.paymentTime = now();
        if (b.customer != null && b.paymentType == PAY_CARD && b.oneClickAction > 0)
            b.customer.rememberedCard = b.oneClickAction != 4;
        for (Offer f : b.offers) {
            for (Part part : f.all())
                for (Train train : part.trains)
                    if (train.reservationType == CARRIER_SEAT && train.places.isEmpty())
                        assignSeat(part, train);
            Ticket t = new Ticket(String.valueOf(100000 + ++lastId), b, f.all().isEmpty() ? f.provider : f.all().get(0).provider);
            t.conn = f.conn;
            t.connBack = f.connBack;
            t.there.addAll(f.there);
            t.back.addAll(f.back);
            t.extras = f.extraPrice(true, f.bikes) + f.extraPrice(false, f.dogs);
            t.direction = f.back.isEmpty() ? 0 : 3;
            t.startValidity(now());
            tickets.put(t.id, t);
            b.tickets.add(t);
        }
    }

    /** The carrier's choice, or the first offer of a seat to choose: the first free seats of the part's class in one coach, one a passenger. */
    private void assignSeat(Part part, Train t)
    {
        for (String[] c : COACHES) {
            List<Integer> free = new ArrayList<>();
            for (int place = 1; c[1].equals(part.cls) && place <= 4 * toInt(c[2]) && free.size() < part.passengers(); place++)
                if (!taken(t.key, c[0], place, t))
                    free.add(place);
            if (free.size() == part.passengers()) {
                t.vehicle = c[0];
                t.places = free;
                return;
            }
        }
    }

    // ------------------------------------------------------------------------------- tickets

    private Reply ticket(String method, List<String> p, Map<String, String> q)
    {
        Ticket t = tickets.get(p.get(1));
        if (t == null)
            throw new Fail(E_NO_ITEM, "Jízdenka neexistuje.");
        if (p.size() == 2)
            return Reply.json(ticketJson(t, true));
        switch (p.get(2)) {
            case "activate":
                Part part = t.there.isEmpty() ? null : t.there.get(0);
                if (part == null || part.validity == 0 || part.activation != 1)
                    throw new Fail(E_PARAM, "Jízdenka se neaktivuje.");
                if (t.activatedAt != null)
                    throw new Fail(E_DUPLICATE_ACTIVATION, "Jízdenka už je aktivní.");
                t.activatedAt = now();
                t.validFrom = t.activatedAt;
                t.validTo = t.activatedAt.plusMinutes(part.validity);
                return Reply.json(ticketJson(t, true));
            case "refund":
                if (!owner(t, q.getOrDefault("customerId", "")))
                    throw new Fail(E_OTHER_CUSTOMER, "Jízdenka patří jinému zákazníkovi.");
                if (t.status == REFUND_STARTED)
                    throw new Fail(E_RETURN_STARTED, "Vracení jízdenky už probíhá.");
                if (p.size() == 3 && method.equals("GET"))
                    return Reply.json(o("data", refundMask(t)));
                return refundStart(t, toInt(p.get(3)));
            default:
                boolean back = !p.get(2).equals("0") && !p.get(2).equals("false");
                int index = toInt(p.get(3));
                for (Part x : back ? t.back : t.there)
                    if (x.has(index))
                        return Reply.json(schema(x.train(index), x.cls, true));
                throw new Fail(E_TRAIN_MISSING, "Vlak na jízdence není.");
        }
    }

    private boolean owner(Ticket t, String customerId)
    {
        return t.customer == null ? customerId.isEmpty() || customerId.equals("anonymous") || !customers.containsKey(customerId) : t.customer.id.equals(customerId);
    }

    /** Bits of the refund operations open: 1 the way there (or the whole single ticket), 2 the way back, 4 both. */
    private int refundMask(Ticket t)
    {
        if (t.status != PAYED || t.activatedAt != null || (t.validFrom != null && !now().isBefore(t.validFrom)))
            return 0;
        return t.direction == 3 ? 7 : 1;
    }

    private Reply refundStart(Ticket t, int operation)
    {
        int mask = refundMask(t);
        if (mask == 0)
            throw new Fail(E_CANNOT_RETURN, "Jízdenku už nelze vrátit.");
        if ((mask & operation) == 0)
            throw new Fail(E_BAD_RETURN_OP, "Tuto část jízdenky nelze vrátit.");
        boolean whole = t.direction != 3 || operation == 4;
        int price = whole ? t.price() : Part.sum(operation == 1 ? t.there : t.back);
        Refund r = new Refund(nextId("R"), t, operation, price - price * ANNUL_PERCENT / 100);
        refunds.put(r.handle, r);
        t.status = REFUND_STARTED;
        return Reply.json(refundJson(r, null));
    }

    /** POST refund/{handle} finishes a refund (a part refunded leaves a new ticket for the rest), DELETE releases it. */
    private Reply refundEnd(String method, String handle)
    {
        Refund r = refunds.remove(handle);
        if (r == null)
            throw new Fail(E_BAD_REFUND_HANDLE, "Neznámý handle vracení.");
        Ticket t = r.ticket;
        if (method.equals("DELETE")) {
            t.status = PAYED;
            return Reply.json(o());
        }
        t.status = RETURNED;
        t.refundPrice = r.amount;
        t.refundDate = now();
        Ticket rest = t;
        if (t.direction == 3 && r.operation != 4) {
            boolean keepBack = r.operation == 1;
            rest = new Ticket(String.valueOf(100000 + ++lastId), t.basket, t.provider);
            rest.conn = keepBack ? t.connBack : t.conn;
            rest.there.addAll(keepBack ? t.back : t.there);
            rest.direction = keepBack ? 2 : 1;
            rest.startValidity(t.basket.paymentTime);
            tickets.put(rest.id, rest);
        }
        return Reply.json(refundJson(r, rest));
    }

    private Map<String, Object> refundJson(Refund r, Ticket issued)
    {
        Map<String, Object> newTicket = o();
        if (issued != null) {
            Map<String, Object> way = o("from", station(issued.conn, true), "to", station(issued.conn, false), "trains", list());
            newTicket = o("ticketId", issued.id, "code", issued.code, "provider", issued.provider, "there", list(way), "back", list(),
                    "class", issued.there.isEmpty() ? "" : issued.there.get(0).cls, "price", issued == r.ticket ? o("price", r.amount, "currency", 0)
                            : priceJson(issued.there.get(0), issued.direction, Part.sum(issued.there), "", fare(issued), list(), list(), list()), "passengers", passengers(issued),
                    "idsInfo", o());
        }
        return o("operation", r.operation, "refund", r.amount, "currency", 0, "refundHandle", r.handle, "newTicket", newTicket, "refundMessage", "");
    }

    /**
     * A ticket belongs to the current ones until its validity ends, or, not yet activated, until its
     * activation time runs out; a refunded one stays there too, marked refunded (the ticket list
     * sorts those last).
     */
    private boolean current(Ticket t)
    {
        return now().isBefore(t.end());
    }

    private List<Ticket> ticketsOf(Customer c)
    {
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : tickets.values())
            if (t.customer == c)
                list.add(t);
        return list;
    }

    /** The ticket list goes under "d", where the client's EswsGetTicketHistoryInfo reads it. */
    private Map<String, Object> currentTickets(Customer c, Map<String, String> q)
    {
        boolean attachments = Boolean.parseBoolean(q.get("withAttachments")), history = false;
        List<Object> list = new ArrayList<>();
        for (Ticket t : ticketsOf(c))
            if (current(t))
                list.add(ticketJson(t, attachments));
            else
                history = true;
        return o("d", list, "existHistoryTicket", history, "historyReferenceTime", "");
    }

    /** Past and refunded tickets, newest first, itemCount of them before referenceTime. */
    private Map<String, Object> historyTickets(Customer c, Map<String, String> q)
    {
        LocalDateTime before = q.containsKey("referenceTime") ? parseDate(q.get("referenceTime")) : null;
        int count = toInt(q.getOrDefault("itemCount", "20"));
        List<Ticket> past = new ArrayList<>();
        for (Ticket t : ticketsOf(c))
            if (!current(t) && (before == null || t.refTime().isBefore(before)))
                past.add(t);
        past.sort((a, b) -> b.refTime().compareTo(a.refTime()));
        List<Object> list = new ArrayList<>();
        for (Ticket t : past.subList(0, Math.min(count, past.size())))
            list.add(ticketJson(t, Boolean.parseBoolean(q.get("withAttachments"))));
        String next = past.size() > count ? format(past.get(count - 1).refTime()) : "";
        return o("d", list, "existHistoryTicket", !past.isEmpty(), "historyReferenceTime", next);
    }

    /** The older history operation: all the customer's tickets as a bare array, newest first. */
    private List<Object> oldHistory(Customer c, Map<String, String> q)
    {
        List<Ticket> all = ticketsOf(c);
        all.sort((a, b) -> b.refTime().compareTo(a.refTime()));
        int max = toInt(q.getOrDefault("maxEJ", "0"));
        List<Object> list = new ArrayList<>();
        for (Ticket t : all)
            if (max <= 0 || list.size() < max)
                list.add(ticketJson(t, Boolean.parseBoolean(q.get("withAttachments"))));
        return list;
    }

    private Map<String, Object> ticketJson(Ticket t, boolean attachments)
    {
        Part first = t.there.isEmpty() ? null : t.there.get(0);
        boolean regional = first != null && first.validity > 0;
        Map<String, Object> ids = o();
        if (regional) {
            // expiresAt: the end of the validity, or for a ticket awaiting activation its activation deadline
            ids = o("activationType", first.activation, "activationStatus", t.activatedAt != null ? 0 : 1, "expiresAt", format(t.end()));
            if (t.activatedAt != null)
                ids.putAll(o("activatedAt", format(t.activatedAt), "validFrom", format(t.validFrom), "validTo", format(t.validTo)));
        }
        List<Object> prices = new ArrayList<>();
        for (Part part : t.there)
            prices.addAll(prices(part, t.direction == 3 ? 1 : t.direction));
        for (Part part : t.back)
            prices.addAll(prices(part, 2));
        Map<String, Object> refund = o("refundPrice", t.refundPrice);
        if (t.refundDate != null)
            refund.put("refundDate", format(t.refundDate));
        String from = regional ? first.station : station(t.conn, true), to = regional ? "" : station(t.conn, false);
        return o("id", t.id, "ticketCode", t.code, "dbId", t.dbId, "status", t.status, "flags", 0, "price", t.price(), "currency", 0,
                "class", first == null ? "" : first.cls, "fareType", fare(t), "direction", t.direction, "isBack", t.there.isEmpty() && !t.back.isEmpty(),
                "anonymous", t.customer == null, "mail", t.basket.mail, "expires", 0, "refTime", format(t.refTime()), "tarInfo", regional ? first.tariff : "",
                "warning", "", "annulTerms", ANNUL_TERMS, "provider", t.provider, "sFrom", from, "sTo", to,
                "there", way(t.conn, t.there), "back", way(t.direction == 3 ? t.connBack : null, t.back),
                "passengers", passengers(t),
                "attachments", !attachments ? list() : regional ? list(o("name", "ids.json", "type", first.system, "content", idsContent(t, first)))
                        : list(o("name", "ticket.png", "type", 1, "content", codeImage(t.code))), "pdfTicket", "",
                "prices", prices, "idsInfo", ids, "refunded", t.status == RETURNED, "refundInProgress", t.status == REFUND_STARTED, "refundInfo", refund,
                "checkInDisabled", false, "validFrom", t.validFrom == null ? "" : format(t.validFrom), "validTo", t.validTo == null ? "" : format(t.validTo),
                "checkInFrom", "", "checkInTo", "", "extendedCheckInTo", "", "displayTo", format(t.end()));
    }

    /** A ticket's fare: its regional tariff, else the fares of its passengers on the way there (else back). */
    private static String fare(Ticket t)
    {
        Part first = !t.there.isEmpty() ? t.there.get(0) : t.back.isEmpty() ? null : t.back.get(0);
        if (first == null || first.validity > 0 || first.lines.isEmpty())
            return first != null && first.validity > 0 ? first.tariff : FARE;
        List<String> fares = new ArrayList<>();
        for (Map<String, Object> line : first.lines)
            fares.add(str(line.get("fareType")));
        return String.join(", ", fares);
    }

    private static Map<String, Object> way(Map<String, Object> conn, List<Part> parts)
    {
        List<Object> trains = new ArrayList<>();
        for (Part part : parts)
            for (Train t : part.trains) {
                List<Object> places = new ArrayList<>();
                for (int place : t.places)
                    places.add(t.vehicle + "/" + place);
                trains.add(o("connIndex", t.index, "place", places, "stand", "", "vehicle", t.vehicle, "ticketSchemaEnabled", true));
            }
        return o("conn", conn == null ? o() : conn, "from", station(conn, true), "to", station(conn, false), "trains", trains);
    }

    /** Name of the first (or last) stop of a CRWS connection. */
    private static String station(Map<String, Object> conn, boolean start)
    {
        List<Object> legs = conn == null ? list() : arr(conn.get("trains"));
        if (legs.isEmpty())
            return "";
        Map<String, Object> leg = obj(legs.get(start ? 0 : legs.size() - 1));
        List<Object> route = arr(obj(leg.get("trainData")).get("route"));
        int i = num(leg.get(start ? "from" : "to"));
        return i < route.size() ? str(obj(obj(route.get(i)).get("station")).get("name")) : "";
    }

    /** Departure of the first (or arrival of the last) train sold in the parts, on their CRWS connection. */
    private static String legTime(Map<String, Object> conn, List<Part> parts, boolean start)
    {
        List<Object> legs = conn == null ? list() : arr(conn.get("trains"));
        int index = -1;
        for (Part part : parts)
            for (Train t : part.trains)
                if (index < 0 || (start ? t.index < index : t.index > index))
                    index = t.index;
        return index < 0 || index >= legs.size() ? "" : str(obj(legs.get(index)).get(start ? "dateTime1" : "dateTime2"));
    }

    /**
     * The regional ticket attachment: Base64 of the JSON its system's ticket view reads. A ticket valid in
     * zones for a time is a transfer ticket (IDS JMK: starting zone and zones, IDPK: type 2); the request
     * names no destination stop. IDS JMK: code image, starting stop, zones, validity once activated.
     * IDS OK, IDZK, IDPK: the code's bytes (the app draws them as QR code), tariff, zones or stop, price,
     * validity from the IDS info; IDS OK with time keys, the code then drawn encrypted with the key of the
     * moment. DUK: ticket number, inspection text with its signature part, validity with offset, zones,
     * product, time keys from keysTimestamp.
     */
    private static String idsContent(Ticket t, Part part)
    {
        List<Object> zones = new ArrayList<>(), named = new ArrayList<>();
        for (String z : part.zones.replaceAll("[^0-9]+", " ").trim().split(" "))
            if (!z.isEmpty()) {
                zones.add(toInt(z));
                named.add(o("number", toInt(z), "name", ""));
            }
        String code = Base64.getEncoder().encodeToString(t.code.getBytes(StandardCharsets.US_ASCII));
        boolean transfer = !zones.isEmpty();
        Map<String, Object> ids;
        if (part.system == IDS_OK)
            ids = o("qrBinaryData", code, "timeKeys", timeKeys(t, false), "zones", named, "tariffName", part.tariff,
                    "validity", part.validity + " min", "priceInCents", part.price());
        else if (part.system == IDZK)
            ids = o("qrBinaryData", code, "tariffName", part.tariff, "validity", part.validity + " min", "stationFrom", part.station,
                    "priceInCents", part.price());
        else if (part.system == IDPK)
            ids = o("ticketType", transfer ? 2 : 1, "qrBinaryData", code, "stationFrom", part.station, "zones", named, "passengerCount", part.count,
                    "profileName", FARE, "priceInCents", part.price());
        else if (part.system == DUK) {
            ids = o("tid", t.dbId, "etd", "DUK*TID:" + t.code + "*SG:" + base32(sha256(t.code)) + "*", "validZoneFrom", zones.get(0),
                    "validZoneTo", zones.get(zones.size() - 1), "keysTimestamp", t.validFrom == null ? 0 : window(t.validFrom),
                    "keys", timeKeys(t, true), "productId", 1, "product", o("cptp", 1, "id", 1, "price", part.price(), "name", part.tariff,
                    "validDurationMinutes", part.validity), "expiresAt", withOffset(t.end()));
            if (t.validFrom != null)
                ids.putAll(o("validSince", withOffset(t.validFrom), "validUntil", withOffset(t.validTo), "activationDateTime", withOffset(t.activatedAt)));
        } else
            ids = o("qrCode", codeImage(t.code), "startingStop", part.station, "destinationStop", "", "isTransferTicket", transfer,
                    "startingZone", zones.isEmpty() ? 0 : zones.get(0), "zones", zones, "validFrom", t.validFrom == null ? "" : format(t.validFrom),
                    "validTo", t.validTo == null ? "" : format(t.validTo));
        return Base64.getEncoder().encodeToString(json(ids).getBytes(StandardCharsets.UTF_8));
    }

    /** The time keys of a validity, one a 300-second window from the one it starts in: DUK's base32 texts, else 16-byte AES keys in hex with their start. */
    private static List<Object> timeKeys(Ticket t, boolean duk)
    {
        List<Object> keys = new ArrayList<>();
        if (t.validFrom != null)
            for (long since = window(t.validFrom); since < t.validTo.atZone(ZoneId.systemDefault()).toEpochSecond(); since += 300) {
                byte[] key = sha256(t.code + "|" + since);
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 16; i++)
                    hex.append(String.format("%02x", key[i]));
                keys.add(duk ? base32(key) : o("hex", hex.toString(), "since", since));
            }
        return keys;
    }

    /** Start (epoch seconds) of the 300-second key window a time falls in. */
    private static long window(LocalDateTime time)
    {
        long seconds = time.atZone(ZoneId.systemDefault()).toEpochSecond();
        return seconds - Math.floorMod(seconds, 300);
    }

    private static String withOffset(LocalDateTime time)
    {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").format(time.atZone(ZoneId.systemDefault()));
    }

    /** 32 bytes as 32 base32 digits (a base32 text of 20 bytes), one digit from the low five bits of each. */
    private static String base32(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(b & 31));
        return sb.toString();
    }

    private static byte[] sha256(String text)
    {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of the ticket code as a 25 x 25 grid of dark and light squares (a placeholder, not a readable QR code). */
    private static String codeImage(String code)
    {
        try {
            byte[] bits = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            int n = 25, scale = 6;
            BufferedImage img = new BufferedImage((n + 2) * scale, (n + 2) * scale, BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) {
                    int mx = x / scale - 1, my = y / scale - 1, i = my * n + mx;
                    boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && ((bits[(i / 8) % bits.length] >> (i % 8)) & 1) != 0;
                    img.setRGB(x, y, dark ? 0xff000000 : 0xffffffff);
                }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------- helpers

    private String nextId(String prefix)
    {
        return prefix + ++lastId;
    }

    static String format(LocalDateTime t)
    {
        return DATE_TIME.format(t);
    }

    private static LocalDateTime parseDate(String s)
    {
        for (String pattern : IN_DATES)
            try {
                DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern);
                return pattern.contains("H") ? LocalDateTime.parse(s, f) : LocalDate.parse(s, f).atStartOfDay();
            } catch (RuntimeException ignored) {
            }
        throw new Fail(E_PARAM, "Neplatné datum " + s);
    }

    private static String enc(String s)
    {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s)
    {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(E_PARAM, "Neplatné číslo " + s);
        }
    }

    private static int num(Object v)
    {
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Boolean)
            return (Boolean) v ? 1 : 0;
        return v == null || str(v).isEmpty() ? 0 : toInt(str(v));
    }

    private static String str(Object v)
    {
        return v == null ? "" : v.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object v)
    {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> arr(Object v)
    {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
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

    /** Reads JSON into maps, lists, strings, Long/Double numbers, booleans and null. */
    private static final class Parser
    {
        private final String s;
        private int i;

        Parser(String s)
        {
            this.s = s;
        }

        Object value()
        {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[')
                i++;
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (skip('}'))
                    return m;
                do {
                    String key = (String) value();
                    skip(':');
                    m.put(key, value());
                } while (skip(','));
                skip('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (skip(']'))
                    return l;
                do
                    l.add(value());
                while (skip(','));
                skip(']');
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; )
                    if (c != '\\')
                        sb.append(c);
                    else if ((c = s.charAt(i++)) == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else
                        sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String word = s.substring(start, i);
            if (word.equals("null"))
                return null;
            if (word.equals("true") || word.equals("false"))
                return Boolean.valueOf(word);
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        /** Skips white space and, when the next character is c, that character too. */
        private boolean skip(char c)
        {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }
    }

    // ---------------------------------------------------------------------- data classes

    /** An ESWS error: answered with status 500 and ERROR_ID/ERROR_MSG. */
    private static final class Fail extends RuntimeException
    {
        final int id;

        Fail(int id, String message)
        {
            super(message);
            this.id = id;
        }
    }

    private static final class Reply
    {
        final int status;
        final String type;
        final byte[] bytes;
        String location;

        Reply(int status, String type, byte[] bytes)
        {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(Object v)
        {
            return new Reply(200, "application/json; charset=utf-8", EswsStubServer.json(v).getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String message)
        {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Customer
    {
        final String id;
        final Map<String, String> prefs = new LinkedHashMap<>();
        /** Saved searches by id, oldest first; favourites in their order; timetable shields, newest first. */
        final Map<Integer, Map<String, Object>> items = new LinkedHashMap<>();
        final List<Integer> favourites = new ArrayList<>();
        final List<Map<String, Object>> shields = new ArrayList<>();
        List<Object> passengers = new ArrayList<>();
        String mail, pwd, name, surname, phone = "", lastLogin = "", externalId, passengersTime = "";
        int type, lastItem;
        boolean loggedIn, rememberedCard;

        Customer(String id, String mail, String pwd, String name, String surname)
        {
            this.id = id;
            this.mail = mail;
            this.pwd = pwd;
            this.name = name;
            this.surname = surname;
        }
    }

    private static final class Basket
    {
        final String id;
        final List<Offer> offers = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        Customer customer;
        int state, paymentType, order, oneClickAction, threeDs;
        String deviceId = "", mail, passenger = "", phone = "", backUrl;
        LocalDateTime paymentTime;

        Basket(String id, Customer customer)
        {
            this.id = id;
            this.customer = customer;
        }

        int price()
        {
            int sum = 0;
            for (Offer f : offers)
                sum += f.price();
            return sum;
        }
    }

    /** A price offer in a basket: the parts there and back, bikes and dogs. */
    private static final class Offer
    {
        final String handle, combId;
        final List<Part> there = new ArrayList<>(), back = new ArrayList<>();
        String provider = "";
        Map<String, Object> conn, connBack;
        int bikes, dogs, bikeReservation;
        boolean changed;
        /** The parts there and back as added, kept when a part is removed. */
        List<Part> addedThere, addedBack;

        Offer(String handle, String combId)
        {
            this.handle = handle;
            this.combId = combId;
        }

        List<Part> all()
        {
            List<Part> all = new ArrayList<>(there);
            all.addAll(back);
            return all;
        }

        List<Part> parts(boolean isBack)
        {
            return isBack ? back : there;
        }

        Part partOf(boolean isBack, int connectionTrain)
        {
            for (Part part : parts(isBack))
                if (part.has(connectionTrain))
                    return part;
            throw new Fail(E_TRAIN_MISSING, "Vlak " + connectionTrain + " v nabídce není.");
        }

        /** Bikes: a fee a bike and train; dogs: a share of the fare a dog. */
        int extraPrice(boolean isBikes, int count)
        {
            int trains = 0;
            for (Part part : all())
                trains += part.trains.size();
            return isBikes ? count * BIKE_FEE * trains : count * Part.sum(all()) * DOG_PERCENT / 100;
        }

        int price()
        {
            return Part.sum(all()) + extraPrice(true, bikes) + extraPrice(false, dogs);
        }

        /** Rollback: the offer as it was added. */
        void reset()
        {
            if (addedThere != null) {
                there.clear();
                there.addAll(addedThere);
                back.clear();
                back.addAll(addedBack);
            }
            for (Part part : all()) {
                part.cls = part.classes().get(part.classes().size() - 1);
                part.activation = part.possibleActivation.isEmpty() ? 0 : part.possibleActivation.get(0);
                part.flags = 0;
                part.errinfo = "";
                for (Train t : part.trains)
                    t.clear();
            }
            bikes = dogs = 0;
            changed = false;
        }
    }

    /** A part of an offer: the trains of one carrier at one fare (second-class price), or a regional ticket. */
    private static final class Part
    {
        final int base;
        final String provider;
        final List<Train> trains = new ArrayList<>();
        final List<Integer> possibleActivation = new ArrayList<>();
        /** The CRWS offer's price lines, one a passenger (second class). */
        final List<Map<String, Object>> lines = new ArrayList<>();
        String cls = "2", errinfo = "", tariff = "", station = "", zones = "";
        int flags, activation, count = 1, validity, system;

        Part(int base, String provider, String fallbackProvider)
        {
            this.base = base;
            this.provider = provider.isEmpty() ? fallbackProvider : provider;
        }

        List<String> classes()
        {
            return validity > 0 ? list("2") : list("1", "2");
        }

        int price()
        {
            return price(base);
        }

        int price(int secondClass)
        {
            return "1".equals(cls) ? secondClass * FIRST_CLASS_PERCENT / 100 : secondClass;
        }

        /** Passengers the part was priced for (at least one). */
        int passengers()
        {
            int n = 1;
            for (Map<String, Object> line : lines)
                for (Object idx : arr(line.get("passengerIdx")))
                    n = Math.max(n, num(idx) + 1);
            return n;
        }

        boolean has(int connectionTrain)
        {
            for (Train t : trains)
                if (t.index == connectionTrain)
                    return true;
            return false;
        }

        Train train(int connectionTrain)
        {
            for (Train t : trains)
                if (t.index == connectionTrain)
                    return t;
            throw new Fail(E_TRAIN_MISSING, "Vlak " + connectionTrain + " v nabídce není.");
        }

        static int sum(List<Part> parts)
        {
            int sum = 0;
            for (Part part : parts)
                sum += part.price();
            return sum;
        }
    }

    /** One train of a part: index in the connection, the train's identity (for seats), coach and seats. */
    private static final class Train
    {
        final int index;
        final String key;
        /** The coach plan comes with pictures (vehicleBgSchema), else as rows of seats only (vehicleSchema). */
        final boolean pictured;
        String vehicle = "";
        List<Integer> places = new ArrayList<>();
        int reservationType = 1;

        Train(int index, String key, boolean pictured)
        {
            this.index = index;
            this.key = key;
            this.pictured = pictured;
        }

        void clear()
        {
            vehicle = "";
            places = new ArrayList<>();
            reservationType = 1;
        }
    }

    private static final class Ticket
    {
        final String id, code, provider;
        final int dbId;
        final Basket basket;
        final Customer customer;
        final List<Part> there = new ArrayList<>(), back = new ArrayList<>();
        Map<String, Object> conn, connBack;
        int status = PAYED, direction, extras, refundPrice;
        LocalDateTime validFrom, validTo, activatedAt, refundDate, issued;

        Ticket(String id, Basket basket, String provider)
        {
            this.id = id;
            this.basket = basket;
            this.customer = basket.customer;
            this.provider = provider;
            this.dbId = Integer.parseInt(id) - 100000;
            this.code = String.format("%010d", Math.floorMod((id + "|" + basket.id).hashCode() * 2654435761L, 10_000_000_000L));
        }

        /** Validity: the first sold train's departure to the last sold train's arrival (back included); a regional ticket from payment, once activated. */
        void startValidity(LocalDateTime paid)
        {
            issued = paid;
            Part first = there.isEmpty() ? null : there.get(0);
            if (first != null && first.validity > 0) {
                if (first.activation == 0) {
                    activatedAt = validFrom = paid;
                    validTo = paid.plusMinutes(first.validity);
                }
                return;
            }
            String from = there.isEmpty() ? legTime(connBack, back, true) : legTime(conn, there, true);
            String to = back.isEmpty() ? legTime(conn, there, false) : legTime(connBack, back, false);
            validFrom = from.isEmpty() ? paid : parseDate(from);
            validTo = to.isEmpty() ? paid.plusDays(1) : parseDate(to);
        }

        LocalDateTime end()
        {
            return validTo != null ? validTo : issued.plusDays(ACTIVATION_DAYS);
        }

        LocalDateTime refTime()
        {
            return validFrom != null ? validFrom : issued;
        }

        int price()
        {
            return Part.sum(there) + Part.sum(back) + extras;
        }
    }

    private static final class Refund
    {
        final String handle;
        final Ticket ticket;
        final int operation, amount;

        Refund(String handle, Ticket ticket, int operation, int amount)
        {
            this.handle = handle;
            this.ticket = ticket;
            this.operation = operation;
            this.amount = amount;
        }
    }
}
