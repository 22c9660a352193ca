package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's servers, which cannot be had here: OAuth 1.0a sign-in, checkuid,
 * the REST API, the update files, the Itembox payment API and the Qualefen API. One JDK HTTP
 * server on port 80 of 127.0.0.1 (stubs/hosts points the code's host names here), its state in
 * memory. Every OAuth-signed request is checked against the consumer secret (empty, as the key
 * stand-in gives it) and the token secrets issued here; a bad signature gets 401. The access
 * token is given only with a session cookie that a sign-in issued.
 *
 * Billing answers unpaid: the user's wallet holds 0 coins until a test's own call gives coins
 * (setCoins), an Itembox buy ends on the cancel page, a payment is never settled, and the game's
 * completion of an unpaid Itembox payment is refused (400).
 */
public class PlatformServer {

	/** The signed-in sandbox user. */
	public static final String USER_ID = "10001";
	public static final String USER_NICKNAME = "sandbox-racer";
	/** The consumer key and secret the app signs with (the key stand-in's empty values). */
	private static final String CONSUMER_SECRET = "";
	/** Qualefen API access keys and their secrets. */
	public static final String QUALEFEN_KEY = "qualefen-sandbox-key";
	public static final String QUALEFEN_SECRET = "qualefen-sandbox-secret";
	/** The Itembox SDK's signing secret (its itembox_sdk_commons.properties). */
	private static final String ITEMBOX_SECRET = "itembox-sandbox-signing-secret";

	private final Gson gson = new Gson();
	private final AtomicInteger ids = new AtomicInteger(1);
	private HttpServer server;

	// sign-in
	private final Map<String, String[]> requestTokens = new HashMap<>(); // token -> {secret, callback, verifier}
	private final Map<String, String> accessTokens = new HashMap<>(); // token -> secret
	private final Set<String> sessions = new HashSet<>();
	private boolean refuseNextAccessToken;

	// REST
	private int coins = 0;
	private final Map<String, JsonObject> payments = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, List<JsonElement>> stored = new HashMap<>();

	// update files
	private final Map<String, Integer> versions = new HashMap<>();
	private final Set<String> marketRejects = new HashSet<>();
	private byte[] apk;

	// Itembox
	private final Map<String, String> itemboxPayments = new HashMap<>(); // payment id -> status

	public synchronized PlatformServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---- a test's own calls

	/** Gives the signed-in user a balance; nothing else ever adds coins. */
	public synchronized void setCoins(int balance) {
		coins = balance;
	}

	public synchronized int getCoins() {
		return coins;
	}

	/** The next access-token exchange is refused, as for a request the user did not authorize. */
	public synchronized void refuseNextAccessToken() {
		refuseNextAccessToken = true;
	}

	/** Publishes versionCode as the latest version of packageName. */
	public synchronized void publishVersion(String packageName, int versionCode) {
		versions.put(packageName, versionCode);
	}

	/** The market-rejects file for packageName: present or not. */
	public synchronized void setMarketRejected(String packageName, boolean rejected) {
		if (rejected) {
			marketRejects.add(packageName);
		} else {
			marketRejects.remove(packageName);
		}
	}

	/** The apk served for download. */
	public synchronized void setApk(byte[] bytes) {
		apk = bytes;
	}

	/** Each request as "METHOD path?query body", in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** A session (iai_mtisess) as the sign-in page would issue it. */
	public synchronized String newSession() {
		String session = "S" + UUID.randomUUID().toString().replace("-", "");
		sessions.add(session);
		return session;
	}

	// ---- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			String text = new String(body, StandardCharsets.UTF_8);
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
						+ (text.isEmpty() ? "" : " " + text));
			}
			if (path.startsWith("/authenticate/")) {
				signIn(ex, path.substring("/authenticate/".length()), text);
			} else if (path.contains("/api/restful/v1/")) {
				rest(ex, path.substring(path.indexOf("/api/restful/v1/") + "/api/restful/v1/".length()), text);
			} else if (path.contains("vault_versions/") || path.contains("vault_market_rejects/") || path.contains("/vault/")) {
				update(ex, path);
			} else if (path.startsWith("/itembox/")) {
				itembox(ex, path.substring("/itembox/".length()), text);
			} else if (path.equals("/apl/api")) {
				qualefen(ex, text);
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- OAuth 1.0a sign-in and checkuid

	private synchronized void signIn(HttpExchange ex, String step, String body) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		switch (step) {
		case "requesttoken": {
			Map<String, String> oauth = verify(ex, body, "");
			if (oauth == null) {
				send(ex, 401, "text/plain", "bad signature");
				return;
			}
			String token = "rt" + ids.getAndIncrement();
			String secret = "rs" + UUID.randomUUID();
			requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null });
			send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret="
					+ enc(secret) + "&oauth_callback_confirmed=true");
			return;
		}
		case "verifyrequesttoken": {
			// The authorize page approves at once: back to the callback, with a new session cookie.
			String[] rt = requestTokens.get(q.get("oauth_token"));
			if (rt == null) {
				send(ex, 401, "text/plain", "unknown request token");
				return;
			}
			rt[2] = "v" + ids.getAndIncrement();
			String session = "S" + UUID.randomUUID().toString().replace("-", "");
			sessions.add(session);
			String callback = rt[1] == null || rt[1].equals("oob") ? "entag://sapcallbackurl" : rt[1];
			ex.getResponseHeaders().add("Set-Cookie", "iai_mtisess=" + session + "; Domain=.portal.example; Path=/");
			ex.getResponseHeaders().add("Location", callback + "?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + rt[2]);
			send(ex, 302, "text/plain", "");
			return;
		}
		case "accesstoken": {
			Map<String, String> oauth = header(ex);
			String[] rt = oauth == null ? null : requestTokens.get(oauth.get("oauth_token"));
			if (rt == null || verify(ex, body, rt[0]) == null || rt[2] == null
					|| !rt[2].equals(oauth.get("oauth_verifier")) || !sessions.contains(String.valueOf(cookie(ex, "iai_mtisess")))
					|| refuseNextAccessToken) {
				refuseNextAccessToken = false;
				send(ex, 401, "text/plain", "not authorized");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String token = "at" + ids.getAndIncrement();
			String secret = "as" + UUID.randomUUID();
			accessTokens.put(token, secret);
			send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + enc(secret));
			return;
		}
		case "checkuid": {
			String session = cookie(ex, "iai_mtisess");
			send(ex, 200, "text/plain", session != null && sessions.contains(session) ? "OK" : "NG");
			return;
		}
		default:
			send(ex, 404, "text/plain", "not found");
		}
	}

	// ---- REST API

	private synchronized void rest(HttpExchange ex, String resource, String body) throws IOException {
		Map<String, String> oauth = header(ex);
		String secret = oauth == null ? null : accessTokens.get(oauth.get("oauth_token"));
		if (secret == null || verify(ex, body, secret) == null) {
			send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
			return;
		}
		String method = ex.getRequestMethod();
		String[] parts = resource.split("/");
		String kind = parts[0];
		JsonElement in = body.isEmpty() ? null : JsonParser.parseString(body);
		switch (kind) {
		case "people": {
			if (parts.length > 2 && parts[2].equals("@friends")) {
				// The sandbox user has no friends.
				sendJson(ex, 200, list(Collections.<JsonElement>emptyList()));
				return;
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("id", USER_ID);
			entry.addProperty("nickname", USER_NICKNAME);
			sendJson(ex, 200, wrap("entry", entry));
			return;
		}
		case "payment":
			if (method.equals("POST")) {
				JsonObject payment = in.getAsJsonObject();
				int price = 0;
				for (JsonElement item : payment.getAsJsonArray("item")) {
					JsonObject i = item.getAsJsonObject();
					price += Integer.parseInt(i.get("unitPrice").getAsString()) * Integer.parseInt(i.get("amount").getAsString());
				}
				String id = "P" + ids.getAndIncrement();
				payment.addProperty("id", id);
				payment.addProperty("price", price);
				payment.addProperty("status", "unpaid");
				payments.put(id, payment);
				sendJson(ex, 201, wrap("entry", wrap("payment", payment)));
			} else {
				sendJson(ex, 200, list(new ArrayList<JsonElement>(payments.values())));
			}
			return;
		case "wallet":
			if (method.equals("POST")) {
				String id = in.getAsJsonObject().get("payment_id").getAsString();
				JsonObject payment = payments.get(id);
				if (payment == null || !payment.get("status").getAsString().equals("unpaid")) {
					sendJson(ex, 400, wrap("error", JsonParser.parseString("\"no such unpaid payment\"")));
				} else if (coins < payment.get("price").getAsInt()) {
					sendJson(ex, 402, wrap("error", JsonParser.parseString("\"not enough coins\"")));
				} else {
					coins -= payment.get("price").getAsInt();
					payment.addProperty("status", "paid");
					JsonObject entry = new JsonObject();
					entry.addProperty("payment_id", id);
					entry.addProperty("coin", coins);
					sendJson(ex, 201, wrap("entry", entry));
				}
			} else {
				JsonObject entry = new JsonObject();
				entry.addProperty("coin", coins);
				sendJson(ex, 200, wrap("entry", entry));
			}
			return;
		case "activities":
		case "appdata":
		case "score":
		case "achievement":
		case "freeword": {
			String key = String.join("/", parts);
			List<JsonElement> list = stored.computeIfAbsent(key, k -> new ArrayList<>());
			if (method.equals("POST")) {
				list.add(in);
				sendJson(ex, 201, wrap("entry", in));
			} else if (method.equals("PUT")) {
				list.clear();
				list.add(in);
				sendJson(ex, 200, wrap("entry", in));
			} else if (method.equals("DELETE")) {
				list.clear();
				sendJson(ex, 200, list(Collections.<JsonElement>emptyList()));
			} else {
				sendJson(ex, 200, list(list));
			}
			return;
		}
		case "leaderboard": {
			// The ranking of a score category (leaderboard/period/guid/selector/app/category).
			String category = parts.length > 5 ? parts[5] : null;
			List<JsonElement> ranking = new ArrayList<>();
			for (Map.Entry<String, List<JsonElement>> e : stored.entrySet()) {
				if (e.getKey().startsWith("score/") && (category == null || e.getKey().endsWith("/" + category))) {
					ranking.addAll(e.getValue());
				}
			}
			sendJson(ex, 200, list(ranking));
			return;
		}
		case "appreject":
		case "rejectlist":
			sendJson(ex, 200, list(Collections.<JsonElement>emptyList()));
			return;
		default:
			send(ex, 404, "application/json", "{\"error\":\"no such resource\"}");
		}
	}

	// ---- update files

	private synchronized void update(HttpExchange ex, String path) throws IOException {
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("vault_versions/") && file.endsWith(".txt")) {
			Integer version = versions.get(file.substring(0, file.length() - 4));
			if (version != null) {
				send(ex, 200, "text/plain", version + "\n");
				return;
			}
		} else if (path.contains("vault_market_rejects/") && file.endsWith(".txt")) {
			if (marketRejects.contains(file.substring(0, file.length() - 4))) {
				send(ex, 200, "text/plain", "rejected\n");
				return;
			}
		} else if (file.endsWith(".apk") && apk != null) {
			ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(apk);
			}
			return;
		}
		send(ex, 404, "text/plain", "not found");
	}

	// ---- Itembox

	private synchronized void itembox(HttpExchange ex, String step, String body) throws IOException {
		Map<String, String> f = form(body);
		if (step.equals("buy")) {
			// The buy page: the sandbox user never pays, so it ends on the cancel page.
			ex.getResponseHeaders().add("Location", "http://" + host(ex) + "/itembox/cl?p=" + enc(String.valueOf(f.get("p"))));
			send(ex, 302, "text/html", "");
			return;
		}
		String request = f.get("ib_request");
		String signature = f.get("ib_signature");
		if (request == null || signature == null || !signature.equals(hmac("HmacSHA256", ITEMBOX_SECRET, request))) {
			send(ex, 401, "application/json", "{\"error\":\"auth\"}");
			return;
		}
		String session = cookie(ex, "iai_mtisess");
		if (session == null || !sessions.contains(session)) {
			send(ex, 407, "application/json", "{\"error\":\"not logged in\"}");
			return;
		}
		JsonObject data = JsonParser.parseString(new String(Base64.getDecoder().decode(request), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonObject("data");
		JsonObject out = new JsonObject();
		switch (step) {
		case "api/issuepayment": {
			if (data.getAsJsonArray("item") == null || data.getAsJsonArray("item").size() == 0) {
				send(ex, 400, "application/json", "{\"error\":\"no item\"}");
				return;
			}
			String id = "IB" + ids.getAndIncrement();
			itemboxPayments.put(id, "unpaid");
			out.addProperty("paymentId", id);
			break;
		}
		case "api/completepayment":
		case "api/getstatus": {
			String status = itemboxPayments.get(data.get("p").getAsString());
			if (status == null) {
				send(ex, 400, "application/json", "{\"error\":\"no such payment\"}");
				return;
			}
			// Never settled: the sandbox user does not pay, so the game can't complete the payment.
			if (step.equals("api/completepayment") && status.equals("unpaid") && data.has("result")
					&& data.get("result").getAsString().equals("OK")) {
				send(ex, 400, "application/json", "{\"error\":\"payment not paid\"}");
				return;
			}
			out.addProperty("status", status);
			break;
		}
		default:
			send(ex, 404, "text/plain", "not found");
			return;
		}
		sendJson(ex, 200, out);
	}

	// ---- Qualefen API: an iai_req (Base64 JSON) signed as iai_sig with the key's secret

	private synchronized void qualefen(HttpExchange ex, String body) throws IOException {
		Map<String, String> f = form(body);
		String json = new String(Base64.getDecoder().decode(f.get("iai_req")), StandardCharsets.UTF_8);
		JsonObject req = JsonParser.parseString(json).getAsJsonObject();
		String key = req.has("iai_akey") ? req.get("iai_akey").getAsString() : "";
		if (!QUALEFEN_KEY.equals(key) || !hmac("HmacSHA256", QUALEFEN_SECRET, json).equals(f.get("iai_sig"))) {
			send(ex, 401, "text/xml", "<?xml version=\"1.0\"?><response><status>NG</status></response>");
			return;
		}
		send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><response><status>OK</status><iai_aplid>"
				+ req.get("iai_aplid").getAsString() + "</iai_aplid></response>");
	}

	// ---- OAuth signature check (HMAC-SHA1, RFC 5849 base string)

	private Map<String, String> header(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> params = new HashMap<>();
		for (String part : auth.substring(6).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String value = part.substring(eq + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				params.put(dec(part.substring(0, eq).trim()), dec(value));
			}
		}
		return params;
	}

	/** The OAuth parameters when the signature checks with tokenSecret, else null. */
	private Map<String, String> verify(HttpExchange ex, String body, String tokenSecret) {
		Map<String, String> oauth = header(ex);
		if (oauth == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
			return null;
		}
		List<String[]> params = new ArrayList<>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
				params.add(new String[] { e.getKey(), e.getValue() });
			}
		}
		addForm(params, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			addForm(params, body);
		}
		List<String> encoded = new ArrayList<>();
		for (String[] p : params) {
			encoded.add(enc(p[0]) + "=" + enc(p[1]));
		}
		Collections.sort(encoded);
		String base = ex.getRequestMethod().toUpperCase() + "&" + enc("http://" + host(ex) + ex.getRequestURI().getRawPath())
				+ "&" + enc(String.join("&", encoded));
		String expected = hmac("HmacSHA1", enc(CONSUMER_SECRET) + "&" + enc(tokenSecret), base);
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				String.valueOf(oauth.get("oauth_signature")).getBytes(StandardCharsets.UTF_8)) ? oauth : null;
	}

	// ---- helpers

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host").toLowerCase();
		return host.endsWith(":80") ? host.substring(0, host.length() - 3) : host;
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	private static void addForm(List<String[]> params, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			params.add(eq < 0 ? new String[] { dec(pair), "" } : new String[] { dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)) });
		}
	}

	private static Map<String, String> form(String raw) {
		List<String[]> params = new ArrayList<>();
		addForm(params, raw);
		Map<String, String> map = new HashMap<>();
		for (String[] p : params) {
			map.put(p[0], p[1]);
		}
		return map;
	}

	private static String hmac(String algorithm, String key, String text) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			// HMAC pads its key with zero bytes, so an empty key signs as one zero byte does.
			mac.init(new SecretKeySpec(key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8), algorithm));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static JsonObject wrap(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}

	private static JsonObject list(List<JsonElement> entries) {
		JsonArray array = new JsonArray();
		entries.forEach(array::add);
		JsonObject o = new JsonObject();
		o.add("entry", array);
		o.addProperty("totalResults", entries.size());
		return o;
	}

	private void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", gson.toJson(json));
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
