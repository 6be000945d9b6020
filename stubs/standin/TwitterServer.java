package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Twitter API: an HTTP server on 127.0.0.1 that answers twitter4j's OAuth steps
 * (request token, the sign-in page, access token) and status updates, keeps the statuses it was
 * sent, and refuses a request whose token it did not issue. It does not check OAuth signatures.
 * The app keeps its URLs and keys: twitter4j reaches this server through its own configuration
 * properties, which useAsTwitterApi() sets before twitter4j is first used.
 */
public class TwitterServer {
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Set<String> accessTokens = new HashSet<String>();
	private int issued;

	public TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (this) {
				answer(exchange);
			}
		});
		server.start();
	}

	public void useAsTwitterApi() {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		// twitter4j would otherwise take the JVM's http.proxyHost, which may point at the feed's stand-in
		System.setProperty("twitter4j.http.proxyHost", "");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = parameters(exchange);
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			String requestToken = "request-" + ++issued;
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=secret-" + issued
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			// The sign-in page: the user signs in and is sent back to the app's callback
			String requestToken = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
			if (!callbacks.containsKey(requestToken)) {
				send(exchange, 401, "Unknown request token");
				return;
			}
			String verifier = "verifier-" + ++issued;
			verifiers.put(requestToken, verifier);
			exchange.getResponseHeaders().add("Location",
					callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			if (token == null || !verifiers.containsKey(token) || !verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
				send(exchange, 401, "Invalid request token or verifier");
				return;
			}
			verifiers.remove(token);
			callbacks.remove(token);
			String accessToken = "access-" + ++issued;
			accessTokens.add(accessToken);
			send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=secret-" + issued
					+ "&user_id=" + issued + "&screen_name=player");
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)) {
			String status = oauth.get("status");
			statuses.add(status);
			send(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"created_at\":\"Thu Dec 17 10:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"player\"}}");
		} else {
			send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	/**
	 * The OAuth parameters of the Authorization header and the form parameters of the body.
	 */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher pair = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (pair.find()) {
			parameters.put(pair.group(1), URLDecoder.decode(pair.group(2), "UTF-8"));
		}
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int equals = field.indexOf('=');
			if (equals > 0) {
				parameters.put(field.substring(0, equals), URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
			}
		}
		return parameters;
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
