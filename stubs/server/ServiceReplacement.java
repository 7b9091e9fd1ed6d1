// Stands in for the service's API server (Model.Base.Url + "api/*.php", form posts answered with
// JSON) and for the MiFi router's captive portal (connect.portal.example, status-portal.example,
// portal.example, reached through the JVM's http.proxyHost/http.proxyPort pointed at this server).
// Neither can be had here. All state (users, sessions, balances, withdrawals, payout accounts,
// wallet numbers, OTP codes, locations, the portal log-in) is kept in memory; every answer is
// computed from that state and the request. Announcements come from announcements.txt beside it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServiceReplacement {

    /** Version answered by api/cek_update.php; "1.0" equals the app's manifest versionName. */
    public volatile String latestVersion = "1.0";

    private static final long SIGNUP_PROFIT_SHARE = 150000;

    private static final class User {
        String id, username, nama, email, tlp, nik, gender, password, kode;
        long balance, profitShare;
        String bank = "", norek = "", atasnama = "", gopay = "", ovo = "", latitude = "", longitude = "", otp = "";
        boolean hasPayout() { return !bank.isEmpty() && !norek.isEmpty(); }
    }

    private static final class Withdrawal {
        String id, userId, metode;
        long amount, totalAfter;
        LocalDate date;
    }

    private final Map<String, User> users = new LinkedHashMap<>();     // user_id -> user
    private final Map<String, String> sessions = new HashMap<>();      // token -> user_id
    private final List<Withdrawal> withdrawals = new ArrayList<>();    // oldest first
    private final List<String[]> announcements = loadAnnouncements();  // {lang, title, desc}
    private final SecureRandom random = new SecureRandom();
    private String portalCode;                                         // MiFi code logged in, or null
    private int nextUserId = 1, nextDanaId = 1;
    private HttpServer server;
    private ExecutorService pool;

    /** Starts a replacement on 127.0.0.1 at a free port. */
    public static ServiceReplacement start() {
        ServiceReplacement s = new ServiceReplacement();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "service-replacement");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value for Model.Base.Url: "http://127.0.0.1:PORT/". */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public void setLatestVersion(String version) { latestVersion = version; }

    // ---- accessors for tests ----

    /** Creates a user directly and returns its user_id. */
    public synchronized String addUser(String username, String nama, String email, String tlp, String nik,
                                       String gender, String password, long balance, long profitShare) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.username = username; u.nama = nama; u.email = email; u.tlp = tlp; u.nik = nik;
        u.gender = gender; u.password = password; u.balance = balance; u.profitShare = profitShare;
        u.kode = newKode();
        users.put(u.id, u);
        return u.id;
    }

    /** Opens a session for the user, as a log-in would, and returns its token. */
    public synchronized String openSession(String userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        String token = newToken();
        sessions.put(token, userId);
        return token;
    }

    /** Everything the server holds on the user with that username, or null. */
    public synchronized Map<String, String> user(String username) {
        for (User u : users.values()) {
            if (!u.username.equals(username)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("user_id", u.id); m.put("username", u.username); m.put("nama", u.nama);
            m.put("email", u.email); m.put("tlp", u.tlp); m.put("nik", u.nik); m.put("gender", u.gender);
            m.put("password", u.password); m.put("kode_hotspot", u.kode);
            m.put("balance", String.valueOf(u.balance)); m.put("profit_share", String.valueOf(u.profitShare));
            m.put("bank", u.bank); m.put("norek", u.norek); m.put("atasnama", u.atasnama);
            m.put("gopay_number", u.gopay); m.put("ovo_number", u.ovo);
            m.put("latitude", u.latitude); m.put("longitude", u.longitude); m.put("otp", u.otp);
            m.put("withdrawals", String.valueOf(withdrawals.stream().filter(w -> w.userId.equals(u.id)).count()));
            return m;
        }
        return null;
    }

    public synchronized long balance(String userId) { return users.get(userId).balance; }

    public synchronized boolean portalLoggedIn() { return portalCode != null; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, String> p = params(ex);
            if (host.endsWith("portal.example")) portal(ex, path, p);
            else api(ex, path, p);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) decodeForm(body, p);
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) ex.getResponseBody().write(b);
    }

    // ---- the captive portal ----

    private void portal(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        String body;
        synchronized (this) {
            switch (path) {
                case "/status.php":
                    send(ex, 200, "text/plain; charset=utf-8", portalCode != null ? "Connected" : "Not Connected");
                    return;
                case "/":
                case "/index.html":
                    body = portalPage(null);
                    break;
                case "/login":
                    String error = null;
                    if (post) {
                        User u = byKode(p.getOrDefault("kode", ""));
                        if (u != null) portalCode = u.kode;
                        else error = "Kode MiFi tidak dikenal / Unknown MiFi code";
                    }
                    body = portalPage(error);
                    break;
                case "/logout":
                    if (post) portalCode = null;
                    body = portalPage(null);
                    break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", "Not Found");
                    return;
            }
        }
        send(ex, 200, "text/html; charset=utf-8", body);
    }

    private String portalPage(String error) {
        boolean in = portalCode != null;
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Freenternet MiFi</title></head><body>\n"
                + "<h1>Freenternet MiFi</h1>\n"
                + "<p class=\"status\">" + (in ? "Connected" : "Not Connected") + "</p>\n"
                + (error != null ? "<p class=\"error\">" + html(error) + "</p>\n" : "")
                + "<form method=\"post\" action=\"/login\">\n"
                + "<input type=\"text\" class=\"kode_unik_mifi\" name=\"kode\" placeholder=\"MiFi code\">\n"
                + "<label><input type=\"radio\" class=\"radio_male\" name=\"gender\" value=\"1\"> Male</label>\n"
                + "<label><input type=\"radio\" class=\"radio_female\" name=\"gender\" value=\"2\"> Female</label>\n"
                + "<button type=\"submit\">Connect</button>\n</form>\n"
                + (in ? "<form method=\"post\" action=\"/logout\"><button type=\"submit\">Disconnect</button></form>\n"
                      + "<script>if (window.Android) { Android.params('connected'); }</script>\n" : "")
                + "</body></html>\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private User byKode(String kode) {
        for (User u : users.values()) if (u.kode.equalsIgnoreCase(kode.trim())) return u;
        return null;
    }

    // ---- the API ----

    private void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String name = path.startsWith("/api/") ? path.substring(5) : "";
        Map<String, Object> out;
        synchronized (this) {
            switch (name) {
                case "login.php": out = login(p); break;
                case "register.php": out = register(p); break;
                case "cek_update.php": out = cekUpdate(p); break;
                case "get_announcement.php": out = announcement(p); break;
                case "forgot_password.php": out = forgotPassword(p); break;
                default: out = sessionCall(name, p);
            }
        }
        if (out == null) send(ex, 404, "application/json; charset=utf-8",
                json(obj("status", false, "message", "Unknown endpoint " + path)));
        else send(ex, 200, "application/json; charset=utf-8", json(out));
    }

    /** Calls that carry user_id and token; null for an unknown name. */
    private Map<String, Object> sessionCall(String name, Map<String, String> p) {
        String[] emptyKeys;
        switch (name) {
            case "detail_user.php": emptyKeys = new String[]{"username", "nama", "email", "tlp", "nik", "gender",
                    "kode_hotspot", "total_dana", "akun_pembayaran", "bank", "norek", "atasnama", "gopay_number", "ovo_number"}; break;
            case "histori_dana.php": emptyKeys = new String[]{"username", "nama", "email", "tlp"}; break;
            case "proses_dana.php": case "get_share_profit.php": emptyKeys = new String[]{"saldo_terbaru_format"}; break;
            case "send_otp.php": case "update_rekening.php": case "update_user.php": case "change_password.php":
            case "check_otp.php": case "update_location.php": emptyKeys = new String[0]; break;
            default: return null;
        }
        boolean ina = ina(p);
        String uid = p.getOrDefault("user_id", "");
        User u = uid.isEmpty() || !uid.equals(sessions.get(p.getOrDefault("token", ""))) ? null : users.get(uid);
        if (u == null) {
            Map<String, Object> out = obj("status", false,
                    "message", t(ina, "Sesi tidak valid, silakan masuk kembali", "Invalid session, please log in again"));
            for (String k : emptyKeys) out.put(k, "");
            if (name.equals("histori_dana.php")) out.put("sejarah", new ArrayList<>());
            return out;
        }
        switch (name) {
            case "detail_user.php": return detailUser(u, ina);
            case "histori_dana.php": return historiDana(u, p, ina);
            case "proses_dana.php": return prosesDana(u, p, ina);
            case "get_share_profit.php": return shareProfit(u, ina);
            case "send_otp.php":
                // 1 bank account, 2 password, 3 phone number. The code reaches the user by mail (here: user()), never in the answer.
                if (!p.getOrDefault("type_otp", "").matches("[123]"))
                    return result(false, t(ina, "Jenis OTP tidak dikenal", "Unknown OTP type"));
                u.otp = String.format("%04d", random.nextInt(10000));
                return result(true, t(ina, "Kode OTP telah dikirim", "The OTP code has been sent"));
            case "check_otp.php":
                boolean ok = !u.otp.isEmpty() && u.otp.equals(p.getOrDefault("otp", "").trim());
                return result(ok, ok ? t(ina, "Kode OTP benar", "The OTP code is valid")
                                     : t(ina, "Kode OTP salah", "Wrong OTP code"));
            case "update_rekening.php": return updateRekening(u, p, ina);
            case "update_user.php": return updateUser(u, p, ina);
            case "change_password.php": return changePassword(u, p, ina);
            default: return updateLocation(u, p, ina);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        boolean ina = ina(p);
        String name = p.getOrDefault("username", "").trim();
        for (User u : users.values()) {
            if (!name.isEmpty() && (u.username.equals(name) || u.email.equalsIgnoreCase(name))
                    && u.password.equals(p.getOrDefault("password", ""))) {
                return account(true, t(ina, "Berhasil masuk", "Logged in successfully"), u, openSession(u.id));
            }
        }
        return account(false, t(ina, "Username atau kata sandi salah", "Wrong username or password"), null, "");
    }

    private Map<String, Object> register(Map<String, String> p) {
        boolean ina = ina(p);
        String[] keys = {"username", "nama", "email", "tlp", "nik", "gender", "password"};
        String[] v = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            v[i] = p.getOrDefault(keys[i], "").trim();
            if (v[i].isEmpty()) return account(false, t(ina, "Kolom " + keys[i] + " wajib diisi",
                    "The field " + keys[i] + " is required"), null, "");
        }
        if (!v[5].equals("1") && !v[5].equals("2"))
            return account(false, t(ina, "Jenis kelamin harus 1 atau 2", "Gender must be 1 or 2"), null, "");
        for (User u : users.values()) {
            if (u.username.equals(v[0])) return account(false, t(ina, "Username sudah dipakai", "The username is already taken"), null, "");
            if (u.email.equalsIgnoreCase(v[2])) return account(false, t(ina, "Email sudah terdaftar", "The email is already registered"), null, "");
        }
        String id = addUser(v[0], v[1], v[2], v[3], v[4], v[5], p.getOrDefault("password", ""), 0, SIGNUP_PROFIT_SHARE);
        return account(true, t(ina, "Pendaftaran berhasil", "Registration successful"), users.get(id), openSession(id));
    }

    private static Map<String, Object> account(boolean status, String message, User u, String token) {
        return obj("status", status, "message", message, "token", token,
                "user_id", u == null ? "" : u.id, "kode_hotspot", u == null ? "" : u.kode,
                "gender", u == null ? "" : u.gender, "username", u == null ? "" : u.username);
    }

    private Map<String, Object> cekUpdate(Map<String, String> p) {
        boolean ok = !p.getOrDefault("token", "").isEmpty();
        String version = latestVersion;
        return obj("status", ok, "message", ok ? "OK" : "Invalid token", "version", version,
                "description", "ZonaWifi Manager " + version + " is the latest version");
    }

    private Map<String, Object> announcement(Map<String, String> p) {
        boolean ina = ina(p);
        List<Object> data = new ArrayList<>();
        if (!sessions.containsKey(p.getOrDefault("token", "")))
            return obj("status", false, "message", t(ina, "Sesi tidak valid, silakan masuk kembali",
                    "Invalid session, please log in again"), "data", data);
        for (String[] a : announcements)
            if (a[0].equals(ina ? "ina" : "eng")) data.add(obj("an_detail_title", a[1], "an_detail_desc", a[2]));
        return obj("status", true, "message", t(ina, data.size() + " pengumuman", data.size() + " announcements"), "data", data);
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        boolean ina = ina(p);
        String email = p.getOrDefault("email", "").trim();
        if (p.getOrDefault("token", "").isEmpty()) return result(false, t(ina, "Token tidak valid", "Invalid token"));
        if (email.isEmpty()) return result(false, t(ina, "Email wajib diisi", "The email is required"));
        for (User u : users.values())
            if (u.email.equalsIgnoreCase(email))
                return result(true, t(ina, "Tautan atur ulang kata sandi telah dikirim ke " + u.email,
                        "A password reset link has been sent to " + u.email));
        return result(false, t(ina, "Email tidak terdaftar", "The email is not registered"));
    }

    private Map<String, Object> detailUser(User u, boolean ina) {
        return obj("status", true, "message", t(ina, "Data pengguna", "User details"),
                "username", u.username, "nama", u.nama, "email", u.email, "tlp", u.tlp, "nik", u.nik,
                "gender", u.gender, "kode_hotspot", u.kode, "total_dana", rp(u.balance),
                "akun_pembayaran", u.hasPayout() ? u.bank + " - " + u.norek + " a.n. " + u.atasnama : "-",
                "bank", u.bank, "norek", u.norek, "atasnama", u.atasnama,
                "gopay_number", u.gopay, "ovo_number", u.ovo);
    }

    private Map<String, Object> historiDana(User u, Map<String, String> p, boolean ina) {
        List<Withdrawal> mine = new ArrayList<>();
        String tipe = p.getOrDefault("tipe", "min");
        if (tipe.isEmpty() || tipe.equals("min"))
            for (int i = withdrawals.size() - 1; i >= 0; i--)
                if (withdrawals.get(i).userId.equals(u.id)) mine.add(withdrawals.get(i));
        int from = Math.max(0, Math.min(number(p.get("limit_start"), 0), mine.size()));
        int to = Math.max(from, Math.min(number(p.get("limit_end"), mine.size()), mine.size()));
        List<Object> sejarah = new ArrayList<>();
        for (Withdrawal w : mine.subList(from, to))
            sejarah.add(obj("dana_id", w.id, "jumlah_format", rp(w.amount), "total_format", rp(w.totalAfter),
                    "month", w.date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "date", String.valueOf(w.date.getDayOfMonth()), "metode", w.metode));
        return obj("status", true, "message", t(ina, "Riwayat penarikan", "Withdrawal history"), "sejarah", sejarah,
                "username", u.username, "nama", u.nama, "email", u.email, "tlp", u.tlp);
    }

    private Map<String, Object> prosesDana(User u, Map<String, String> p, boolean ina) {
        long amount = number(p.get("jumlah"), -1);
        String message = null;
        if (!"min".equals(p.getOrDefault("tipe", ""))) message = t(ina, "Tipe transaksi tidak dikenal", "Unknown transaction type");
        else if (amount <= 0) message = t(ina, "Jumlah penarikan tidak valid", "Invalid withdrawal amount");
        else if (!u.hasPayout()) message = bankMissing(ina);
        else if (u.balance < amount) message = t(ina, "Saldo Anda tidak mencukupi", "Your balance is not sufficient");
        if (message == null) {
            u.balance -= amount;
            Withdrawal w = new Withdrawal();
            w.id = String.valueOf(nextDanaId++); w.userId = u.id; w.amount = amount; w.totalAfter = u.balance;
            w.metode = p.getOrDefault("metode", ""); w.date = LocalDate.now();
            withdrawals.add(w);
            message = t(ina, "Penarikan " + rp(amount) + " berhasil diproses", "Withdrawal of " + rp(amount) + " has been processed");
            return obj("status", true, "message", message, "saldo_terbaru_format", rp(u.balance));
        }
        return obj("status", false, "message", message, "saldo_terbaru_format", rp(u.balance));
    }

    private Map<String, Object> shareProfit(User u, boolean ina) {
        String message;
        boolean ok = false;
        if (u.profitShare <= 0) message = t(ina, "Tidak ada bagi hasil untuk dicairkan", "There is no profit share to pay out");
        else if (!u.hasPayout()) message = bankMissing(ina);
        else {
            message = t(ina, "Bagi hasil " + rp(u.profitShare) + " telah ditambahkan ke saldo Anda",
                    "A profit share of " + rp(u.profitShare) + " has been added to your balance");
            u.balance += u.profitShare;
            u.profitShare = 0;
            ok = true;
        }
        return obj("status", ok, "message", message, "saldo_terbaru_format", rp(u.balance));
    }

    private static String bankMissing(boolean ina) {
        return t(ina, "Silakan lengkapi rekening bank Anda terlebih dahulu", "Please complete your bank account first");
    }

    private Map<String, Object> updateRekening(User u, Map<String, String> p, boolean ina) {
        String bank = p.getOrDefault("bank", "").trim(), norek = p.getOrDefault("norek", "").trim(),
                atasnama = p.getOrDefault("atasnama", "").trim();
        if (bank.isEmpty() || norek.isEmpty() || atasnama.isEmpty())
            return result(false, t(ina, "Bank, nomor rekening dan atas nama wajib diisi",
                    "Bank, account number and account name are required"));
        u.bank = bank; u.norek = norek; u.atasnama = atasnama;
        return result(true, t(ina, "Rekening bank berhasil disimpan", "The bank account has been saved"));
    }

    private Map<String, Object> updateUser(User u, Map<String, String> p, boolean ina) {
        String[][] fields = {{"telepon", "Nomor telepon", "Phone number"},
                {"gopay_number", "Nomor GoPay", "GoPay number"}, {"ovo_number", "Nomor OVO", "OVO number"}};
        List<String[]> present = new ArrayList<>();
        for (String[] f : fields) {
            if (!p.containsKey(f[0])) continue;
            if (p.get(f[0]).trim().isEmpty()) return result(false, t(ina, f[1] + " wajib diisi", f[2] + " is required"));
            present.add(f);
        }
        if (present.isEmpty()) return result(false, t(ina, "Tidak ada data yang diubah", "Nothing to update"));
        List<String> names = new ArrayList<>();
        for (String[] f : present) {
            String v = p.get(f[0]).trim();
            if (f[0].equals("telepon")) u.tlp = v; else if (f[0].equals("gopay_number")) u.gopay = v; else u.ovo = v;
            names.add(ina ? f[1] : f[2]);
        }
        return result(true, t(ina, String.join(", ", names) + " berhasil diperbarui", String.join(", ", names) + " has been updated"));
    }

    private Map<String, Object> changePassword(User u, Map<String, String> p, boolean ina) {
        String newPw = p.getOrDefault("new_password", "");
        if (!u.password.equals(p.getOrDefault("old_password", "")))
            return result(false, t(ina, "Kata sandi lama salah", "The old password is wrong"));
        if (newPw.isEmpty()) return result(false, t(ina, "Kata sandi baru wajib diisi", "The new password is required"));
        if (!newPw.equals(p.getOrDefault("password_confirm", "")))
            return result(false, t(ina, "Kata sandi baru dan konfirmasi tidak sama", "The new password and its confirmation differ"));
        u.password = newPw;
        return result(true, t(ina, "Kata sandi berhasil diubah", "The password has been changed"));
    }

    private Map<String, Object> updateLocation(User u, Map<String, String> p, boolean ina) {
        String lat = p.getOrDefault("latitude", "").trim(), lon = p.getOrDefault("longitude", "").trim();
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return result(false, t(ina, "Lokasi tidak valid", "Invalid location"));
        }
        u.latitude = lat; u.longitude = lon;
        return result(true, t(ina, "Lokasi tersimpan", "The location has been saved"));
    }

    // ---- helpers ----

    private static boolean ina(Map<String, String> p) { return "ina".equals(p.get("lang")); }

    private static String t(boolean ina, String indonesian, String english) { return ina ? indonesian : english; }

    private static Map<String, Object> result(boolean status, String message) {
        return obj("status", status, "message", message);
    }

    private static int number(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    /** "Rp 100.000": Indonesian thousands dots. */
    static String rp(long v) {
        return (v < 0 ? "-" : "") + "Rp " + String.format(Locale.ROOT, "%,d", Math.abs(v)).replace(',', '.');
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    private String newKode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            if (byKode(sb.toString()) == null) return sb.toString();
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Boolean || v instanceof Number) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                sb.append(sb.length() == 0 ? "" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return "{" + sb + "}";
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) sb.append(sb.length() == 0 ? "" : ",").append(json(o));
            return "[" + sb + "]";
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Reads announcements.txt (lines "lang | title | description", '#' comments). */
    private static List<String[]> loadAnnouncements() {
        String text;
        try {
            Path file = Path.of("stubs", "server", "announcements.txt");
            if (Files.isRegularFile(file)) {
                text = Files.readString(file, UTF_8);
            } else {
                try (InputStream in = ServiceReplacement.class.getResourceAsStream("announcements.txt")) {
                    if (in == null) throw new IllegalStateException(
                            "announcements.txt not found at " + file.toAbsolutePath() + " nor beside ServiceReplacement.class");
                    text = new String(in.readAllBytes(), UTF_8);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String[]> list = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] parts = line.split("\\|", 3);
            if (parts.length != 3) throw new IllegalStateException("announcements.txt: bad line: " + line);
            list.add(new String[]{parts[0].trim(), parts[1].trim(), parts[2].trim()});
        }
        return list;
    }
}
