// Stand-in for the app's backend (stubs/): a small HTTP server, on the JDK's com.sun.net.httpserver,
// that answers the actions the app posts to admin/phpService/AppServices.php. It reads its catalogue
// and starting state from data.json, keeps what the app writes (users, tokens, orders, bookings,
// coins, messages) in memory, and also serves the placeholder image, the privacy page and the
// payment pages (which never take a payment: orders stay unpaid unless a test calls setPagato).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The backend stand-in. Typical use: {@code s = new AppServices(new File("stubs/backend")); s.start();}
 * then point the app's urlService at {@code s.base() + "admin/phpService/AppServices.php"}, baseURL at
 * {@code s.base()} and baseURLimage at {@code s.base() + "admin/app_images/"}.
 */
public class AppServices {

    static final String API = "/admin/phpService/AppServices.php";
    private static final ZoneId ZONE = ZoneId.of("Europe/Rome");
    private static final String[] DISH_KEYS = {"IDResource", "Title", "Price", "IDService", "Ingredienti",
            "Summary", "ServiceName", "PriceFirstAdd", "FullPrice", "ServiceType", "PrezzoFisso", "Popolare",
            "NumVarAmmesse", "PrioritaDesc", "NumVarObbligo", "MinOrdinabile", "MaxOrdinabile", "UnitMisQta",
            "UnitMisPrezzo", "UnitMisMoltiplica", "UnitMisStep", "Content", "RichiedePesata"};
    private static final String[] ORDER_PARAMS = {"noteOrdine", "typeOrdine", "Platform", "ExtraData1",
            "ExtraData2", "ExtraData3", "richiediFattura", "ragioneSociale", "indirizzoFattura", "partitaIva",
            "pec", "codFisc", "codiceUnivoco"};

    /**
     * Everything the server knows: data.json as loaded, plus what the app has written since (in
     * utenti, ordini, prenotazioni, messaggi). A test may change it, e.g. the location's
     * ServizioAttivo or Moduli, before the app loads it; while requests may be running, do it
     * while holding this object's lock ({@code synchronized (backend) {...}}).
     */
    public final JSONObject data;

    private final byte[] placeholder;
    private final Map<String, String> tokens = new HashMap<>(); // token -> IDPerson
    private HttpServer server;
    private ExecutorService executor;

    public AppServices(File dir) throws IOException {
        try {
            data = new JSONObject(Files.readString(new File(dir, "data.json").toPath(), UTF_8));
        } catch (JSONException e) {
            throw new IOException("data.json: " + e.getMessage(), e);
        }
        placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
    }

    /** Binds 127.0.0.1 on a free port and returns the port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>/", the app's baseURL. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Marks an order paid, as the payment service would; only tests call this. */
    public synchronized void setPagato(String idOrdine) {
        JSONObject o = find(data.optJSONArray("ordini"), "IDOrdine", idOrdine);
        if (o == null) throw new IllegalArgumentException("no order " + idOrdine);
        try {
            o.put("Pagato", "1");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in by hand: java -cp <classes>:<android-all jar> backend.AppServices [dir] */
    public static void main(String[] args) throws Exception {
        AppServices s = new AppServices(new File(args.length > 0 ? args[0] : "stubs/backend"));
        s.start();
        System.out.println("urlService   = " + s.base() + API.substring(1));
        System.out.println("baseURL      = " + s.base());
        System.out.println("baseURLimage = " + s.base() + "admin/app_images/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Params p = new Params();
            p.parse(ex.getRequestURI().getRawQuery());
            p.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)); // the body wins, as in PHP's $_REQUEST
            if (path.equals(API)) {
                reply(ex, 200, "application/json; charset=utf-8", answer(p.of("action"), p).getBytes(UTF_8));
            } else if (path.equals("/privacy.html")) {
                reply(ex, 200, "text/html; charset=utf-8", privacyPage().getBytes(UTF_8));
            } else if (path.equals("/admin/formPayPal.php") || path.equals("/admin/stripesyf/public/index.php")) {
                String page = paymentPage(path.contains("PayPal") ? "PayPal" : "carta", p.of("IDOrdine"));
                reply(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            } else if (path.startsWith("/admin/app_images/") || path.endsWith(".png")) {
                reply(ex, 200, "image/png", placeholder);
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 200, "application/json; charset=utf-8", "[]".getBytes(UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's parameters, query string and urlencoded body merged; a missing one reads "". */
    private static final class Params {
        private final Map<String, String> values = new HashMap<>();

        void parse(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                values.put(URLDecoder.decode(k, UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }

        String of(String key) {
            return values.getOrDefault(key, "");
        }
    }

    // ---------------------------------------------------------------- actions

    private synchronized String answer(String action, Params p) throws JSONException {
        Object out = switch (action) {
            case "getLocation" -> getLocation(p);
            case "getAllLabel" -> getAllLabel();
            case "getDayOpen" -> data.getJSONArray("giorniApertura");
            case "registerUser" -> registerUser(p);
            case "loginUser" -> loginUser(p);
            case "recuperoPassword" -> arr(obj("status", userByEmail(p.of("email")) != null ? "OK" : "KO"));
            case "getUser" -> getUser(p);
            case "joinUserLocation" -> joinUserLocation(p);
            case "getStories" -> data.getJSONArray("stories");
            case "getTipiMenu" -> data.getJSONArray("tipiMenu");
            case "getTipiAlimenti" -> data.getJSONArray("sezioni");
            case "getResourceList" -> getResourceList(p.of("searchQuery"));
            case "getResource" -> getResource(p.of("IDResource"));
            case "getIngredienti" -> getIngredienti(p.of("IDResource"));
            case "getAllTempiConsegna" -> data.getJSONArray("tempiConsegna");
            case "getAllTipiPagamento" -> data.getJSONArray("tipiPagamento");
            case "getCoupon" -> getCoupon(p);
            case "checkGeofence" -> checkGeofence(p);
            case "newOrdine" -> newOrdine(p);
            case "getOrdiniUser" -> listOfUser("ordini", p);
            case "getNotificationList" -> listOfUser("messaggi", p);
            case "getSaleLocation" -> getSaleLocation();
            case "getGiorniPrenotabili" -> new JSONArray(giorniPrenotabili().values());
            case "getPersone" -> getPersone();
            case "checkDispTavoli" -> checkDispTavoli(p);
            case "insertPrenotazione" -> insertPrenotazione(p);
            case "getPrenotazioniTavolo" -> listOfUser("prenotazioni", p);
            case "deletePrenotazione" -> deletePrenotazione(p);
            case "getPremi" -> data.getJSONArray("premi");
            case "updateCoins" -> updateCoins(p);
            case "getTagsLocation" -> data.getJSONArray("tags");
            case "getLocationsMarketplace" -> getLocationsMarketplace(p);
            default -> new JSONArray();
        };
        return out.toString();
    }

    /** The location's settings; the marketplace's are the location's with its own values over them. */
    private JSONArray getLocation(Params p) throws JSONException {
        JSONObject loc = data.getJSONObject("location"), market = data.getJSONObject("marketplace");
        boolean mercato = market.optString("IDLocation").equals(p.of("IDLocation"));
        if (!mercato && !loc.optString("IDLocation").equals(p.of("IDLocation"))) return new JSONArray();
        JSONObject out = new JSONObject(loc.toString());
        if (mercato) for (String k : keys(market)) out.put(k, market.get(k));
        String privacy = loc.optString("UrlPrivacy");
        out.put("UrlPrivacy", privacy.startsWith("http") ? privacy : base() + privacy);
        out.put("TotStories", String.valueOf(data.getJSONArray("stories").length()));
        return arr(out);
    }

    /**
     * The marketplace's locations as rows, with their tags' names and their distance in km from
     * Lat/Lon; only those with one of the Tags ids (comma-separated) if any are given; sorted by
     * distance or shuffled as TypeOrder (distance, random) says, else as listed.
     */
    private JSONArray getLocationsMarketplace(Params p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (!data.getJSONObject("marketplace").optString("IDLocation").equals(p.of("IDMarketplace"))) return new JSONArray();
        List<String> scelti = List.of(p.of("Tags").split(","));
        JSONArray locali = data.getJSONArray("locali"), tags = data.getJSONArray("tags");
        for (int i = 0; i < locali.length(); i++) {
            JSONObject row = new JSONObject(locali.getJSONObject(i).toString());
            JSONArray ids = row.getJSONArray("IDTags");
            boolean tieni = p.of("Tags").isEmpty();
            StringBuilder nomi = new StringBuilder();
            for (int t = 0; t < ids.length(); t++) {
                tieni |= scelti.contains(ids.getString(t));
                nomi.append(t > 0 ? ", " : "").append(find(tags, "IDTag", ids.getString(t)).optString("Tag"));
            }
            row.put("Tags", nomi.toString());
            row.put("distance", p.of("Lat").isEmpty() || p.of("Lon").isEmpty() ? "" : String.format(Locale.ROOT, "%.3f",
                    metres(toDouble(p.of("Lat")), toDouble(p.of("Lon")), toDouble(row.optString("Lat")), toDouble(row.optString("Lon"))) / 1000));
            if (tieni) out.add(row);
        }
        if (p.of("TypeOrder").equals("distance")) out.sort(Comparator.comparingDouble(o -> toDouble(o.optString("distance"))));
        if (p.of("TypeOrder").equals("random")) Collections.shuffle(out);
        return new JSONArray(out);
    }

    private JSONArray getAllLabel() throws JSONException {
        JSONObject labels = data.getJSONObject("labels");
        JSONArray out = new JSONArray();
        for (String code : keys(labels)) out.put(obj("code", code, "value", labels.optString(code)));
        return out;
    }

    // ---- users

    private JSONArray registerUser(Params p) throws JSONException {
        String email = p.of("email").trim();
        String punto = p.of("IDPuntoConsegna");
        if (email.isEmpty() || p.of("pwd").trim().isEmpty()) return arr(obj("status", "KO", "message", "ERRFIELDVUOTI"));
        if (userByEmail(email) != null) return arr(obj("status", "KO", "message", "EMAILGIAREGISTRATA"));
        if (!punto.isEmpty() && puntoConsegna(punto) == null) return arr(obj("status", "KO", "message", "ERRPUNTOCONSEGNA"));
        JSONObject u = newUser(p.of("name"), p.of("surname"), email, p.of("phone"));
        u.put("Username", p.of("username"));
        u.put("Pwd", p.of("pwd").trim());
        u.put("Address", p.of("address"));
        u.put("IDPuntoConsegna", punto);
        u.put("IDLocation", p.of("IDLocation"));
        return arr(obj("status", "OK"));
    }

    private JSONArray loginUser(Params p) throws JSONException {
        JSONObject u;
        if (p.of("typeLogin").equals("FACEBOOK")) {
            String idExt = p.of("idExt"), email = p.of("Email").trim();
            if (idExt.isEmpty() && email.isEmpty()) return loginFailed();
            u = idExt.isEmpty() ? null : find(data.getJSONArray("utenti"), "IdExt", idExt);
            if (u == null) u = userByEmail(email);
            if (u == null) u = newUser(p.of("Nome"), p.of("Cognome"), email, "");
            if (!idExt.isEmpty()) u.put("IdExt", idExt);
            if (!p.of("Telefono").isEmpty()) u.put("Phone", p.of("Telefono"));
        } else {
            u = userByEmail(p.of("username"));
            if (u == null) u = find(data.getJSONArray("utenti"), "Username", p.of("username"));
            if (u == null || u.optString("Pwd").isEmpty() || !u.optString("Pwd").equals(p.of("pwd"))) return loginFailed();
            // a user registered at a location (or marketplace) logs in there
            if (!u.optString("IDLocation", p.of("IDLocation")).equals(p.of("IDLocation"))) return loginFailed();
        }
        String token;
        do {
            token = UUID.randomUUID().toString().replace("-", "");
        } while (tokens.containsKey(token));
        tokens.put(token, u.optString("IDPerson"));
        return arr(obj("status", "OK|" + token, "user", arr(userView(u))));
    }

    private JSONArray loginFailed() throws JSONException {
        return arr(obj("status", "KO", "message", "ERRORLOGINUSER", "user", arr(userView(new JSONObject()))));
    }

    private JSONObject userView(JSONObject u) throws JSONException {
        JSONObject punto = puntoConsegna(u.optString("IDPuntoConsegna"));
        return obj("Role", u.optString("Role"), "Name", u.optString("Name"), "Surname", u.optString("Surname"),
                "Phone", u.optString("Phone"), "Address", u.optString("Address"), "IDPerson", u.optString("IDPerson"),
                "IDPuntoConsegna", u.optString("IDPuntoConsegna"),
                "PuntoConsegna", punto == null ? "" : punto.optString("PuntoConsegna"), "IDLocali", u.optString("IDLocali"));
    }

    private JSONObject newUser(String name, String surname, String email, String phone) throws JSONException {
        JSONArray users = data.getJSONArray("utenti");
        JSONObject u = obj("IDPerson", nextId(users, "IDPerson", 0), "Email", email, "Username", "", "Pwd", "",
                "Name", name, "Surname", surname, "Phone", phone, "Address", "", "IDPuntoConsegna", "", "Role", "user",
                "IDLocali", "", "IdExt", "", "TotCoins", "0", "TotCredito", "0.00", "Locali", new JSONArray(),
                "PremiVinti", new JSONArray());
        users.put(u);
        return u;
    }

    private JSONArray getUser(Params p) throws JSONException {
        JSONObject u = userByToken(p.of("token"));
        return u == null ? new JSONArray() : arr(obj("TotCoins", u.optString("TotCoins"), "TotCredito", u.optString("TotCredito")));
    }

    private JSONArray joinUserLocation(Params p) throws JSONException {
        JSONObject u = userByToken(p.of("token"));
        if (u == null) return arr(obj("status", "KO"));
        String loc = data.getJSONObject("location").optString("IDLocation");
        if (!contains(u.getJSONArray("Locali"), loc)) u.getJSONArray("Locali").put(loc);
        return arr(obj("status", "OK"));
    }

    private JSONObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : find(data.optJSONArray("utenti"), "IDPerson", id);
    }

    private JSONObject userByEmail(String email) {
        JSONArray users = data.optJSONArray("utenti");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (!email.trim().isEmpty() && u.optString("Email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** The user's orders, messages or bookings (items with its IDPerson), newest first. */
    private JSONArray listOfUser(String list, Params p) {
        JSONArray out = new JSONArray();
        JSONObject u = userByToken(p.of("token"));
        if (u == null) return out;
        JSONArray all = data.optJSONArray(list);
        int skip = toInt(p.of("start"), 0), limit = toInt(p.of("limit"), 100);
        for (int i = all.length() - 1; i >= 0 && out.length() < limit; i--) {
            JSONObject o = all.optJSONObject(i);
            if (o.optString("IDPerson").equals(u.optString("IDPerson")) && skip-- <= 0) out.put(o);
        }
        return out;
    }

    // ---- menu

    private JSONArray getResourceList(String query) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ITALIAN);
        JSONArray out = new JSONArray(), sezioni = data.getJSONArray("sezioni"), dishes = data.getJSONArray("pietanze");
        for (int s = 0; s < sezioni.length(); s++) { // grouped by section, in menu order
            for (int i = 0; i < dishes.length(); i++) {
                JSONObject d = dishes.getJSONObject(i);
                String text = (d.optString("Title") + " " + d.optString("Ingredienti")).toLowerCase(Locale.ITALIAN);
                if (d.optString("IDService").equals(sezioni.getJSONObject(s).optString("IDService")) && text.contains(q)) {
                    out.put(dishView(d));
                }
            }
        }
        return out;
    }

    private JSONArray getResource(String id) throws JSONException {
        JSONObject d = find(data.getJSONArray("pietanze"), "IDResource", id);
        return d == null ? new JSONArray() : arr(dishView(d));
    }

    private JSONObject dishView(JSONObject d) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : DISH_KEYS) out.put(k, field(d, k));
        JSONObject sezione = find(data.getJSONArray("sezioni"), "IDService", d.optString("IDService"));
        out.put("ServiceName", sezione == null ? "" : sezione.optString("Name"));
        out.put("FullPrice", d.optString("FullPrice", d.optString("Price")));
        String img = d.optString("Immagine");
        out.put("Content", img.isEmpty() ? new JSONArray() : arr(obj("Type", "IMGCOVER", "Value", img)));
        return out;
    }

    /** A dish's own value for the key, else the one in pietanzaBase. */
    private String field(JSONObject d, String key) {
        return d.optString(key, data.optJSONObject("pietanzaBase").optString(key));
    }

    private JSONArray getIngredienti(String idResource) throws JSONException {
        JSONObject d = find(data.getJSONArray("pietanze"), "IDResource", idResource);
        List<JSONObject> out = new ArrayList<>();
        for (String role : new String[]{"Base", "Extra"}) {
            JSONArray ids = list(d, role);
            for (int i = 0; i < ids.length(); i++) {
                JSONObject ing = ingrediente(ids.getString(i));
                if (ing == null) continue;
                ing = new JSONObject(ing.toString());
                ing.put("Active", role.equals("Base") ? "1" : "0");
                out.add(ing);
            }
        }
        out.sort(Comparator.comparing(o -> o.optString("IDTipoIngrediente")));
        return new JSONArray(out);
    }

    private JSONObject ingrediente(String id) {
        return find(data.optJSONArray("ingredienti"), "IDIngrediente", id);
    }

    // ---- cart and orders

    private Object getCoupon(Params p) throws JSONException {
        JSONObject c = coupon(p.of("Codice"));
        if (userByToken(p.of("token")) == null || c == null) return obj("error", "NONVALIDO");
        return arr(c);
    }

    private JSONObject coupon(String code) {
        JSONArray all = data.optJSONArray("coupon");
        for (int i = 0; i < all.length(); i++) {
            if (!code.isBlank() && all.optJSONObject(i).optString("Codice").equalsIgnoreCase(code.trim())) return all.optJSONObject(i);
        }
        return null;
    }

    private JSONArray checkGeofence(Params p) throws JSONException {
        JSONArray out = new JSONArray(), zone = data.getJSONArray("zone");
        double lat = toDouble(p.of("Lat")), lon = toDouble(p.of("Lon"));
        if (p.of("Lat").isEmpty() || p.of("Lon").isEmpty()) return out;
        for (int i = 0; i < zone.length(); i++) {
            JSONObject z = zone.getJSONObject(i);
            if (metres(lat, lon, toDouble(z.optString("Lat")), toDouble(z.optString("Lon"))) <= toDouble(z.optString("Raggio"))) {
                out.put(obj("IDZona", z.optString("IDZona"), "NomeZona", z.optString("NomeZona"), "Extra", z.optString("Extra")));
            }
        }
        return out;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Prices the order from the catalogue (the client's TotaleOrdine is not trusted), stores it unpaid
     * and gives the user floor(total) coins.
     */
    private JSONArray newOrdine(Params p) throws JSONException {
        JSONObject loc = data.getJSONObject("location");
        if (!loc.optString("ServizioAttivo").equals("1")) return orderKO("SERVIZIOCHIUSO");
        JSONObject user = userByToken(p.of("token"));
        if (user == null && !p.of("token").isEmpty()) return orderKO("ACCEDIOENTRA"); // no token: a guest (kiosk, contactless)
        JSONObject pay = find(data.getJSONArray("tipiPagamento"), "IDTipoPagamento", p.of("IDTipoPagamento"));
        if (pay == null || !pay.optString("Abilitato").equals("1")) return orderKO("ERRORNOPAGAMENTO");
        JSONObject slot = find(data.getJSONArray("tempiConsegna"), "IDTempoConsegna", p.of("IDTempoConsegna"));
        if (slot == null && !p.of("IDTempoConsegna").isEmpty()) return orderKO("ORDINENONVALIDO");
        boolean delivery = pay.optString("Delivery", "1").equals("1");
        if (delivery && !pay.optString("IDTipoPagamento").equals("3") && p.of("Indirizzo").isBlank()) {
            return orderKO("ERRINDIRIZZODICONSEGNA");
        }

        JSONArray righe;
        try {
            righe = new JSONArray(p.of("Resources"));
        } catch (JSONException e) {
            return orderKO("ORDINENONVALIDO");
        }
        JSONArray lines = new JSONArray();
        double items = 0;
        for (int i = 0; i < righe.length(); i++) {
            JSONObject r = righe.optJSONObject(i);
            JSONObject line = r == null ? null : orderLine(r);
            if (line == null) return orderKO("ORDINENONVALIDO");
            items += toDouble(line.optString("Totale"));
            lines.put(line);
        }
        if (lines.length() == 0) return orderKO("ORDINENONVALIDO");

        double sconto = 0;
        JSONObject coupon = coupon(p.of("CodiceCoupon"));
        if (!p.of("CodiceCoupon").isEmpty()) {
            if (coupon == null || items < toDouble(coupon.optString("SogliaPrezzo"))) return orderKO("NONVALIDO");
            double v = toDouble(coupon.optString("Valore"));
            sconto = switch (coupon.optString("Tipo")) {
                case "PERC" -> items * v / 100;
                case "EURO" -> Math.min(v, items);
                default -> 0; // OMAG: a gift, no discount
            };
        }
        double spedizione = 0;
        if (delivery) {
            JSONObject zona = find(data.getJSONArray("zone"), "IDZona", p.of("Zona"));
            JSONObject punto = puntoConsegna(p.of("IDPuntoConsegna"));
            if (zona == null && hasModule("GEOFENCE")) return orderKO("POSIZIONENONGESTITA");
            if (zona != null) spedizione = toDouble(zona.optString("Extra"));
            else if (punto != null) spedizione = toDouble(punto.optString("PrezzoExtra"));
        }
        double credito = 0, netto = items - sconto;
        if (user != null && p.of("usaCredito").equals("1")) {
            credito = Math.min(toDouble(user.optString("TotCredito")), netto);
            user.put("TotCredito", money(toDouble(user.optString("TotCredito")) - credito));
        }
        double totale = netto - credito + toDouble(pay.optString("PrezzoExtra")) + spedizione;
        int coins = (int) Math.floor(totale + 1e-9);

        JSONArray ordini = data.getJSONArray("ordini");
        String id = nextId(ordini, "IDOrdine", 100);
        String now = LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        JSONObject order = obj("IDOrdine", id, "DataOraOrdineIT", now, "PrezzoTotale", money(totale), "Pagato", "0",
                "IDStato", "1", "PagatoStatus", "", "Coins", String.valueOf(coins),
                "IDTipoPagamento", pay.optString("IDTipoPagamento"), "TipoPagamento", pay.optString("Tipo"),
                "PrezzoExtra", pay.optString("PrezzoExtra"), "IDTempoConsegna", p.of("IDTempoConsegna"),
                "TempoConsegna", slot == null ? "" : slot.optString("Tempo"), "Indirizzo", p.of("Indirizzo"),
                "Resources", lines, "IDPerson", user == null ? "" : user.optString("IDPerson"),
                "IDLocation", loc.optString("IDLocation"), "CodiceCoupon", coupon == null ? "" : coupon.optString("Codice"),
                "Sconto", money(sconto), "CreditoUsato", money(credito), "Zona", p.of("Zona"),
                "IDPuntoConsegna", p.of("IDPuntoConsegna"), "SpeseConsegna", money(spedizione));
        for (String k : ORDER_PARAMS) order.put(k, p.of(k));
        ordini.put(order);

        if (user != null) {
            user.put("TotCoins", String.valueOf(toInt(user.optString("TotCoins"), 0) + coins));
            JSONArray messaggi = data.getJSONArray("messaggi");
            messaggi.put(obj("IDMessaggio", nextId(messaggi, "IDMessaggio", 0), "IDPerson", user.optString("IDPerson"),
                    "DataOraIT", now, "Title", "Ordine ricevuto",
                    "Description", "Abbiamo ricevuto il tuo ordine n. " + id + " di € " + money(totale) + "."));
        }
        return arr(obj("res", "OK", "data", id));
    }

    /**
     * One order line in getOrdiniUser's shape, plus its price in "Totale", computed as the app
     * does: (Price + PriceFirstAdd if extras + exclusive choice + extras unless PrezzoFisso) x Qta /
     * UnitMisMoltiplica. Null if the line names an unknown dish or ingredient, or breaks a limit.
     */
    private JSONObject orderLine(JSONObject r) throws JSONException {
        JSONObject d = find(data.getJSONArray("pietanze"), "IDResource", r.optString("IDResource"));
        int qta = r.optInt("Qta");
        if (d == null || qta < toInt(field(d, "MinOrdinabile"), 1) || qta > toInt(field(d, "MaxOrdinabile"), 0)) return null;
        JSONArray addons = list(r, "Addons");
        JSONArray out = new JSONArray();
        double extras = 0, esclusiva = 0;
        int nExtras = 0, nPriced = 0, nEsclusive = 0;
        for (int i = 0; i < addons.length(); i++) {
            String idIng = addons.getJSONObject(i).optString("IDIngrediente");
            boolean added = !addons.getJSONObject(i).optString("Piumeno").equals("0");
            JSONObject ing = ingrediente(idIng);
            if (ing == null || !contains(list(d, added ? "Extra" : "Base"), idIng)) return null;
            double prezzo = added ? toDouble(ing.optString("Prezzo")) : 0;
            if (added && ing.optString("Molteplicita").equals("S")) {
                nEsclusive++;
                esclusiva += prezzo;
            } else if (added) {
                nExtras++;
                extras += prezzo;
                if (prezzo > 0) nPriced++;
            }
            out.put(obj("IDIngrediente", idIng, "NomeIngrediente", ing.optString("Name"), "Prezzo", money(prezzo),
                    "Piumeno", added ? "1" : "0"));
        }
        if (nEsclusive > 1 || nPriced > toInt(field(d, "NumVarAmmesse"), 0)) return null;
        double unit = toDouble(d.optString("Price")) + esclusiva
                + (nExtras > 0 ? toDouble(field(d, "PriceFirstAdd")) : 0)
                + (field(d, "PrezzoFisso").equals("1") ? 0 : extras);
        double totale = unit * qta / Math.max(1, toInt(field(d, "UnitMisMoltiplica"), 1));
        return obj("IDResource", d.optString("IDResource"), "Quantita", String.valueOf(qta), "PrezzoUnit", d.optString("Price"),
                "Title", d.optString("Title"), "UnitMisQta", field(d, "UnitMisQta"), "UnitMisPrezzo", field(d, "UnitMisPrezzo"),
                "UnitMisMoltiplica", field(d, "UnitMisMoltiplica"), "RichiedePesata", field(d, "RichiedePesata"),
                "Ingredienti", d.optString("Ingredienti"), "Summary", d.optString("Summary"), "Addons", out,
                "Totale", money(totale));
    }

    private JSONArray orderKO(String message) throws JSONException {
        return arr(obj("res", "KO|" + message, "data", ""));
    }

    // ---- table booking

    private JSONArray getSaleLocation() throws JSONException {
        JSONArray out = new JSONArray(), sale = data.getJSONArray("sale");
        for (int i = 0; i < sale.length(); i++) out.put(obj("IDSala", sale.getJSONObject(i).optString("IDSala")));
        return out;
    }

    /** The bookable days, from tomorrow: dataValore ("2027-05-18") -> {giorno, dataValore}. */
    private Map<String, JSONObject> giorniPrenotabili() throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        LocalDate today = LocalDate.now(ZONE);
        for (int i = 1; i <= toInt(data.optString("giorniPrenotabili"), 0); i++) {
            LocalDate day = today.plusDays(i);
            StringBuilder giorno = new StringBuilder();
            for (String w : day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ITALIAN)).split(" ")) {
                giorno.append(giorno.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            out.put(day.toString(), obj("giorno", giorno.toString(), "dataValore", day.toString()));
        }
        return out;
    }

    private JSONArray getPersone() throws JSONException {
        JSONArray out = new JSONArray();
        for (int n = 1; n <= toInt(data.optString("personeMax"), 0); n++) out.put(obj("persona", String.valueOf(n)));
        return out;
    }

    /**
     * Without IDTempoConsegna: every booking slot of the day with its free tables seating at least
     * Posti; with it: only that slot.
     */
    private JSONArray checkDispTavoli(Params p) throws JSONException {
        JSONArray out = new JSONArray(), slots = data.getJSONArray("orariPrenotazione");
        JSONObject sala = find(data.getJSONArray("sale"), "IDSala", p.of("IDSala"));
        if (sala == null || !giorniPrenotabili().containsKey(p.of("Giorno"))) return out;
        for (int s = 0; s < slots.length(); s++) {
            JSONObject slot = slots.getJSONObject(s);
            String idSlot = slot.optString("IDTempoConsegna");
            if (!p.of("IDTempoConsegna").isEmpty() && !p.of("IDTempoConsegna").equals(idSlot)) continue;
            JSONArray liberi = new JSONArray(), tavoli = sala.getJSONArray("Tavoli");
            for (int t = 0; t < tavoli.length(); t++) { // tables come in data order, smallest first
                JSONObject tavolo = tavoli.getJSONObject(t);
                if (toInt(tavolo.optString("Posti"), 0) >= toInt(p.of("Posti"), 1)
                        && !occupato(p.of("IDSala"), tavolo.optString("IDTavolo"), p.of("Giorno"), idSlot)) {
                    liberi.put(obj("IDTavolo", tavolo.optString("IDTavolo")));
                }
            }
            out.put(obj("Tempo", slot.optString("Tempo"), "IDTempoConsegna", idSlot, "Tavoli", liberi));
        }
        return out;
    }

    private boolean occupato(String sala, String tavolo, String giorno, String slot) {
        JSONArray all = data.optJSONArray("prenotazioni");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.optJSONObject(i);
            if (b.optString("IDSala").equals(sala) && b.optString("IDTavolo").equals(tavolo)
                    && b.optString("DataPrenotazione").equals(giorno) && b.optString("IDTempoConsegna").equals(slot)
                    && !b.optString("StatoPrenotazione").equals("ANNULLATA")) return true;
        }
        return false;
    }

    private JSONArray insertPrenotazione(Params p) throws JSONException {
        JSONObject giorno = giorniPrenotabili().get(p.of("DataPrenotazione"));
        JSONObject sala = find(data.getJSONArray("sale"), "IDSala", p.of("IDSala"));
        JSONObject slot = find(data.getJSONArray("orariPrenotazione"), "IDTempoConsegna", p.of("IDTempoConsegna"));
        JSONObject tavolo = sala == null ? null : find(sala.getJSONArray("Tavoli"), "IDTavolo", p.of("IDTavolo"));
        int posti = toInt(p.of("PostiPrenotati"), 0);
        if (giorno == null || slot == null || tavolo == null || posti < 1 || posti > toInt(tavolo.optString("Posti"), 0)
                || p.of("NominativoUtente").isBlank()
                || occupato(p.of("IDSala"), p.of("IDTavolo"), p.of("DataPrenotazione"), p.of("IDTempoConsegna"))) {
            return arr(obj("res", "KO"));
        }
        // The app sends IDPerson (no token); a guest's booking is linked to a user with the same email.
        JSONObject user = find(data.getJSONArray("utenti"), "IDPerson", p.of("IDPerson"));
        if (user == null) user = userByEmail(p.of("EmailUtente"));
        JSONArray all = data.getJSONArray("prenotazioni");
        all.put(obj("IDPrenotazione", nextId(all, "IDPrenotazione", 0), "IDPerson", user == null ? "" : user.optString("IDPerson"),
                "IDSala", p.of("IDSala"), "IDTavolo", p.of("IDTavolo"), "DataPrenotazione", p.of("DataPrenotazione"),
                "DataPrenotazioneIT", giorno.optString("giorno"), "IDTempoConsegna", p.of("IDTempoConsegna"),
                "TempoConsegna", slot.optString("Tempo"), "PostiPrenotati", String.valueOf(posti),
                "NominativoUtente", p.of("NominativoUtente"), "TelefonoUtente", p.of("TelefonoUtente"),
                "EmailUtente", p.of("EmailUtente"), "Note", p.of("Note"), "StatoPrenotazione", "CONFERMATA"));
        return arr(obj("res", "OK"));
    }

    private JSONArray deletePrenotazione(Params p) throws JSONException {
        JSONObject u = userByToken(p.of("token"));
        JSONObject b = find(data.getJSONArray("prenotazioni"), "IDPrenotazione", p.of("IDPrenotazione"));
        if (u == null || b == null || !b.optString("IDPerson").equals(u.optString("IDPerson"))) return arr(obj("res", "KO"));
        b.put("StatoPrenotazione", "ANNULLATA"); // which also frees the table
        return arr(obj("res", "OK"));
    }

    // ---- prize wheel

    private JSONArray updateCoins(Params p) throws JSONException {
        JSONObject u = userByToken(p.of("token"));
        int coins = toInt(p.of("coins"), -1);
        String premio = p.of("idpremio");
        if (u == null) return arr(obj("status", "KO", "message", "ACCEDIOENTRA"));
        if (coins < 0 || (!premio.isEmpty() && find(data.getJSONArray("premi"), "IDPremio", premio) == null)) {
            return arr(obj("status", "KO", "message", "NONVALIDO"));
        }
        int have = toInt(u.optString("TotCoins"), 0);
        if (have < coins) return arr(obj("status", "KO", "message", "NOCOINSDESCR"));
        u.put("TotCoins", String.valueOf(have - coins));
        if (!premio.isEmpty()) {
            String now = LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
            u.getJSONArray("PremiVinti").put(obj("IDPremio", premio, "DataOraIT", now));
        }
        return arr(obj("status", "OK", "TotCoins", u.optString("TotCoins")));
    }

    // ---------------------------------------------------------------- pages

    private synchronized String privacyPage() {
        String name = data.optJSONObject("location").optString("Name");
        return page("Informativa sulla privacy", "<p>" + name + " usa i tuoi dati (nome, email, telefono e indirizzo) "
                + "solo per gestire ordini e prenotazioni. Non li cede a terzi. Puoi chiederne la cancellazione "
                + "in qualsiasi momento.</p>");
    }

    /** The payment page: it never takes a payment, it only tells the order's state. */
    private synchronized String paymentPage(String metodo, String idOrdine) {
        JSONObject o = find(data.optJSONArray("ordini"), "IDOrdine", idOrdine);
        if (o == null) return page("Pagamento", "<p>Ordine n. " + escape(idOrdine) + " non trovato.</p>");
        String stato = o.optString("Pagato").equals("1") ? "L'ordine risulta già pagato."
                : "Pagamento non effettuato: l'ordine risulta non pagato. Il pagamento con " + metodo
                + " non è disponibile qui.";
        return page("Pagamento", "<p>Ordine n. " + escape(idOrdine) + " del " + o.optString("DataOraOrdineIT")
                + ", totale € " + o.optString("PrezzoTotale") + ".</p><p>" + stato + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private boolean hasModule(String name) {
        return find(data.optJSONObject("location").optJSONArray("Moduli"), "Name", name) != null;
    }

    private JSONObject puntoConsegna(String id) {
        return find(data.optJSONObject("location").optJSONArray("PuntiConsegna"), "IDPuntoConsegna", id);
    }

    /** The first object in the array whose key holds value (never matches an empty value). */
    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && !value.isEmpty() && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    /** The object's array under key, or an empty one. */
    private static JSONArray list(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
        return false;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    /** One more than the largest id in the array, and more than floor. */
    private static String nextId(JSONArray array, String key, int floor) {
        int max = floor;
        for (int i = 0; i < array.length(); i++) max = Math.max(max, toInt(array.optJSONObject(i).optString(key), 0));
        return String.valueOf(max + 1);
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items) a.put(item);
        return a;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
