/*
 * FacebookStub: a STAND-IN for Facebook's sign-in and for the bridge server
 * fbbridge.php, which can't be reached from here. It is not Facebook: it keeps
 * one user's status and notifications in memory, and nothing else.
 *
 * Run: java stubs/FacebookStub.java PORT (listens on 127.0.0.1:PORT)
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in's server: Facebook's sign-in (/login.php), the bridge
 * (/fbbridge.php), Facebook's home page (/) and /notify, which adds a
 * notification as a friend's action would.
 *
 */
public class FacebookStub {

	// the auth tokens given out and not yet used, with the user's email
	private static Map<String, String> tokens = new HashMap<>();

	// the sessions started by the bridge, with the user's email
	private static Map<String, String> sessions = new HashMap<>();

	private static List<String> notifications = new ArrayList<>();
	private static int unread = 0;
	private static String status = "";

	/**
	 * Starts the server on the port given as the first argument.
	 *
	 * @param args The port.
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", FacebookStub::handle);
		server.start();
		System.out.println("FacebookStub listening on http://127.0.0.1:"
				+ args[0] + "/");
	}

	/**
	 * Answers one request.
	 *
	 * @param ex The request and its answer.
	 */
	private static synchronized void handle(HttpExchange ex)
			throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "",
					StandardCharsets.UTF_8));
		}
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst(
				"Cookie"));
		String user = sessions.get(cookie.replaceAll(
				".*session=([^;]*).*", "$1"));
		String method = query.getOrDefault("method", "");

		if (path.equals("/login.php")) {
			String email = query.get("email");
			if (email != null && !email.isEmpty()) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, email);
				redirect(ex, "/fbbridge.php?auth_token=" + token);
			} else {
				page(ex, 200, (email == null ? "" : "<p>The email is missing.</p>")
						+ "<form action=\"/login.php\" method=\"get\">"
						+ "Email <input name=\"email\"> Password "
						+ "<input name=\"pass\" type=\"password\"> "
						+ "<input type=\"submit\" value=\"Log in\"></form>");
			}
		} else if (path.equals("/fbbridge.php")
				&& query.containsKey("auth_token")) {
			String email = tokens.remove(query.get("auth_token"));
			if (email == null) {
				page(ex, 403, "<p>Error: unknown auth_token.</p>");
			} else {
				String session = UUID.randomUUID().toString();
				sessions.put(session, email);
				ex.getResponseHeaders().add("Set-Cookie",
						"session=" + session + "; Path=/");
				page(ex, 200, "<p>Logged in to FjB as " + email + ".</p>");
			}
		} else if (path.equals("/fbbridge.php") && user == null) {
			redirect(ex, "/login.php");
		} else if (path.equals("/fbbridge.php")
				&& method.equals("notifications.get")) {
			text(ex, 200, String.valueOf(unread));
		} else if (path.equals("/fbbridge.php")
				&& method.equals("status.set")) {
			String text = query.getOrDefault("status", "");
			if (!text.isEmpty()) {
				status = text;
			}
			text(ex, 200, text.isEmpty() ? "0" : "1");
		} else if (path.equals("/notify")) {
			notifications.add(query.getOrDefault("text", ""));
			unread++;
			text(ex, 200, String.valueOf(unread));
		} else if (path.equals("/")) {
			unread = 0;
			page(ex, 200, "<p>Status: " + status + "</p><p>Notifications: "
					+ String.join("; ", notifications) + "</p>");
		} else {
			text(ex, 404, "Not found");
		}
	}

	/**
	 * Answers with a redirect.
	 */
	private static void redirect(HttpExchange ex, String location)
			throws IOException {
		ex.getResponseHeaders().add("Location", location);
		text(ex, 302, "");
	}

	/**
	 * Answers with a Facebook page.
	 */
	private static void page(HttpExchange ex, int code, String body)
			throws IOException {
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		text(ex, code, "<html><head><title>Facebook</title></head><body>"
				+ "<h1>Facebook</h1>" + body + "</body></html>");
	}

	/**
	 * Answers with a text.
	 */
	private static void text(HttpExchange ex, int code, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().putIfAbsent("Content-Type",
				List.of("text/plain; charset=utf-8"));
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

}
