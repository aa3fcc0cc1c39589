package mk.dime.fjb;

import mk.dime.fjb.gui.MainGUI;
import mk.dime.fjb.gui.MyBrowser;
import mk.dime.fjb.logic.NotificationChecker;
import mk.dime.fjb.net.Bridge;
import mk.dime.fjb.net.Utilities;

import org.apache.log4j.Logger;

/**
 * The entry point to the application.
 * Creates the objects needed for the application to run by
 * initializing the needed global static objects.
 * 
 */
public class Main {

	public static final String appName = "FjB";
	public static final String appVersion = "0.0.1";
	public static final Logger logger = Logger.getRootLogger();
	public static MainGUI mainGUI = null;
	public static MyBrowser myBrowser = null;
	public static Utilities utils = null;

	/**
	 * Method which launches the application.
	 */
	public Main() {
		logger.info(appName + " - " + appVersion + " started.");

		mainGUI = new MainGUI();
		mainGUI.start();
		// Spin until the tray thread has created the default display and its widgets; MyBrowser
		// below reuses that display and MainGUI.imageBlue, so it must not start earlier.
		while (mainGUI.getWait()) {
			System.out.print("");
		}
		logger.debug("Done creating the tray icon...");

		myBrowser = new MyBrowser();
		while (myBrowser.getWait()) {
			System.out.print("");
		}
		logger.debug("Done creating the borser window.");

		utils = Bridge.getInstance().getUtils();

		// Started last, so the checker only runs once the tray icon, browser window and utils
		// exist.
		NotificationChecker nc = new NotificationChecker(mainGUI);
		nc.start();
	}

	/**
	 * Main method, the entry point to the application.
	 * 
	 * @param args The arguments from the command line.
	 */
	public static void main(String[] args) {
		new Main();
	}

}
