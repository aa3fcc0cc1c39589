package mk.dime.fjb.net;

import mk.dime.fjb.Main;

/**
 * The connection to the Facebook bridge server, fbbridge.php. Its one instance
 * logs the user in through the browser window when it is created.
 * 
 */
public class Bridge {

	// the bridge's address, set with the fjb.bridge system property
	public static final String URL = System.getProperty("fjb.bridge",
			"http://fjb.example/fbbridge.php");

	private static Bridge instance = null;

	private Utilities utils;

	/**
	 * Logs the user in: the bridge sends the browser window to Facebook's
	 * sign-in, which returns to the bridge with the user's token.
	 */
	private Bridge() {
		// URL is read from fjb.bridge once, when the class loads, so the property must be set
		// before Bridge is first touched. Sign-in starts in the constructor, so the first
		// getInstance call opens the login page.
		Main.myBrowser.openBrowser(URL);
		utils = new Utilities();
	}

	/**
	 * Returns the one Bridge, which is created on the first call.
	 * 
	 * @return The Bridge.
	 */
	public static Bridge getInstance() {
		if (instance == null) {
			instance = new Bridge();
		}
		return instance;
	}

	/**
	 * Returns the utilities that ask the bridge.
	 * 
	 * @return The Utilities.
	 */
	public Utilities getUtils() {
		return utils;
	}

}
