package mk.dime.fjb.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mk.dime.fjb.Main;

/**
 * Asks the bridge for the user's Facebook data through the program's browser,
 * which holds the signed-in session.
 * 
 */
public class Utilities {

	/**
	 * Checks the bridge for unread notifications.
	 * 
	 * @return true when there are unread notifications.
	 */
	public boolean getNewNotifications() {
		String answer = ask("notifications.get");
		// Only a plain digit count above zero gives true. "0", an empty answer, text and null give
		// false.
		return answer != null && answer.matches("[0-9]+")
				&& Integer.parseInt(answer) > 0;
	}

	/**
	 * Sets the user's Facebook status.
	 * 
	 * @param status The new status.
	 * @return true when the bridge has set the status.
	 */
	public boolean setMyStatus(String status) {
		// Only an answer of exactly "1" is success. The encoding keeps "&" or "=" in the status
		// from adding parameters: "FjB & tests" is sent as "FjB+%26+tests".
		return "1".equals(ask("status.set&status="
				+ URLEncoder.encode(status, StandardCharsets.UTF_8)));
	}

	/**
	 * Calls a method of the bridge in the browser and reads its answer.
	 * 
	 * @param method The method and its parameters.
	 * @return The answer as plain text, or null when there is none.
	 */
	private String ask(String method) {
		Main.myBrowser.openUrl(Bridge.URL + "?method=" + method);
		String response = Main.myBrowser.getHttpResponse();
		Main.logger.debug("Bridge answered " + method + ": " + response);
		// Tags are stripped and the rest trimmed, so "<html><body>3</body></html>" reads as "3".
		return response == null ? null : response.replaceAll("<[^>]*>", "")
				.trim();
	}

}
