package mk.dime.fjb.net;

import java.io.IOException;

import mk.dime.fjb.Main;

/**
 * Opens an address in the user's own web browser by handing it to the
 * system's opener.
 * 
 */
public class BareBonesBrowserLaunch {

	/**
	 * Opens the url in the user's web browser.
	 * 
	 * @param url The address to open.
	 */
	public static void openURL(String url) {
		String os = System.getProperty("os.name");
		// xdg-open is used for every OS name that starts with neither Windows nor Mac.
		String[] command = { "xdg-open", url };
		if (os.startsWith("Windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler",
					url };
		} else if (os.startsWith("Mac")) {
			command[0] = "open";
		}
		try {
			// The array form hands the url over as one argument. A failure is only logged.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Main.logger.error("Could not open " + url + " in the browser: "
					+ e.getMessage());
		}
	}

}
