/*
 * STAND-IN for Twitter's API and its OAuth sign-in, a service that can't be had here. It answers
 * the endpoints that twitter4j calls: oauth/request_token, oauth/authorize (the user's approval:
 * a redirect to the app's callback with a verifier), oauth/access_token and
 * 1.1/statuses/update.json, and keeps each status text it receives. Signatures are not checked.
 * The start command and the tests start it on a free port of this machine and call useForTwitter4j,
 * which points twitter4j's own settings (its system properties) at it.
 */
package org.evleto.gpsmon.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer
{
	private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** Each status text received, oldest first. */
	public final List<String> statuses = new CopyOnWriteArrayList<>();
	/** request token to its callback URL, and to its verifier once approved */
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	private final HttpServer server;
	private int issued;

	public TwitterServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/request_token", exchange -> {
			String token = "request-" + (++issued);
			callbacks.put(token, parameters(exchange).get("oauth_callback"));
			answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
		});
		server.createContext("/oauth/authorize", exchange -> {
			String token = TrackingServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			if (!callbacks.containsKey(token)) { answer(exchange, 401, "Invalid request token"); return; }
			verifiers.put(token, "verifier-" + token);
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=verifier-" + token);
			answer(exchange, 302, "");
		});
		server.createContext("/oauth/access_token", exchange -> {
			Map<String, String> oauth = parameters(exchange);
			String token = oauth.get("oauth_token");
			if (token == null || !oauth.get("oauth_verifier").equals(verifiers.remove(token))) { answer(exchange, 401, "Invalid verifier"); return; }
			String accessToken = "access-" + (++issued);
			accessTokens.put(accessToken, "secret-" + accessToken);
			answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=secret-" + accessToken + "&user_id=1&screen_name=sample_account");
		});
		server.createContext("/1.1/statuses/update.json", exchange -> {
			Map<String, String> request = parameters(exchange);
			if (!accessTokens.containsKey(String.valueOf(request.get("oauth_token")))) { answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"); return; }
			String status = request.get("status");
			statuses.add(status);
			answer(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
					+ "\",\"created_at\":\"Thu Dec 17 00:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"sample_account\"}}");
		});
		server.start();
	}

	/** Points twitter4j at this server through its system properties. */
	public void useForTwitter4j()
	{
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
	}

	/** The OAuth parameters of the Authorization header, with the form fields of the body. */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = TrackingServer.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null) return parameters;
		Matcher matcher = OAUTH_PARAMETER.matcher(header);
		while (matcher.find()) parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		return parameters;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public void stop()
	{
		server.stop(0);
	}
}
