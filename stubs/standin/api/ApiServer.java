// Stand-in for the servers the app talks to and that can't be had here: its JSON API (v1 and v2,
// ServiceUrls.apiV1Url/apiV2Url), the image host (imageBaseUrl), Google's geocoder and static map
// (ServiceUrls.mapsApiUrl) and Twitter's OAuth and REST API (reached by twitter4j through its own
// configuration). One in-memory server on the JDK's com.sun.net.httpserver, fed by seed.json beside
// this file; users, tokens, addresses, favourites, orders, reviews, messages, poll answers, logs and
// tweets are stored and read back, prices, totals and delivery zones are computed.
// startAndPointApp() starts it once per class loader on a free loopback port and points the app's
// URL settings and twitter4j at it.
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public final class ApiServer {
    /** The time the server reads (schedules, dates); tests may fix it. */
    public static volatile Clock clock = Clock.systemUTC();
    private static ApiServer instance;

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter TWITTER_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;

    // Seed, indexed. Child maps get their parent's id ("countryId", "cityId", "restaurantId", ...).
    private final Map<String, Object> seed;
    private final Map<Long, Map<String, Object>> countries = new LinkedHashMap<>(), cities = new LinkedHashMap<>(),
            areas = new LinkedHashMap<>(), restaurants = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            groups = new LinkedHashMap<>(), options = new LinkedHashMap<>(), payments = new LinkedHashMap<>(),
            pollOptions = new LinkedHashMap<>();
    private final List<Map<String, Object>> streets = new ArrayList<>();
    private final Set<String> imageNames = new LinkedHashSet<>();

    // What the server stores; store() hands it to tests.
    private final Map<String, Object> store = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> users = table("users"), addresses = table("addresses"),
            orders = table("orders");
    private final Map<String, Long> tokens = (Map<String, Long>) put("tokens", new HashMap<String, Long>());
    private final Set<String> favorites = (Set<String>) put("favorites", new LinkedHashSet<String>());
    private final List<Map<String, Object>> reviews = list("reviews"), messages = list("messages"),
            logs = list("logs"), pollAnswers = list("pollAnswers"), recoveries = list("recoveries"),
            tweets = list("tweets");
    /** The campaign parameters of each install referrer that the app asked to have read (parseTracking). */
    private final List<Map<String, Object>> tracking = list("tracking");
    private final Map<String, byte[]> photos = (Map<String, byte[]>) put("photos", new HashMap<String, byte[]>());
    private final Map<String, Map<String, Object>> oauth = (Map<String, Map<String, Object>>) put("oauth", new HashMap<>());
    private long nextId = 1;

    /** Starts the server once for this class loader, and points ServiceUrls and twitter4j at it. */
    public static synchronized ApiServer startAndPointApp() {
        if (instance == null) {
            try (InputStream in = ApiServer.class.getResourceAsStream("/standin/api/seed.json")) {
                if (in == null) throw new IllegalStateException("seed /standin/api/seed.json is not on the class path");
                instance = new ApiServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance.pointApp();
        }
        return instance;
    }

    /** Everything stored so far, by table name ("orders", "reviews", "tweets", ...). */
    public Map<String, Object> store() {
        return store;
    }

    /** "http://127.0.0.1:port" */
    public String baseUrl() {
        return base;
    }

    private ApiServer(String seedText) throws IOException {
        seed = (Map<String, Object>) Json.parse(seedText);
        index();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        // Started from a daemon thread, so the dispatcher thread it makes is a daemon too.
        Thread starter = new Thread(http::start, "standin-api-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void pointApp() {
        try {
            Class<?> urls = Class.forName("com.renretix.services.ServiceUrls", true, ApiServer.class.getClassLoader());
            String oldImages = (String) urls.getField("imageBaseUrl").get(null);
            for (Field f : urls.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
                String v = (String) f.get(null);
                if (f.getName().equals("apiV1Url")) f.set(null, base + "/v1/");
                else if (f.getName().equals("apiV2Url")) f.set(null, base + "/v2/");
                else if (f.getName().equals("mapsApiUrl")) f.set(null, base + "/maps/api/");
                else if (v != null && v.startsWith(oldImages)) f.set(null, base + "/img/" + v.substring(oldImages.length()));
            }
        } catch (ClassNotFoundException e) {
            // Used without the app (scratch checks): only the Twitter settings apply.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String t = base + "/twitter/";
        System.setProperty("twitter4j.restBaseURL", t + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", t + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", t + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", t + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", t + "oauth/access_token");
        // Application-only (OAuth 2) token calls are pointed here too, but twitter() has no route
        // for them. Their Basic Authorization header leaves no oauth_token, so they get the 401
        // invalid-token answer, where Twitter would issue a bearer token.
        System.setProperty("twitter4j.oauth2.tokenURL", t + "oauth2/token");
        System.setProperty("twitter4j.oauth2.invalidateTokenURL", t + "oauth2/invalidate_token");
    }

    // ---------------------------------------------------------------- seed

    private void index() {
        // What appInit answers with (published versions, blocking, Amplitude), changeable like the rest of the store.
        put("app", seed.get("app"));
        for (Map<String, Object> p : maps(seed.get("paymentMethods"))) payments.put(id(p), p);
        for (Map<String, Object> c : maps(seed.get("countries"))) {
            countries.put(id(c), c);
            for (Map<String, Object> o : maps(c.get("pollOptions"))) pollOptions.put(id(o), o);
            for (Map<String, Object> city : maps(c.get("cities"))) {
                city.put("countryId", id(c));
                cities.put(id(city), city);
                for (Map<String, Object> a : maps(city.get("areas"))) {
                    a.put("cityId", id(city));
                    areas.put(id(a), a);
                }
                for (Map<String, Object> s : maps(city.get("streets"))) {
                    s.put("cityId", id(city));
                    s.put("fullName", s.get("prefix") == null ? s.get("name") : s.get("prefix") + " " + s.get("name"));
                    streets.add(s);
                }
            }
        }
        for (Object p : maps(seed.get("paymentMethods"))) imageNames.add(str(((Map<String, Object>) p).get("image")));
        long scheduleId = 1;
        for (Map<String, Object> r : maps(seed.get("restaurants"))) {
            restaurants.put(id(r), r);
            imageNames.add(str(r.get("logo")));
            List<Object> schedules = new ArrayList<>();
            for (Map<String, Object> s : maps(r.get("schedules")))
                for (Object day : (List<Object>) s.get("days"))
                    schedules.add(m("id", scheduleId++, "day", day, "from", s.get("from"), "to", s.get("to")));
            r.put("dailySchedules", schedules);
            long index = 0;
            for (Map<String, Object> section : maps(r.get("menu"))) {
                section.put("index", index++);
                imageNames.add(str(section.get("image")));
                long pIndex = 0;
                for (Map<String, Object> p : maps(section.get("products"))) {
                    p.put("restaurantId", id(r));
                    p.put("index", pIndex++);
                    products.put(id(p), p);
                    imageNames.add(str(p.get("image")));
                    for (Map<String, Object> g : maps(p.get("optionGroups"))) {
                        g.put("productId", id(p));
                        groups.put(id(g), g);
                        for (Map<String, Object> o : maps(g.get("options"))) {
                            o.put("groupId", id(g));
                            options.put(id(o), o);
                        }
                    }
                }
            }
        }
        for (Map<String, Object> u : maps(seed.get("users"))) {
            Map<String, Object> user = newUser(id(u), str(u.get("email")), str(u.get("password")), str(u.get("name")),
                    str(u.get("lastName")), id(u.get("country")), null);
            user.put("mobile", u.get("mobile"));
            user.put("identityCard", u.get("identityCard"));
            user.put("migrationId", u.get("migrationId"));
            for (Map<String, Object> a : maps(u.get("addresses"))) saveAddress(id(user), null, a);
            nextId = Math.max(nextId, id(u) + 1);
        }
        for (Map<String, Object> r : maps(seed.get("restaurants")))
            for (Map<String, Object> rv : maps(r.get("reviews"))) {
                Map<String, Object> u = userByEmail(str(rv.get("user")));
                reviews.add(m("restaurantId", id(r), "userId", u == null ? null : id(u), "rating", rv.get("rating"),
                        "description", rv.get("description"), "date", rv.get("date")));
            }
    }

    // ---------------------------------------------------------------- HTTP

    /** A request: method, path segments after the prefix, and query and JSON body parameters merged. */
    private static final class Req {
        String method;
        List<String> seg = new ArrayList<>();
        Map<String, Object> p = new LinkedHashMap<>();
        Map<String, String> oauth = new HashMap<>();
        String token;
        Long userId;

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }

        boolean is(String m) {
            return method.equals(m);
        }
    }

    /** An error answer: status and the code the app's error handling reads. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final Map<String, Object> body;

        ApiError(int status, String code, Map<String, Object> body) {
            super(code);
            this.status = status;
            this.body = body != null ? body
                    : m("code", code, "messages", List.of(code.toLowerCase(Locale.ROOT).replace('_', ' ')));
        }
    }

    private static ApiError err(int status, String code) {
        return new ApiError(status, code, null);
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req q = new Req();
            q.method = x.getRequestMethod();
            String path = x.getRequestURI().getRawPath();
            for (String s : path.split("/")) if (!s.isEmpty()) q.seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            form(x.getRequestURI().getRawQuery(), q.p);
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("json") && !body.isBlank()) {
                Object parsed;
                try {
                    parsed = Json.parse(body);
                } catch (IOException e) {
                    throw err(400, "INVALID_JSON");
                }
                if (parsed instanceof Map) q.p.putAll((Map<String, Object>) parsed);
            } else if (!body.isBlank()) form(body, q.p);
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.trim().startsWith("OAuth ")) {
                for (String kv : auth.trim().substring(6).split(",")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) q.oauth.put(kv.substring(0, eq).trim(),
                            URLDecoder.decode(kv.substring(eq + 1).trim().replace("\"", ""), StandardCharsets.UTF_8));
                }
            } else if (auth != null) q.token = auth.replace("Bearer", "").trim();
            String top = q.seg(0) == null ? "" : q.seg.remove(0);
            Object answer;
            synchronized (this) {
                switch (top) {
                    case "v1": case "v2": answer = api(q); break;
                    case "maps": answer = googleMaps(q); break;
                    case "img": answer = image(q); break;
                    case "twitter": answer = twitter(q); break;
                    default: throw err(404, "NOT_FOUND");
                }
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = out.length > 1 && out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "application/x-www-form-urlencoded";
            } else out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = e.status;
            out = Json.write(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = Json.write(m("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String raw, Map<String, Object> into) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- API routes

    private Object api(Req q) {
        String svc = String.valueOf(q.seg(0)), a = q.seg(1), b = q.seg(2);
        if (svc.equals("functions") && "appInit".equals(a)) return appInit(q);
        if (q.token == null || !tokens.containsKey(q.token)) throw err(403, "INVALID_TOKEN");
        q.userId = tokens.get(q.token) == 0 ? null : tokens.get(q.token);
        switch (svc) {
            case "functions":
                if ("getCoordinates".equals(a)) return getCoordinates(q);
                break;
            case "countries":
                if ("cities".equals(b)) return m("data", each(maps(country(id(a)).get("cities")), this::cityJson));
                if ("time".equals(b)) return m("time", ISO.format(now(countryOf(id(a)))));
                break;
            case "cities":
                if ("areas".equals(b)) return areasOf(city(id(a)), bool(q.p.get("withRestaurants")));
                break;
            case "restaurants":
                if (a == null) return search(q);
                Map<String, Object> r = restaurant(id(a));
                if (b == null) return m("restaurant", restaurantJson(r, null, q.userId));
                if (b.equals("menu")) return m("sections", each(maps(r.get("menu")), this::sectionJson));
                if (b.equals("reviews")) return reviewsOf(r, q);
                if (b.equals("discount")) return m("discount", userDiscount(r, q.userId));
                if (b.equals("deliveryZoneForPoint")) return zoneForPoint(r, point(q.p.get("lat"), q.p.get("lng")));
                break;
            case "products":
                if ("optionGroups".equals(b)) return m("data", each(maps(product(id(a)).get("optionGroups")), this::groupJson));
                break;
            case "users":
                return users(q, a, b);
            case "orders":
                if ("reviews".equals(b) && q.is("POST")) return comment(q, id(a));
                break;
            case "messages":
                if (blank(q.p.get("text"))) throw err(400, "MSG_INVALID_DATA");
                messages.add(m("userId", q.userId, "fromUserEmail", q.p.get("fromUserEmail"), "countryId", q.p.get("countryId"),
                        "text", q.p.get("text"), "extraInfo", q.p.get("extraInfo"), "badReview", q.p.get("badReview")));
                return m();
            case "exitPollOptions":
                return m("data", each(maps(country(id(q.p.get("countryId"))).get("pollOptions")),
                        o -> m("id", o.get("id"), "spanishText", o.get("spanishText"), "portugueseText", o.get("portugueseText"))));
            case "exitPollAnswers":
                Long option = q.p.get("selectedOption") == null ? null : id(q.p.get("selectedOption"));
                if (option == null || !pollOptions.containsKey(option)) throw err(400, "POLL_INVALID_OPTION");
                pollAnswers.add(m("userId", q.userId, "selectedOption", option, "date", ISO.format(LocalDateTime.now(clock))));
                return m();
            case "logs":
                if (blank(q.p.get("tags"))) throw err(400, "LOG_INVALID_DATA");
                logs.add(m("tags", q.p.get("tags"), "data", q.p.get("data")));
                return m("status", "OK");
            case "tracking":
                if ("parseTracking".equals(a)) return parseTracking(q.p);
                break;
            case "locations":
                if ("brPrefixes".equals(a)) return m("data", country("br").get("prefixes"));
                if ("brCeps".equals(a)) return brCeps(q.p);
                if ("brAddress".equals(a)) return brAddress(str(q.p.get("cep")));
                break;
            default:
        }
        throw err(404, "NOT_FOUND");
    }

    private Object appInit(Req q) {
        if (blank(q.p.get("app"))) throw err(400, "APP_INVALID_DATA");
        Map<String, Object> user = null;
        for (Map<String, Object> u : users.values()) if (u.get("hash").equals(q.p.get("hash"))) user = u;
        String token = newToken(user == null ? 0L : id(user));
        Map<String, Object> app = (Map<String, Object>) store.get("app");
        Map<String, Object> answer = m("LoginSystemResult", m("APIToken", "Bearer " + token, "APITokenType", "Bearer",
                "version", app.get("version"), "minimumVersion", app.get("minimumVersion"),
                "blockApplication", bool(app.get("blockApplication")), "blockByVersion", bool(app.get("blockByVersion")),
                "amplitude", bool(app.get("amplitude")), "amplitudeKey", app.get("amplitudeKey"),
                "countryEnabledSms", app.get("smsCountries"), "countryEnableExitPoll", app.get("exitPollCountries"),
                "lastOrderConfirmed", bool(app.get("lastOrderConfirmed")), "spanishMessage", "Hay una nueva versión disponible.",
                "portugueseMessage", "Há uma nova versão disponível."),
                "countries", each(countries.values(), this::countryJson));
        if (user != null) answer.put("LoginUserResult", userJson(user));
        return answer;
    }

    private Object users(Req q, String a, String b) {
        if (a == null && q.is("POST")) return register(q.p);
        if ("login".equals(a)) return login(q.p);
        if ("recoverPassword".equals(a)) {
            Map<String, Object> u = userByEmail(str(q.p.get("email")));
            if (u == null) throw err(400, "USR_NOT_EXISTS");
            recoveries.add(m("userId", id(u), "email", u.get("email"), "key", hex(8)));
            return m();
        }
        if (q.userId == null) throw err(401, "USR_NOT_LOGGED_IN");
        Map<String, Object> user = users.get(q.userId);
        if (a == null && q.is("PUT")) return updateUser(user, q.p);
        if (a == null) throw err(404, "NOT_FOUND");
        switch (a) {
            case "updatePassword":
                if (!String.valueOf(q.p.get("oldPassword")).equals(user.get("password"))) throw err(400, "USR_INCORRECT_PASSWORD");
                if (str(q.p.get("newPassword")).length() < 4) throw err(400, "USR_INVALID_PASSWORD");
                user.put("password", q.p.get("newPassword"));
                return m();
            case "updateEmail":
                if (!String.valueOf(q.p.get("password")).equals(user.get("password"))) throw err(400, "USR_INCORRECT_PASSWORD");
                String email = str(q.p.get("newEmail")).trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "USR_INVALID_EMAIL");
                if (userByEmail(email) != null) throw err(400, "USR_EXISTING_EMAIL");
                user.put("email", email);
                return m();
            case "updatePhoto":
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(str(q.p.get("image")));
                } catch (IllegalArgumentException e) {
                    throw err(400, "USR_INVALID_PHOTO");
                }
                String ext = str(q.p.get("fileExtension")).replaceAll("[^a-z]", "");
                if (image.length == 0 || ext.isEmpty()) throw err(400, "USR_INVALID_PHOTO");
                String name = "avatars/" + q.userId + "-" + (nextId++) + "." + ext;
                photos.put(name, image);
                user.put("avatar", name);
                return m("avatar", name);
            case "extraInfo":
                Long country = id(q.p.get("countryId"));
                int nOrders = 0, nAddresses = 0, nFavorites = 0;
                List<Object> own = new ArrayList<>();
                for (Map<String, Object> o : orders.values())
                    if (o.get("userId").equals(q.userId) && country.equals(o.get("countryId"))) nOrders++;
                for (Map<String, Object> ad : addresses.values())
                    if (ad.get("userId").equals(q.userId) && country.equals(ad.get("countryId"))) {
                        nAddresses++;
                        own.add(addressJson(ad));
                    }
                for (String f : favorites)
                    if (f.startsWith(q.userId + ":") && country.equals(countryOf(id(f.split(":")[1])).get("id"))) nFavorites++;
                return m("ordersCount", nOrders, "addressesCount", nAddresses, "favoritesCount", nFavorites, "addresses", own,
                        "emailModificationAvailable", user.get("password") != null);
            case "myAddresses":
                if (q.is("GET")) {
                    List<Object> list = new ArrayList<>();
                    Object country2 = q.p.get("countryId");
                    for (Map<String, Object> ad : addresses.values())
                        if (ad.get("userId").equals(q.userId) && (blank(country2) || id(country2).equals(ad.get("countryId"))))
                            list.add(addressJson(ad));
                    return m("data", list);
                }
                if (q.is("DELETE")) {
                    List<Long> deleted = new ArrayList<>();
                    String ids = b != null ? b : str(q.p.get("addresses"));
                    for (String s : ids.split(",")) {
                        if (s.isBlank()) continue;
                        Map<String, Object> ad = ownAddress(q.userId, id(s.trim()));
                        addresses.remove(id(ad));
                        deleted.add(id(ad));
                    }
                    if (deleted.isEmpty()) throw err(400, "ADR_INVALID_DATA");
                    return m("addresses", deleted);
                }
                return m("id", saveAddress(q.userId, b == null ? null : ownAddress(q.userId, id(b)), q.p));
            case "myFavorites":
                if (q.is("GET")) {
                    Long c = id(q.p.get("countryId"));
                    double[] pt = blank(q.p.get("latitude")) || blank(q.p.get("longitude")) ? null
                            : point(q.p.get("latitude"), q.p.get("longitude"));
                    List<Object> list = new ArrayList<>();
                    for (String f : favorites) {
                        String[] parts = f.split(":");
                        Map<String, Object> r = restaurants.get(Long.valueOf(parts[1]));
                        if (parts[0].equals(String.valueOf(q.userId)) && c.equals(countryOf(id(r)).get("id")))
                            list.add(restaurantJson(r, pt, q.userId));
                    }
                    return m("data", list);
                }
                Map<String, Object> r = restaurant(id(b != null ? b : q.p.get("restaurantId")));
                if (q.is("DELETE")) return m("result", favorites.remove(q.userId + ":" + id(r)));
                favorites.add(q.userId + ":" + id(r));
                return m("result", true);
            case "myOrders":
                if (q.is("POST")) return placeOrder(q.userId, q.p);
                if (b != null) {
                    Map<String, Object> o = orders.get(id(b));
                    if (o == null || !o.get("userId").equals(q.userId)) throw err(400, "ORD_NOT_EXISTS");
                    return m("order", orderJson(o));
                }
                return myOrders(q);
            default:
        }
        throw err(404, "NOT_FOUND");
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> newUser(long id, String email, String password, String name, String lastName,
                                        Long country, String fbtoken) {
        // migrationId: the account's id on the service's earlier platform; 0 for accounts made here.
        Map<String, Object> u = m("id", id, "email", email, "password", password, "name", name, "lastName", lastName,
                "country", country, "fbtoken", fbtoken, "hash", hex(16), "migrationId", 0, "avatar", null, "mobile", null,
                "identityCard", null, "nickname", null, "facebookAutoShare", false, "receivesNewsletter", true,
                "receivesSMS", false, "receivesReviewReminder", true);
        users.put(id, u);
        return u;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> j = m();
        for (String k : new String[]{"id", "migrationId", "email", "name", "lastName", "hash", "avatar", "mobile", "identityCard",
                "nickname", "facebookAutoShare", "receivesNewsletter", "receivesSMS", "receivesReviewReminder"})
            j.put(k, u.get(k));
        boolean ordered = false;
        for (Map<String, Object> o : orders.values()) ordered |= o.get("userId").equals(u.get("id"));
        j.put("isNew", !ordered);
        return j;
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : users.values())
            if (email != null && email.trim().equalsIgnoreCase(str(u.get("email")))) return u;
        return null;
    }

    private Object register(Map<String, Object> p) {
        String email = str(p.get("email")).trim(), password = str(p.get("password")), fb = str(p.get("fbtoken"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "USR_INVALID_EMAIL");
        if (userByEmail(email) != null) throw err(400, "USR_EXISTING_EMAIL");
        if (fb.isEmpty() && password.length() < 4) throw err(400, "USR_INVALID_PASSWORD");
        if (blank(p.get("name")) || blank(p.get("lastName"))) throw err(400, "USR_INVALID_DATA");
        Long country = p.get("country") == null ? null : id(country(id(p.get("country"))));
        Map<String, Object> u = newUser(nextId++, email, password.isEmpty() ? null : password, str(p.get("name")).trim(),
                str(p.get("lastName")).trim(), country, fb.isEmpty() ? null : fb);
        return m("id", u.get("id"), "hash", u.get("hash"), "access_token", newToken(id(u)), "avatar", null, "migrationId", u.get("migrationId"));
    }

    private Object login(Map<String, Object> p) {
        String fb = str(p.get("fbtoken")), email = str(p.get("userName"));
        Map<String, Object> u = null;
        if (!fb.isEmpty()) {
            for (Map<String, Object> c : users.values()) if (fb.equals(c.get("fbtoken"))) u = c;
            if (u == null && !email.isEmpty()) {
                u = userByEmail(email);
                if (u != null) u.put("fbtoken", fb);
            }
            // No account for this Facebook identity: the app goes on to register it.
            if (u == null) throw new ApiError(400, "USR_FACEBOOK_NO_MAIL",
                    m("code", "USR_FACEBOOK_NO_MAIL", "firstName", null, "lastName", null));
        } else {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "USR_INVALID_EMAIL");
            u = userByEmail(email);
            if (u != null && u.get("password") == null) throw err(401, "USR_FACEBOOK");
            if (u == null || !u.get("password").equals(p.get("password"))) throw err(401, "USR_INVALID_CREDENTIALS");
        }
        return m("access_token", newToken(id(u)), "LoginUserResult", userJson(u));
    }

    private Object updateUser(Map<String, Object> u, Map<String, Object> p) {
        Map<String, Object> country = u.get("country") == null ? null : countries.get(id(u.get("country")));
        checkContact(country, p.get("identityCard"), p.get("mobile"), false);
        for (String k : new String[]{"avatar", "facebookAutoShare", "identityCard", "lastName", "mobile", "name",
                "nickname", "receivesNewsletter", "receivesReviewReminder", "receivesSMS"})
            if (p.containsKey(k) && (p.get(k) != null || !k.matches("name|lastName"))) u.put(k, p.get(k));
        return m("id", u.get("id"), "hash", u.get("hash"), "avatar", u.get("avatar"));
    }

    /** Identity card (Uruguay's with its check digit) and mobile; the card is needed where the country says so. */
    private void checkContact(Map<String, Object> country, Object card, Object mobile, boolean cardNeeded) {
        if (!blank(card)) {
            String digits = str(card).replaceAll("[.\\-\\s]", "");
            boolean ok = digits.matches("[A-Za-z]?\\d{5,12}");
            if (ok && country != null && "uy".equals(country.get("shortName"))) {
                ok = digits.matches("\\d{7,8}");
                if (ok) {
                    String d = digits.length() == 7 ? "0" + digits : digits;
                    int sum = 0;
                    for (int i = 0; i < 7; i++) sum += (d.charAt(i) - '0') * ("2987634".charAt(i) - '0');
                    ok = (10 - sum % 10) % 10 == d.charAt(7) - '0';
                }
            }
            if (!ok) throw err(400, "USR_INVALID_IDENTITYCARD");
        } else if (cardNeeded) throw err(400, "USR_INVALID_IDENTITYCARD");
        if (!blank(mobile) && !str(mobile).replaceAll("[\\s\\-+()]", "").matches("\\d{8,15}")) throw err(400, "USR_INVALID_MOBILE");
    }

    private String newToken(long userId) {
        String t = hex(20);
        tokens.put(t, userId);
        return t;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- addresses

    private Map<String, Object> ownAddress(Long userId, Long id) {
        Map<String, Object> ad = addresses.get(id);
        if (ad == null || !ad.get("userId").equals(userId)) throw err(400, "ADR_NOT_EXISTS");
        return ad;
    }

    /** Adds or changes an address; coordinates missing (or 0,0) are found from street and number. */
    private long saveAddress(Long userId, Map<String, Object> old, Map<String, Object> p) {
        if (blank(p.get("street"))) throw err(400, "ADR_INVALID_DATA");
        Map<String, Object> area = p.get("area") == null ? null : areas.get(id(p.get("area")));
        if (p.get("area") != null && area == null) throw err(400, "ADR_INVALID_AREA");
        double lat = p.get("latitude") == null ? 0 : dbl(p.get("latitude")), lng = p.get("longitude") == null ? 0 : dbl(p.get("longitude"));
        Map<String, Object> city = area == null ? null : cities.get(id(area.get("cityId")));
        if (lat == 0 && lng == 0) {
            Map<String, Object> hit = geocodeText(p.get("street") + " " + str(p.get("doorNumber")), city);
            if (hit == null && area == null) throw err(400, "ADR_INVALID_DATA");
            // A street the seed doesn't hold, in a chosen area, is placed at the area's centre.
            lat = hit == null ? center(area)[0] : (Double) hit.get("lat");
            lng = hit == null ? center(area)[1] : (Double) hit.get("lng");
        }
        double[] pt = {lat, lng};
        if (area == null) area = nearestArea(pt);
        long id = old == null ? nextId++ : id(old);
        Map<String, Object> ad = m("id", id, "userId", userId, "countryId", cities.get(id(area.get("cityId"))).get("countryId"),
                "cityName", cities.get(id(area.get("cityId"))).get("name"), "area", id(area));
        for (String k : new String[]{"alias", "street", "doorNumber", "complement", "corner", "notes", "phone", "zipCode"})
            ad.put(k, p.get(k));
        ad.put("latitude", lat);
        ad.put("longitude", lng);
        addresses.put(id, ad);
        return id;
    }

    private Map<String, Object> addressJson(Map<String, Object> ad) {
        Map<String, Object> j = m();
        for (String k : new String[]{"id", "alias", "street", "doorNumber", "complement", "corner", "notes", "phone", "zipCode", "cityName"})
            j.put(k, ad.get(k));
        j.put("latitude", String.valueOf(ad.get("latitude")));
        j.put("longitude", String.valueOf(ad.get("longitude")));
        Map<String, Object> area = areas.get(id(ad.get("area")));
        j.put("area", m("id", area.get("id"), "name", area.get("name")));
        return j;
    }

    // ---------------------------------------------------------------- places

    private Map<String, Object> countryJson(Map<String, Object> c) {
        return m("id", c.get("id"), "name", c.get("name"), "shortName", c.get("shortName"), "currencySymbol", c.get("currencySymbol"),
                "currencyRate", dbl(c.get("currencyRate")), "identityCardBehaviour", c.get("identityCardBehaviour"), "url", c.get("url"));
    }

    private Map<String, Object> cityJson(Map<String, Object> c) {
        return m("id", c.get("id"), "name", c.get("name"), "addressName", c.get("name"), "state", c.get("state"));
    }

    private Object areasOf(Map<String, Object> city, boolean withRestaurants) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : maps(city.get("areas"))) {
            boolean served = false;
            for (Map<String, Object> r : restaurants.values())
                served |= r.get("cityId").equals(city.get("id")) && zoneAt(r, center(a)) != null;
            if (served || !withRestaurants) list.add(m("id", a.get("id"), "name", a.get("name")));
        }
        return m("data", list);
    }

    private Map<String, Object> country(Object idOrShortName) {
        for (Map<String, Object> c : countries.values())
            if (c.get("id").equals(idOrShortName) || c.get("shortName").equals(idOrShortName)) return c;
        throw err(400, "CTY_NOT_EXISTS");
    }

    private Map<String, Object> city(Long id) {
        if (!cities.containsKey(id)) throw err(400, "CTY_NOT_EXISTS");
        return cities.get(id);
    }

    /** The country of a country, city or restaurant id. */
    private Map<String, Object> countryOf(Long id) {
        if (countries.containsKey(id)) return countries.get(id);
        if (restaurants.containsKey(id)) id = id(restaurants.get(id).get("cityId"));
        return country(id(city(id).get("countryId")));
    }

    private ZonedDateTime now(Map<String, Object> country) {
        return ZonedDateTime.now(clock.withZone(ZoneId.of(str(country.get("timeZone")))));
    }

    // ---------------------------------------------------------------- restaurants

    private Map<String, Object> restaurant(Long id) {
        if (!restaurants.containsKey(id)) throw err(400, "RST_NOT_EXISTS");
        return restaurants.get(id);
    }

    private Map<String, Object> product(Long id) {
        if (!products.containsKey(id)) throw err(400, "PRD_NOT_EXISTS");
        return products.get(id);
    }

    private Object search(Req q) {
        Map<String, Object> country = country(id(q.p.get("country")));
        double[] pt = null;
        Map<String, Object> city = null;
        if (!blank(q.p.get("point"))) {
            String[] ll = str(q.p.get("point")).split(",");
            pt = point(ll[0], ll.length > 1 ? ll[1] : null);
        } else if (!blank(q.p.get("cep"))) {
            Map<String, Object> s = streetByZip(str(q.p.get("cep")));
            pt = along(s, 0.5);
        } else if (!blank(q.p.get("area"))) {
            Map<String, Object> area = areas.get(id(q.p.get("area")));
            if (area == null) throw err(400, "ARE_NOT_EXISTS");
            pt = center(area);
            city = cities.get(id(area.get("cityId")));
        } else throw err(400, "RST_INVALID_SEARCH");
        if (city == null) city = cities.get(id(nearestArea(pt).get("cityId")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : restaurants.values()) {
            if (!countryOf(id(r)).equals(country)) continue;
            boolean delivers = zoneAt(r, pt) != null && !"PICK_UP".equals(r.get("deliveryType"));
            boolean pickUp = !"DELIVERY".equals(r.get("deliveryType")) && r.get("cityId").equals(city.get("id"));
            if (delivers || pickUp) list.add(restaurantJson(r, pt, q.userId));
        }
        return m("data", list);
    }

    private Map<String, Object> restaurantJson(Map<String, Object> r, double[] pt, Long userId) {
        Map<String, Object> j = m();
        for (String k : new String[]{"id", "name", "description", "logo", "link", "phone", "topCategories", "deliveryType",
                "deliveryTime", "deliveryTimeMaxMinutes", "acceptsPreOrder", "discount"})
            j.put(k, r.get(k));
        j.put("latitude", dbl(r.get("latitude")));
        j.put("longitude", dbl(r.get("longitude")));
        j.put("allCategories", r.get("categories"));
        j.put("firstOrderDiscount", dbl(r.get("firstOrderDiscount")));
        j.put("maxShippingAmount", dbl(r.get("maxShippingAmount")));
        // The service's share of an order, in percent (the app tracks purchases with it).
        j.put("commission", r.get("commission") == null ? 0.0 : dbl(r.get("commission")));
        // Whether a cash payer must say what amount they pay with (for the change).
        j.put("mandatoryPaymentAmount", bool(r.get("mandatoryPaymentAmount")));
        j.put("paymentMethods", each((List<Object>) r.get("paymentMethods"), pid -> {
            Map<String, Object> pm = payments.get(id(pid));
            return m("id", pm.get("id"), "descriptionES", pm.get("descriptionES"), "descriptionPT", pm.get("descriptionPT"),
                    "image", pm.get("image"));
        }));
        j.put("schedules", each(maps(r.get("dailySchedules")), sc -> {
            return m("id", sc.get("id"), "day", sc.get("day"), "from", "1970-01-01T" + sc.get("from") + ":00Z",
                    "to", "1970-01-01T" + sc.get("to") + ":00Z");
        }));
        int count = 0, sum = 0;
        for (Map<String, Object> rv : reviews)
            if (rv.get("restaurantId").equals(r.get("id"))) {
                count++;
                sum += (int) id(rv.get("rating")).longValue();
            }
        // The app reads the average as a whole number of tenths of a star, 0 to 50 (4.5 stars: "45").
        j.put("rating", count == 0 ? "0" : String.valueOf(Math.round(sum * 10.0 / count)));
        j.put("validReviewsCount", count);
        Object[] open = openState(r);
        j.put("opened", open[0]);
        j.put("nextHour", open[1]);
        j.put("favoriteByUser", userId != null && favorites.contains(userId + ":" + r.get("id")));
        List<String> served = new ArrayList<>();
        for (Map<String, Object> a : areas.values()) if (zoneAt(r, center(a)) != null) served.add(str(a.get("id")));
        j.put("areas", String.join(",", served));
        Map<String, Object> zone = pt == null ? maps(r.get("zones")).get(0) : zoneAt(r, pt);
        j.put("delivers", pt != null && zone != null && !"PICK_UP".equals(r.get("deliveryType")));
        Map<String, Object> z = zone == null ? maps(r.get("zones")).get(0) : zone;
        j.put("shippingAmount", dbl(z.get("shippingAmount")));
        j.put("minDeliveryAmount", dbl(z.get("minDeliveryAmount")));
        j.put("shippingAmountIsPercentage", bool(z.get("percentage")));
        return j;
    }

    /** {opened, nextHour}: 1 open now; 2 closed, opens later today at nextHour; 3 closed for the day. */
    private Object[] openState(Map<String, Object> r) {
        ZonedDateTime now = now(countryOf(id(r)));
        long day = now.getDayOfWeek().getValue() % 7 + 1;
        LocalTime t = now.toLocalTime(), next = null;
        for (Map<String, Object> s : maps(r.get("dailySchedules"))) {
            if (id(s.get("day")) != day) continue;
            LocalTime from = LocalTime.parse(str(s.get("from"))), to = LocalTime.parse(str(s.get("to")));
            if (from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to))
                return new Object[]{1, null};
            if (from.isAfter(t) && (next == null || from.isBefore(next))) next = from;
        }
        return next == null ? new Object[]{3, null} : new Object[]{2, ISO.format(now.toLocalDate().atTime(next))};
    }

    private Map<String, Object> sectionJson(Map<String, Object> s) {
        return m("id", s.get("id"), "name", s.get("name"), "image", s.get("image"), "index", s.get("index"),
                "products", each(maps(s.get("products")), p -> {
                    // Menu products carry their option groups with the preset choice only (the first
                    // option of a single-choice group); products/<id>/optionGroups gives them all.
                    List<Object> presets = new ArrayList<>();
                    for (Map<String, Object> g : maps(p.get("optionGroups"))) {
                        List<Map<String, Object>> opts = maps(g.get("options"));
                        presets.add(m("id", g.get("id"), "name", g.get("name"), "quantity", g.get("quantity"), "options",
                                id(g.get("quantity")) == 1 && !opts.isEmpty() ? List.of(optionJson(opts.get(0))) : List.of()));
                    }
                    return m("id", p.get("id"), "name", p.get("name"), "description", p.get("description"),
                            "price", dbl(p.get("price")), "image", p.get("image"), "applyDiscount", bool(p.get("applyDiscount")),
                            "index", p.get("index"), "rating", p.get("rating") == null ? 0 : p.get("rating"), "optionGroups", presets);
                }));
    }

    private Map<String, Object> groupJson(Map<String, Object> g) {
        return m("id", g.get("id"), "name", g.get("name"), "quantity", g.get("quantity"),
                "options", each(maps(g.get("options")), this::optionJson));
    }

    private Map<String, Object> optionJson(Map<String, Object> o) {
        return m("id", o.get("id"), "name", o.get("name"), "description", o.get("description"),
                "amount", dbl(o.get("amount")), "modifiesPrice", bool(o.get("modifiesPrice")));
    }

    private Object reviewsOf(Map<String, Object> r, Req q) {
        int offset = q.p.get("offset") == null ? 0 : (int) (long) id(q.p.get("offset"));
        int max = q.p.get("max") == null ? 20 : (int) (long) id(q.p.get("max"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> rv : reviews) if (rv.get("restaurantId").equals(r.get("id"))) mine.add(0, rv);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(mine.size(), offset + max); i++) {
            Map<String, Object> rv = mine.get(i), u = rv.get("userId") == null ? null : users.get(id(rv.get("userId")));
            int ordersOf = 0, reviewsOf = 0;
            for (Map<String, Object> o : orders.values()) if (u != null && o.get("userId").equals(u.get("id"))) ordersOf++;
            for (Map<String, Object> x : reviews) if (u != null && u.get("id").equals(x.get("userId"))) reviewsOf++;
            page.add(m("rating", rv.get("rating"), "description", rv.get("description"), "registeredDate", rv.get("date"),
                    "userName", u == null ? null : u.get("name"), "userAvatar", u == null ? null : u.get("avatar"),
                    "reviewCount", reviewsOf, "orderCount", ordersOf));
        }
        return m("data", page);
    }

    /** Percentage a user gets at a restaurant: its first-order discount until the user has ordered. */
    private long userDiscount(Map<String, Object> r, Long userId) {
        boolean ordered = false;
        for (Map<String, Object> o : orders.values()) ordered |= o.get("userId").equals(userId);
        long first = Math.round(dbl(r.get("firstOrderDiscount")));
        return userId != null && !ordered && first > 0 ? first : id(r.get("discount"));
    }

    private Object zoneForPoint(Map<String, Object> r, double[] pt) {
        Map<String, Object> z = zoneAt(r, pt);
        if (z == null || "PICK_UP".equals(r.get("deliveryType")))
            return m("result", m("delivers", false, "shippingAmount", 0.0, "minDeliveryAmount", 0.0, "shippingAmountIsPercentage", false));
        return m("result", m("id", z.get("id"), "delivers", true, "shippingAmount", dbl(z.get("shippingAmount")),
                "minDeliveryAmount", dbl(z.get("minDeliveryAmount")), "shippingAmountIsPercentage", bool(z.get("percentage"))));
    }

    /** The first of the restaurant's delivery zones (polygon, or centre and radius) holding the point. */
    private Map<String, Object> zoneAt(Map<String, Object> r, double[] pt) {
        for (Map<String, Object> z : maps(r.get("zones"))) {
            if (z.get("polygon") != null ? inPolygon(pt, (List<Object>) z.get("polygon"))
                    : km(pt, pair(z.get("center"))) <= dbl(z.get("radiusKm"))) return z;
        }
        return null;
    }

    // ---------------------------------------------------------------- orders

    private Object placeOrder(Long userId, Map<String, Object> p) {
        if (!(p.get("order") instanceof Map)) throw err(400, "ORDER_INVALID_DATA");
        Map<String, Object> o = (Map<String, Object>) p.get("order");
        Map<String, Object> contact = p.get("user") instanceof Map ? (Map<String, Object>) p.get("user") : m();
        if (o.get("restaurant") == null || !restaurants.containsKey(id(o.get("restaurant")))) throw err(400, "ORDER_INVALID_DATA");
        Map<String, Object> r = restaurants.get(id(o.get("restaurant"))), user = users.get(userId), country = countryOf(id(r));
        // Contact data given with the order is kept on the user.
        Object card = blank(contact.get("identityCard")) ? user.get("identityCard") : contact.get("identityCard");
        checkContact(country, card, contact.get("mobile"), "MANDATORY".equals(country.get("identityCardBehaviour")));
        user.put("identityCard", card);
        if (!blank(contact.get("mobile"))) user.put("mobile", contact.get("mobile"));
        user.put("receivesSMS", bool(contact.get("receivesSMS")));

        Object[] open = openState(r);
        String when = blank(o.get("deliveryDate")) ? null : str(o.get("deliveryDate"));
        if (when != null) {
            LocalDateTime at;
            try {
                at = LocalDateTime.parse(when, ISO);
            } catch (RuntimeException e) {
                throw err(400, "ORD_INVALID_DELIVERY_DATE");
            }
            if (!open[0].equals(1) && !bool(r.get("acceptsPreOrder"))) throw err(400, "RST_NO_PREORDER");
            boolean inSchedule = false;
            for (Map<String, Object> s : maps(r.get("dailySchedules")))
                inSchedule |= id(s.get("day")) == at.getDayOfWeek().getValue() % 7 + 1
                        && !at.toLocalTime().isBefore(LocalTime.parse(str(s.get("from"))))
                        && !at.toLocalTime().isAfter(LocalTime.parse(str(s.get("to"))));
            if (!inSchedule) throw err(400, "ORD_INVALID_DELIVERY_DATE");
        } else if (!open[0].equals(1)) throw err(400, "RST_CLOSED");

        Map<String, Object> payment = o.get("paymentMethod") == null ? null : payments.get(id(o.get("paymentMethod")));
        if (payment == null || !((List<Object>) r.get("paymentMethods")).contains(payment.get("id"))) throw err(400, "ORDER_INVALID_DATA");
        boolean pickup = bool(o.get("pickup"));
        if (pickup ? "DELIVERY".equals(r.get("deliveryType")) : "PICK_UP".equals(r.get("deliveryType")))
            throw err(400, "ORDER_INVALID_DATA");
        Map<String, Object> address = null, zone = null;
        if (!pickup) {
            if (o.get("address") == null) throw err(400, "ORDER_INVALID_DATA");
            address = ownAddress(userId, id(o.get("address")));
            zone = zoneAt(r, new double[]{dbl(address.get("latitude")), dbl(address.get("longitude"))});
            if (zone == null) throw err(400, "ORDER_INVALID_DATA");
        }

        // Lines priced from the menu: the highest chosen price-setting option replaces the base
        // price, other options add to it, then the discount on discounted products, times quantity.
        long discount = Math.min(o.get("discount") == null ? 0 : id(o.get("discount")), userDiscount(r, userId));
        List<Map<String, Object>> lines = new ArrayList<>();
        double total = 0, noDiscount = 0;
        for (Map<String, Object> d : maps(o.get("details"))) {
            Map<String, Object> prod = d.get("product") == null ? null : products.get(id(d.get("product")));
            long qty = d.get("quantity") == null ? 0 : id(d.get("quantity"));
            if (prod == null || !prod.get("restaurantId").equals(r.get("id")) || qty < 1) throw err(400, "ORDER_INVALID_DATA");
            double extras = 0, setPrice = 0;
            List<Object> chosenGroups = new ArrayList<>();
            for (Map<String, Object> g : maps(d.get("optionGroups"))) {
                Map<String, Object> group = g.get("productOptionGroup") == null ? null : groups.get(id(g.get("productOptionGroup")));
                if (group == null || !group.get("productId").equals(prod.get("id"))) throw err(400, "ORDER_INVALID_DATA");
                List<Map<String, Object>> chosen = maps(g.get("options"));
                if (id(group.get("quantity")) > 0 && chosen.size() > id(group.get("quantity"))) throw err(400, "ORDER_INVALID_DATA");
                List<Object> chosenOptions = new ArrayList<>();
                for (Map<String, Object> c : chosen) {
                    Map<String, Object> opt = c.get("productOption") == null ? null : options.get(id(c.get("productOption")));
                    if (opt == null || !opt.get("groupId").equals(group.get("id"))) throw err(400, "ORDER_INVALID_DATA");
                    if (bool(opt.get("modifiesPrice"))) setPrice = Math.max(setPrice, dbl(opt.get("amount")));
                    else extras += dbl(opt.get("amount"));
                    chosenOptions.add(m("productOption", opt.get("id"), "amount", dbl(opt.get("amount")),
                            "modifiesPrice", bool(opt.get("modifiesPrice"))));
                }
                chosenGroups.add(m("quantity", group.get("quantity"), "productOptionGroup", group.get("id"), "options", chosenOptions));
            }
            double unit = (setPrice > 0 ? setPrice : dbl(prod.get("price"))) + extras, full = unit;
            if (bool(prod.get("applyDiscount")) && discount > 0) unit -= unit * discount / 100.0;
            lines.add(m("product", prod.get("id"), "quantity", qty, "unitPrice", round(unit), "subtotal", round(unit * qty),
                    "notes", d.get("notes"), "optionGroups", chosenGroups));
            total += unit * qty;
            noDiscount += full * qty;
        }
        if (lines.isEmpty()) throw err(400, "ORDER_INVALID_DATA");
        double shipping = 0;
        if (!pickup) {
            // The minimum is reached by the menu prices before the discount, as the cart counts it.
            if (noDiscount < dbl(zone.get("minDeliveryAmount"))) throw err(400, "ORDER_INVALID_DATA");
            shipping = bool(zone.get("percentage")) ? total * dbl(zone.get("shippingAmount")) / 100.0 : dbl(zone.get("shippingAmount"));
            if (dbl(r.get("maxShippingAmount")) > 0 && total >= dbl(r.get("maxShippingAmount"))) shipping = 0;
        }
        double due = total + shipping;
        double paid = bool(payment.get("cash")) && o.get("paymentAmount") != null && dbl(o.get("paymentAmount")) > due
                ? dbl(o.get("paymentAmount")) : due;
        boolean first = true;
        for (Map<String, Object> x : orders.values()) first &= !x.get("userId").equals(userId);
        long id = nextId++;
        orders.put(id, m("id", id, "userId", userId, "restaurantId", r.get("id"), "countryId", country.get("id"),
                "registeredDate", ISO.format(now(country)), "pickup", pickup, "address", address == null ? null : address.get("id"),
                "zone", zone == null ? null : zone.get("id"), "paymentMethod", payment.get("id"), "discount", discount,
                "amountNoDiscount", round(noDiscount), "totalAmount", round(total), "shippingAmount", round(shipping),
                "paymentAmount", round(paid), "notes", o.get("notes"), "paymentNotes", o.get("paymentNotes"),
                "deliveryDate", when, "repeatedOrderId", o.get("repeatedOrderId"), "details", lines, "review", null));
        return m("order", id, "first", first);
    }

    private Object myOrders(Req q) {
        Long country = blank(q.p.get("countryId")) ? null : id(q.p.get("countryId"));
        int offset = q.p.get("offset") == null ? 0 : (int) (long) id(q.p.get("offset"));
        int max = q.p.get("max") == null ? 15 : (int) (long) id(q.p.get("max"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders.values())
            if (o.get("userId").equals(q.userId) && (country == null || country.equals(o.get("countryId")))) mine.add(0, o);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(mine.size(), offset + max); i++) {
            Map<String, Object> o = mine.get(i), r = restaurants.get(id(o.get("restaurantId")));
            Map<String, Object> review = (Map<String, Object>) o.get("review");
            Object[] open = openState(r);
            page.add(m("id", o.get("id"), "registeredDate", o.get("registeredDate"), "restaurantId", r.get("id"),
                    "restaurantName", r.get("name"), "restaurant", restaurantJson(r, null, q.userId),
                    "details", each(maps(o.get("details")), dd -> {
                        // A line can be ordered again while its product is still on the menu.
                        Map<String, Object> p = products.get(id(dd.get("product")));
                        return m("quantity", dd.get("quantity"), "productName", p == null ? null : p.get("name"),
                                "repeatable", p != null);
                    }),
                    "opened", open[0], "nextHour", open[1], "restaurantDiscount", r.get("discount"),
                    "acceptsReview", review == null, "reviewRating", review == null ? 0 : review.get("rating"),
                    "reviewMessage", review == null ? null : review.get("description"),
                    "reviewDate", review == null ? null : review.get("date")));
        }
        return m("data", page);
    }

    private Map<String, Object> orderJson(Map<String, Object> o) {
        return m("id", o.get("id"), "totalAmount", o.get("totalAmount"), "shippingAmount", o.get("shippingAmount"),
                "paymentAmount", o.get("paymentAmount"), "pickup", o.get("pickup"),
                "restaurant", restaurantJson(restaurants.get(id(o.get("restaurantId"))), null, id(o.get("userId"))),
                "details", each(maps(o.get("details")), dd -> {
                    Map<String, Object> p = products.get(id(dd.get("product")));
                    return m("product", m("id", p.get("id"), "name", p.get("name"), "description", p.get("description"),
                            "price", dbl(p.get("price")), "image", p.get("image"), "applyDiscount", bool(p.get("applyDiscount"))),
                            "quantity", dd.get("quantity"), "unitPrice", dd.get("unitPrice"), "subtotal", dd.get("subtotal"),
                            "optionGroups", dd.get("optionGroups"));
                }));
    }

    private Object comment(Req q, Long orderId) {
        if (q.userId == null) throw err(401, "USR_NOT_LOGGED_IN");
        Map<String, Object> o = orders.get(orderId);
        long rating = q.p.get("rating") == null ? 0 : id(q.p.get("rating"));
        if (o == null || !o.get("userId").equals(q.userId) || o.get("review") != null || rating < 1 || rating > 5)
            throw err(400, "RVW_CANT_REVIEW");
        Map<String, Object> rv = m("orderId", orderId, "restaurantId", o.get("restaurantId"), "userId", q.userId,
                "rating", rating, "description", q.p.get("description"),
                "date", ISO.format(now(countryOf(id(o.get("restaurantId"))))));
        reviews.add(rv);
        o.put("review", rv);
        return m();
    }

    private Object parseTracking(Map<String, Object> p) {
        tracking.add(new LinkedHashMap<>(p));
        return m("app", p.get("app"), "campaignSource", p.get("utm_source"), "campaignCategory", p.get("utm_medium"),
                "campaignName", p.get("utm_campaign"), "keyword", p.get("utm_term"), "adGroup", p.get("utm_content"),
                "gclid", p.get("gclid"), "device", p.get("device"));
    }

    // ---------------------------------------------------------------- Brazil, coordinates, geocoder

    private Map<String, Object> streetByZip(String cep) {
        String digits = cep.replaceAll("\\D", "");
        if (digits.length() != 8) throw err(400, "CEP_NOT_EXISTS");
        for (Map<String, Object> s : streets) if (digits.equals(s.get("zip"))) return s;
        throw err(404, "CEP_NOT_FOUND");
    }

    private Object brAddress(String cep) {
        Map<String, Object> s = streetByZip(cep), city = cities.get(id(s.get("cityId")));
        return m("prefix", s.get("prefix"), "street", s.get("name"), "fullStreet", s.get("fullName"),
                "area", areas.get(id(s.get("area"))).get("name"), "city", city.get("name"), "state", city.get("state"));
    }

    private Object brCeps(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        String number = str(p.get("number")).replaceAll("\\D", "");
        for (Map<String, Object> s : streets) {
            Map<String, Object> city = cities.get(id(s.get("cityId")));
            if (s.get("prefix") == null || !norm(str(p.get("city"))).equals(norm(str(city.get("name"))))) continue;
            if (!blank(p.get("state")) && !norm(str(p.get("state"))).equals(norm(str(city.get("state"))))) continue;
            if (!blank(p.get("prefix")) && !norm(str(p.get("prefix"))).equals(norm(str(s.get("prefix"))))) continue;
            if (blank(p.get("street")) || !norm(str(s.get("name"))).contains(norm(str(p.get("street"))))) continue;
            List<Object> range = (List<Object>) s.get("numbers");
            if (!number.isEmpty() && (Long.parseLong(number) < id(range.get(0)) || Long.parseLong(number) > id(range.get(1)))) continue;
            list.add(m("cep", s.get("zip"), "prefix", s.get("prefix"), "street", s.get("name"),
                    "area", areas.get(id(s.get("area"))).get("name"), "city", city.get("name"), "state", city.get("state"),
                    "country", countries.get(id(city.get("countryId"))).get("name")));
        }
        return m("data", list);
    }

    private Object getCoordinates(Req q) {
        Map<String, Object> city = city(id(q.p.get("cityId")));
        boolean plain = List.of("uy", "co").contains(country(id(city.get("countryId"))).get("shortName"));
        List<Object> list = new ArrayList<>();
        String number = str(q.p.get("number")).replaceAll("\\D", "");
        for (Map<String, Object> s : matchStreets(norm(str(q.p.get("street"))), city, true)) {
            Long n = number.isEmpty() ? null : Long.valueOf(number);
            double[] pt = at(s, n);
            String num = n == null ? "" : String.valueOf(n);
            list.add(m("id", streets.indexOf(s) + 1, "street", plain ? s.get("fullName")
                            : s.get("fullName") + (num.isEmpty() ? "" : " " + num) + ", " + s.get("zip") + " " + city.get("name"),
                    "doorNumber", num, "latitude", String.valueOf(pt[0]), "longitude", String.valueOf(pt[1]),
                    "zipCode", s.get("zip"), "cityName", city.get("name"),
                    "area", m("id", s.get("area"), "name", areas.get(id(s.get("area"))).get("name"))));
        }
        return m("addresses", list);
    }

    /** Streets of a city (or any city) whose name is in the text; with partial, also those whose name holds it. */
    private List<Map<String, Object>> matchStreets(String text, Map<String, Object> city, boolean partial) {
        List<Map<String, Object>> hits = new ArrayList<>();
        if (text.isBlank()) return hits;
        for (Map<String, Object> s : streets) {
            if (city != null && !s.get("cityId").equals(city.get("id"))) continue;
            String full = norm(str(s.get("fullName"))), name = norm(str(s.get("name")));
            if (contains(text, full) || contains(text, name) || partial && full.contains(text)) hits.add(s);
        }
        hits.sort(Comparator.comparingInt(s -> -str(s.get("fullName")).length()));
        return hits;
    }

    private static boolean contains(String text, String word) {
        return (" " + text + " ").contains(" " + word + " ");
    }

    /** Point on a street for a door number (its middle without one), between its ends. */
    private double[] at(Map<String, Object> s, Long number) {
        List<Object> range = (List<Object>) s.get("numbers");
        long lo = id(range.get(0)), hi = id(range.get(1));
        return along(s, number == null ? 0.5 : Math.max(0, Math.min(1, (number - lo) / (double) Math.max(1, hi - lo))));
    }

    private double[] along(Map<String, Object> s, double t) {
        double[] a = pair(s.get("from")), b = pair(s.get("to"));
        return new double[]{round6(a[0] + t * (b[0] - a[0])), round6(a[1] + t * (b[1] - a[1]))};
    }

    /** Forward look-up of free text ("street number, city, ..."): the best street and its point. */
    private Map<String, Object> geocodeText(String raw, Map<String, Object> city) {
        String text = norm(raw.replace('+', ' ').replace(',', ' '));
        if (city == null)
            for (Map<String, Object> c : cities.values())
                if (contains(text, norm(str(c.get("name")))) && (city == null || str(c.get("name")).length() > str(city.get("name")).length()))
                    city = c;
        List<Map<String, Object>> hits = matchStreets(text, city, false);
        if (hits.isEmpty()) return null;
        Map<String, Object> s = hits.get(0);
        String rest = (" " + text + " ").replace(" " + norm(str(s.get("fullName"))) + " ", " ").replace(" " + norm(str(s.get("name"))) + " ", " ");
        List<Object> range = (List<Object>) s.get("numbers");
        Long number = null;
        for (String tok : rest.trim().split("\\s+")) {
            if (!tok.matches("\\d{1,5}")) continue;
            long n = Long.parseLong(tok);
            if (n >= id(range.get(0)) && n <= id(range.get(1))) {
                number = n;
                break;
            }
        }
        double[] pt = at(s, number);
        return m("street", s, "number", number, "lat", pt[0], "lng", pt[1]);
    }

    private Object googleMaps(Req q) {
        // Without this service's JSON API routes the map calls; no API key is read or checked
        // here, whereas Google's Geocoding and Static Maps APIs refuse a request that carries no
        // valid key.
        String what = String.join("/", q.seg);
        if (what.equals("api/geocode/json")) {
            List<Object> results = new ArrayList<>();
            if (!blank(q.p.get("latlng"))) {
                String[] ll = str(q.p.get("latlng")).split(",");
                double[] pt = point(ll[0], ll.length > 1 ? ll[1] : null);
                Map<String, Object> best = null;
                // Reverse look-up gives at most one result: the seeded street segment nearest the
                // point within 0.5 km, with a door number interpolated along it (numbers 100 to
                // 300 and bestT 0.25 give round(100 + 0.25 * 200) = 150). Google instead returns
                // several results of different types, such as address, route, neighbourhood and
                // locality, for one point, and does not limit itself to 0.5 km.
                double bestKm = 0.5, bestT = 0;
                for (Map<String, Object> s : streets) {
                    double[] a = pair(s.get("from")), b = pair(s.get("to"));
                    double k = Math.cos(Math.toRadians(pt[0]));
                    double dx = (b[1] - a[1]) * k, dy = b[0] - a[0];
                    double t = Math.max(0, Math.min(1, (((pt[1] - a[1]) * k) * dx + (pt[0] - a[0]) * dy) / (dx * dx + dy * dy)));
                    double d = km(pt, along(s, t));
                    if (d <= bestKm) {
                        best = s;
                        bestKm = d;
                        bestT = t;
                    }
                }
                if (best != null) {
                    List<Object> range = (List<Object>) best.get("numbers");
                    long n = Math.round(id(range.get(0)) + bestT * (id(range.get(1)) - id(range.get(0))));
                    results.add(geocodeItem(best, n, along(best, bestT)));
                }
            } else if (!blank(q.p.get("address"))) {
                // Forward look-up finds only streets named in the seed, ignoring accents and
                // punctuation. Text that names no seeded street gives ZERO_RESULTS, where Google
                // would still resolve a city, region or place named in it.
                Map<String, Object> hit = geocodeText(str(q.p.get("address")), null);
                if (hit != null) results.add(geocodeItem((Map<String, Object>) hit.get("street"), (Long) hit.get("number"),
                        new double[]{(Double) hit.get("lat"), (Double) hit.get("lng")}));
            } else return m("results", List.of(), "status", "INVALID_REQUEST");
            return m("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        if (what.equals("api/staticmap")) {
            // The app styles water in one colour and reads the centre pixel: water comes from the seed.
            String[] ll = str(q.p.get("center")).split(",");
            double[] pt = point(ll[0], ll.length > 1 ? ll[1] : null);
            boolean water = false;
            for (Object poly : (List<Object>) seed.get("water")) water |= inPolygon(pt, (List<Object>) poly);
            String[] size = str(q.p.get("size")).split("x");
            // Each side is capped at 640, as Google caps its standard size. A size that is missing
            // or not of the form WxH gives a 1x1 image here, where Google refuses the request
            // because size is required.
            int w = size.length == 2 ? Math.min(640, Integer.parseInt(size[0])) : 1, h = size.length == 2 ? Math.min(640, Integer.parseInt(size[1])) : 1;
            return png(w, h, water ? 0xFFBBB3FF : 0xFFF2EFE9);
        }
        throw err(404, "NOT_FOUND");
    }

    private Map<String, Object> geocodeItem(Map<String, Object> s, Long number, double[] pt) {
        Map<String, Object> city = cities.get(id(s.get("cityId"))), country = countries.get(id(city.get("countryId")));
        List<Object> parts = new ArrayList<>();
        if (number != null) parts.add(component(String.valueOf(number), "street_number"));
        parts.add(component(str(s.get("fullName")), "route"));
        parts.add(component(str(areas.get(id(s.get("area"))).get("name")), "neighborhood", "political"));
        parts.add(component(str(city.get("name")), "locality", "political"));
        parts.add(component(str(city.get("state")), "administrative_area_level_1", "political"));
        Map<String, Object> c = component(str(country.get("name")), "country", "political");
        c.put("short_name", str(country.get("shortName")).toUpperCase(Locale.ROOT));
        parts.add(c);
        parts.add(component(str(s.get("zip")), "postal_code"));
        double d = 0.001;
        return m("address_components", parts,
                "formatted_address", s.get("fullName") + (number == null ? "" : " " + number) + ", " + city.get("name") + ", " + country.get("name"),
                "geometry", m("location", m("lat", pt[0], "lng", pt[1]),
                        "location_type", number == null ? "GEOMETRIC_CENTER" : "RANGE_INTERPOLATED",
                        "viewport", m("northeast", m("lat", pt[0] + d, "lng", pt[1] + d), "southwest", m("lat", pt[0] - d, "lng", pt[1] - d))),
                "types", List.of(number == null ? "route" : "street_address"));
    }

    private static Map<String, Object> component(String name, String... types) {
        return m("long_name", name, "short_name", name, "types", List.of(types));
    }

    // ---------------------------------------------------------------- images

    private Object image(Req q) {
        String path = String.join("/", q.seg);
        if (photos.containsKey(path)) return photos.get(path);
        String name = q.seg.isEmpty() ? "" : q.seg.get(q.seg.size() - 1);
        if (!imageNames.contains(name)) throw err(404, "NOT_FOUND");
        return png(64, 64, 0xFF000000 | (name.hashCode() & 0x7F7F7F) | 0x404040);
    }

    private static byte[] png(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- Twitter

    /** OAuth 1.0a token dance (request token, authorisation page, access token) and the REST calls used. */
    private Object twitter(Req q) {
        String what = String.join("/", q.seg);
        Map<String, Object> account = (Map<String, Object>) seed.get("twitterAccount");
        switch (what) {
            case "oauth/request_token": {
                // Only the presence of a consumer key is checked. The OAuth signature, nonce and
                // timestamp are never verified, whereas Twitter rejects a request-token call whose
                // signature does not match the consumer's secret.
                if (blank(q.oauth.get("oauth_consumer_key"))) throw err(401, "TWITTER_NO_CONSUMER");
                String token = hex(12), secret = hex(16);
                oauth.put(token, m("kind", "request", "secret", secret, "callback", oauthParam(q, "oauth_callback").isEmpty() ? "oob" : oauthParam(q, "oauth_callback")));
                return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
            }
            // Only the authenticate page is served. The oauth/authorize address that pointApp
            // gives twitter4j, which Twitter also serves, matches no case here. It falls through
            // to the access-token check below and is answered 401.
            case "oauth/authenticate": {
                String token = str(q.p.get("oauth_token"));
                Map<String, Object> rt = oauth.get(token);
                if (rt == null || !"request".equals(rt.get("kind"))) return "<html><body><p>Invalid request token.</p></body></html>";
                // The verifier is issued as soon as the page is fetched, with no sign-in or
                // consent step, and fetching the page again replaces it. At Twitter a verifier
                // exists only after the account holder approves the app.
                String verifier = hex(8), callback = str(rt.get("callback"));
                rt.put("verifier", verifier);
                String sep = callback.contains("?") ? "&amp;" : "?";
                String allow = callback.equals("oob") ? null : callback + sep + "oauth_token=" + token + "&amp;oauth_verifier=" + verifier;
                return "<html><head><title>Authorize app</title></head><body><h1>Authorize this app to use your account @"
                        + account.get("screenName") + "?</h1>"
                        + (allow == null ? "<p>PIN: " + verifier + "</p>" : "<a id=\"allow\" href=\"" + allow + "\">Authorize app</a> "
                        + "<a id=\"deny\" href=\"" + callback + sep + "denied=" + token + "\">Cancel</a>") + "</body></html>";
            }
            case "oauth/access_token": {
                Map<String, Object> rt = oauth.get(q.oauth.get("oauth_token"));
                if (rt == null || rt.get("verifier") == null || !rt.get("verifier").equals(oauthParam(q, "oauth_verifier")))
                    throw err(401, "TWITTER_INVALID_VERIFIER");
                oauth.remove(q.oauth.get("oauth_token"));
                // Every access token belongs to the one seeded account, whichever consumer asked
                // for it. Twitter issues the token for whichever account approved the request.
                String token = account.get("id") + "-" + hex(12), secret = hex(16);
                oauth.put(token, m("kind", "access", "secret", secret));
                return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + account.get("id")
                        + "&screen_name=" + account.get("screenName");
            }
            default:
        }
        // REST calls are accepted on the access token alone; the stored token secret is never used
        // to check the request's signature, as Twitter does.
        Map<String, Object> at = oauth.get(q.oauth.get("oauth_token"));
        if (at == null || !"access".equals(at.get("kind"))) throw err(401, "TWITTER_INVALID_TOKEN");
        if (what.equals("1.1/users/show.json")) {
            // Only the seeded account can be looked up, by user_id or screen_name. Any other user
            // gets 404 with this server's own error body ({"code", "messages"}) rather than
            // Twitter's {"errors":[{"code":...,"message":...}]} form, which twitter4j reads for
            // its error codes.
            if (!str(q.p.get("user_id")).equals(str(account.get("id")))
                    && !str(q.p.get("screen_name")).equals(account.get("screenName"))) throw err(404, "TWITTER_NO_USER");
            return twitterUser(account);
        }
        if (what.equals("1.1/statuses/update.json") && q.is("POST")) {
            String text = str(q.p.get("status"));
            // Length is the raw count of code points, up to 280. Twitter weighs text instead: each
            // link counts as 23 and many scripts, CJK among them, count double. So 150 CJK
            // characters pass here (150 ≤ 280) but weigh 300 at Twitter and are refused there.
            if (text.isBlank() || text.codePointCount(0, text.length()) > 280) throw err(403, "TWITTER_STATUS_LENGTH");
            // Only an exact repeat of the last tweet stored here is refused as a duplicate.
            // Twitter compares a new status against the account's recent tweets, not just the
            // latest one.
            if (!tweets.isEmpty() && text.equals(tweets.get(tweets.size() - 1).get("text"))) throw err(403, "TWITTER_DUPLICATE");
            long id = 1_000_000L + nextId++;
            Map<String, Object> status = m("id", id, "id_str", String.valueOf(id), "text", text,
                    "created_at", TWITTER_DATE.format(ZonedDateTime.now(clock.withZone(ZoneOffset.UTC))),
                    "source", "web", "truncated", false, "favorited", false, "retweeted", false);
            tweets.add(status);
            Map<String, Object> answer = new LinkedHashMap<>(status);
            answer.put("user", twitterUser(account));
            return answer;
        }
        throw err(404, "NOT_FOUND");
    }

    /** An OAuth parameter, from the Authorization header or the request's own parameters. */
    private static String oauthParam(Req q, String name) {
        return q.oauth.containsKey(name) ? q.oauth.get(name) : str(q.p.get(name));
    }

    private Map<String, Object> twitterUser(Map<String, Object> account) {
        // The creation date and the follower and friend counts are fixed values here.
        // statuses_count is the number of tweets this server has stored since it started, not the
        // account's real total.
        return m("id", account.get("id"), "id_str", str(account.get("id")), "name", account.get("name"),
                "screen_name", account.get("screenName"), "created_at", "Mon Jan 01 00:00:00 +0000 2024",
                "statuses_count", tweets.size(), "followers_count", 0, "friends_count", 0, "protected", false, "verified", false);
    }

    // ---------------------------------------------------------------- small helpers

    private Map<Long, Map<String, Object>> table(String name) {
        return (Map<Long, Map<String, Object>>) put(name, new LinkedHashMap<Long, Map<String, Object>>());
    }

    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) put(name, new ArrayList<Map<String, Object>>());
    }

    private Object put(String name, Object table) {
        store.put(name, table);
        return table;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static List<Map<String, Object>> maps(Object list) {
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    private static <T> List<Object> each(Iterable<T> items, java.util.function.Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T o : items) out.add(f.apply(o));
        return out;
    }

    private static Long id(Object o) {
        if (o instanceof Map) o = ((Map<?, ?>) o).get("id");
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.valueOf(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw err(400, "INVALID_ID");
        }
    }

    private static double dbl(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw err(400, "INVALID_NUMBER");
        }
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(String.valueOf(o));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static boolean blank(Object o) {
        return o == null || String.valueOf(o).isBlank() || "null".equals(String.valueOf(o));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /** Lower case, accents and punctuation dropped, single spaces. */
    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static double[] point(Object lat, Object lng) {
        if (blank(lat) || blank(lng)) throw err(400, "INVALID_POINT");
        return new double[]{dbl(lat), dbl(lng)};
    }

    private static double[] pair(Object list) {
        List<Object> l = (List<Object>) list;
        return new double[]{dbl(l.get(0)), dbl(l.get(1))};
    }

    private static double[] center(Map<String, Object> area) {
        return pair(area.get("center"));
    }

    private Map<String, Object> nearestArea(double[] pt) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : areas.values()) if (best == null || km(pt, center(a)) < km(pt, center(best))) best = a;
        return best;
    }

    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static boolean inPolygon(double[] pt, List<Object> polygon) {
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double[] a = pair(polygon.get(i)), b = pair(polygon.get(j));
            if ((a[1] > pt[1]) != (b[1] > pt[1]) && pt[0] < (b[0] - a[0]) * (pt[1] - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }
}
