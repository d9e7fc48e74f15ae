/*
 * Stand-in for the members' web server (https://members.example/ and https://app-host.example/),
 * which can't be had here. It is not the real server: it runs inside the JVM of the tests and of
 * the start command, on 127.0.0.1:443 (HTTPS), with members kept in
 * memory, and computes every answer from what it was sent before.
 *
 * Its own rates, used by the calculation pages:
 *   selfad.php           selfincome          = SELF_AD_INCOME
 *   levelincome.php      levelincome         = members on level N x LEVEL_RATES[N-1], levels 1 to 5
 *   autolevelincome.php  autolevelincome     = members below level 5 x AUTOLEVEL_RATE
 *   downline.php         directsponsorincome = direct members x DIRECT_RATE,
 *                        directbonus         = whole downline x DOWNLINE_BONUS,
 *                        netdirectbonus      = directbonus less DEDUCTION
 *   totalincome.php      totalincome         = self + direct sponsor + level + autolevel + direct bonus,
 *                        netincome           = totalincome less DEDUCTION, all of it payable
 */
package members;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MembersServer {
    static final double SELF_AD_INCOME = 10;
    static final double[] LEVEL_RATES = {5, 4, 3, 2, 1};
    static final double AUTOLEVEL_RATE = 0.5;
    static final double DIRECT_RATE = 20;
    static final double DOWNLINE_BONUS = 1;
    static final double DEDUCTION = 0.10;

    private static final String[] KYC_FIELDS =
            {"bankname", "accountno", "ifccode", "kycdocno", "kycdoctype", "nomineename", "nomineedob"};
    private static final String[] WALLET_FIGURES = {"totalincome", "netincome", "payoutincome", "selfincome",
            "directsponsorincome", "levelincome", "autolevelincome", "directbonus", "netdirectbonus"};

    private static final class Member {
        int id;
        String memberId, username, mobile, password, sponsor, token;
        String membershiptype = "Free joining";
        final Map<String, String> kyc = new HashMap<>();
        final Map<String, Double> figures = new HashMap<>();
    }

    private static final List<Member> members = new ArrayList<>();
    private static boolean started;

    private MembersServer() {
    }

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", MembersServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    /** A test's own call: the member becomes a paid member. */
    public static synchronized void markPaid(String memberId) {
        find("memberId", memberId).membershiptype = "Paid member";
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first; the JDK's TLS must be set up once without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return ctx;
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            Map<String, String> in = read(exchange.getRequestBody());
            Object out;
            synchronized (MembersServer.class) {
                out = answer(path, query == null ? "" : query, in);
            }
            byte[] body;
            if (out == null) {
                body = new byte[0];
                exchange.sendResponseHeaders(404, -1);
            } else {
                boolean image = out instanceof byte[];
                body = image ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json");
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** A JSON object or a form, as the app sends them. */
    private static Map<String, String> read(InputStream body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> in = new HashMap<>();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, json.getString(key));
            }
            return in;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return in;
    }

    private static Object answer(String path, String query, Map<String, String> in) throws Exception {
        if (path.startsWith("/userimage/")) {
            return find("image", path.substring("/userimage/".length())) == null ? null : placeholderImage();
        }
        switch (path) {
            case "/Api.php":
                if (query.equals("apicall=signup")) {
                    return signup(in);
                }
                if (query.equals("apicall=login")) {
                    Member m = find("username", in.get("username"));
                    if (m == null || !m.password.equals(in.get("password"))) {
                        return error("Invalid username or password");
                    }
                    return user(m, "Login successful");
                }
                return null;
            case "/userinfo.php": {
                Member m = find("token", in.get("AccessToken"));
                JSONArray list = new JSONArray();
                if (m != null) {
                    list.put(profile(m));
                }
                return new JSONObject().put("member", list);
            }
            case "/kycinsert.php": {
                Member m = find("token", in.get("AccessToken"));
                if (m == null) {
                    return error("Unknown member");
                }
                for (String field : KYC_FIELDS) {
                    m.kyc.put(field, in.containsKey(field) ? in.get(field) : "");
                }
                return new JSONObject().put("error", false).put("message", "KYC details saved");
            }
            default:
                return path.startsWith("/calculation/") ? calculation(path.substring(13), in.get("MemberId")) : null;
        }
    }

    private static JSONObject signup(Map<String, String> in) throws Exception {
        String sponsor = in.containsKey("sponsorid") ? in.get("sponsorid") : "";
        for (String field : new String[]{"username", "mobile", "password"}) {
            if (!in.containsKey(field) || in.get(field).isEmpty()) {
                return error("Required field " + field + " is missing");
            }
        }
        if (find("username", in.get("username")) != null) {
            return error("Username already exists");
        }
        if (!sponsor.isEmpty() && find("memberId", sponsor) == null) {
            return error("Sponsor id not found");
        }
        Member m = new Member();
        m.id = members.size() + 1;
        m.memberId = "M" + (1000 + m.id);
        m.username = in.get("username");
        m.mobile = in.get("mobile");
        m.password = in.get("password");
        m.sponsor = sponsor;
        m.token = UUID.randomUUID().toString();
        members.add(m);
        return user(m, "User registered successfully");
    }

    private static JSONObject calculation(String page, String memberId) throws Exception {
        Member m = find("memberId", memberId);
        if (m == null) {
            return page.equals("teaminfo.php") ? new JSONObject().put("team", new JSONArray()) : error("Unknown member");
        }
        int[] levels = levels(m);
        int downline = 0;
        int belowFive = 0;
        for (int depth = 1; depth < levels.length; depth++) {
            downline += levels[depth];
            belowFive += depth > 5 ? levels[depth] : 0;
        }
        Map<String, Double> f = m.figures;
        switch (page) {
            case "teaminfo.php": {
                JSONObject team = new JSONObject().put("downline", "" + downline).put("direct", "" + levels[1]);
                for (int depth = 1; depth <= 5; depth++) {
                    team.put("level" + depth, "" + levels[depth]);
                }
                return new JSONObject().put("team", new JSONArray().put(team.put("autolevel", "" + belowFive)));
            }
            case "paywallet.php": {
                JSONObject data = new JSONObject();
                for (String figure : WALLET_FIGURES) {
                    data.put(figure, money(f.containsKey(figure) ? f.get(figure) : 0));
                }
                return new JSONObject().put("data", new JSONArray().put(data));
            }
            case "selfad.php":
                f.put("selfincome", SELF_AD_INCOME);
                return figures(f, "selfincome");
            case "levelincome.php": {
                double income = 0;
                for (int depth = 1; depth <= 5; depth++) {
                    income += levels[depth] * LEVEL_RATES[depth - 1];
                }
                f.put("levelincome", income);
                return figures(f, "levelincome");
            }
            case "autolevelincome.php":
                f.put("autolevelincome", belowFive * AUTOLEVEL_RATE);
                return figures(f, "autolevelincome");
            case "downline.php":
                f.put("directsponsorincome", levels[1] * DIRECT_RATE);
                f.put("directbonus", downline * DOWNLINE_BONUS);
                f.put("netdirectbonus", downline * DOWNLINE_BONUS * (1 - DEDUCTION));
                return figures(f, "directsponsorincome", "directbonus", "netdirectbonus");
            case "totalincome.php": {
                double total = 0;
                for (String figure : new String[]{"selfincome", "directsponsorincome", "levelincome",
                        "autolevelincome", "directbonus"}) {
                    total += f.containsKey(figure) ? f.get(figure) : 0;
                }
                f.put("totalincome", total);
                f.put("netincome", total * (1 - DEDUCTION));
                f.put("payoutincome", total * (1 - DEDUCTION));
                return figures(f, "totalincome", "netincome", "payoutincome");
            }
            default:
                return null;
        }
    }

    /** levels[d] is the number of members d steps below m in the sponsor tree. */
    private static int[] levels(Member m) {
        List<Integer> counts = new ArrayList<>();
        counts.add(1);
        List<String> layer = new ArrayList<>();
        layer.add(m.memberId);
        while (!layer.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (Member other : members) {
                if (layer.contains(other.sponsor)) {
                    next.add(other.memberId);
                }
            }
            counts.add(next.size());
            layer = next;
        }
        while (counts.size() < 7) {
            counts.add(0);
        }
        int[] levels = new int[counts.size()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = counts.get(i);
        }
        return levels;
    }

    private static Member find(String field, String value) {
        for (Member m : members) {
            String own = field.equals("memberId") ? m.memberId : field.equals("username") ? m.username
                    : field.equals("token") ? m.token : m.memberId + ".png";
            if (own.equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject user(Member m, String message) throws Exception {
        JSONObject user = new JSONObject().put("id", m.id).put("username", m.username).put("mobile", m.mobile)
                .put("sponsorid", m.memberId).put("accesstoken", m.token);
        return new JSONObject().put("error", false).put("message", message).put("user", user);
    }

    private static JSONObject profile(Member m) throws Exception {
        JSONObject p = new JSONObject().put("username", m.username).put("fname", "").put("image", m.memberId + ".png")
                .put("dob", "").put("gender", "").put("address", "").put("mobile", m.mobile).put("AuthPass", "")
                .put("pin", "").put("membershiptype", m.membershiptype).put("MemberId", m.memberId);
        for (String field : KYC_FIELDS) {
            p.put(field, m.kyc.containsKey(field) ? m.kyc.get(field) : "");
        }
        return p;
    }

    private static JSONObject figures(Map<String, Double> f, String... names) throws Exception {
        JSONObject out = new JSONObject().put("error", false);
        for (String name : names) {
            out.put(name, money(f.get(name)));
        }
        return out;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** A plain rectangle in one colour: the photo of every member here. */
    private static byte[] placeholderImage() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, new Color(0x1565C0).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
