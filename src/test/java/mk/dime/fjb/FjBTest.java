package mk.dime.fjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import mk.dime.fjb.gui.MainGUI;
import mk.dime.fjb.net.BareBonesBrowserLaunch;
import mk.dime.fjb.net.Bridge;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests FjB's jobs through the program as Main joins it, signed in to the
 * stand-in of stubs/, which has one unread notification at sign-in.
 * 
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FjBTest {

	private static final String STUB = "http://127.0.0.1:18088";
	private static Process stub;

	/**
	 * Starts the stand-in and the program, and signs in by loading the
	 * form's address in the login window.
	 */
	@BeforeClass
	public static void signIn() throws Exception {
		// The port here must match the one in STUB.
		stub = new ProcessBuilder("java", "stubs/FacebookStub.java", "18088")
				.redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(stub.getInputStream()))
				.readLine();
		get("/notify?text=Ann+liked+your+photo");
		// This must be set before Main runs, because Bridge.URL reads it only once.
		System.setProperty("fjb.bridge", STUB + "/fbbridge.php");
		// Main runs on its own thread, so this method can go on waiting and drive the sign-in.
		new Thread(new Runnable() {
			public void run() {
				new Main();
			}
		}).start();
		// Waits until the browser holds the login form. Only that form has the "pass" field.
		// String.valueOf turns a null response into "null" rather than throwing.
		while (Main.myBrowser == null
				|| !String.valueOf(Main.myBrowser.getHttpResponse()).contains(
						"pass")) {
			Thread.sleep(100);
		}
		// SWT widgets may only be touched on the display's thread.
		Main.mainGUI.display.syncExec(new Runnable() {
			public void run() {
				for (Shell shell : Main.mainGUI.display.getShells()) {
					// The window's first child is taken to be its Browser. Loading login.php with
					// an email skips the form and follows the token redirect to the bridge, which
					// sets the session.
					if (shell.getText().equals("Log in to Facebook")) {
						((Browser) shell.getChildren()[0]).setUrl(STUB
								+ "/login.php?email=me%40example.com");
					}
				}
			}
		});
		// Main.utils is set only once sign-in is done.
		while (Main.utils == null) {
			Thread.sleep(100);
		}
	}

	/**
	 * Stops the stand-in.
	 */
	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	/**
	 * Answers the stand-in's page at the path.
	 */
	private static String get(String path) throws Exception {
		// This reads without the program's browser, so it carries no session cookie.
		return new String(new URL(STUB + path).openStream().readAllBytes());
	}

	/**
	 * The checker shows the balloon and the red icon for the notification
	 * that was unread at sign-in.
	 */
	@Test
	public void checkerShowsNewNotificationsAtSignIn() throws Exception {
		// An array, so the Runnable can hand its result back.
		final String[] shown = new String[1];
		// Polls for at most 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && shown[0] == null; i++) {
			Thread.sleep(100);
			Main.mainGUI.display.syncExec(new Runnable() {
				public void run() {
					TrayItem item = Main.mainGUI.display.getSystemTray()
							.getItem(0);
					// Identity check against the shared red image.
					if (item.getImage() == MainGUI.imageRed) {
						shown[0] = item.getToolTip().getText();
					}
				}
			});
		}
		assertEquals("New notifications!", shown[0]);
	}

	/**
	 * After sign-in, Refresh's check finds the unread notifications.
	 */
	@Test
	public void logInAndRefresh() throws Exception {
		get("/notify?text=Bob+commented");
		assertTrue(Bridge.getInstance().getUtils().getNewNotifications());
	}

	/**
	 * A double-click on the icon hands Facebook's address to the browser.
	 */
	@Test
	public void openFacebookInTheBrowser() throws Exception {
		// The opener is expected to write the url it got to this file.
		Path recorded = Paths.get("target/browser-url");
		Files.deleteIfExists(recorded);
		BareBonesBrowserLaunch.openURL("http://www.facebook.com/");
		// Waits for at most 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !Files.exists(recorded); i++) {
			Thread.sleep(100);
		}
		assertEquals("http://www.facebook.com/", Files.readString(recorded)
				.trim());
	}

	/**
	 * Notifications are no longer new once Facebook's home page was read.
	 */
	@Test
	public void refreshFindsNoneOnceFacebookWasRead() throws Exception {
		get("/");
		// Name order runs this after logInAndRefresh. Reading "/" sets the count of unread
		// notifications to 0.
		assertFalse(Main.utils.getNewNotifications());
	}

	/**
	 * A status is set and shown on Facebook; an empty one is refused.
	 */
	@Test
	public void statusIsChangedAndEmptyOneRefused() throws Exception {
		assertTrue(Main.utils.setMyStatus("Writing FjB & tests"));
		// The "&" survives only because setMyStatus encodes it.
		assertTrue(get("/").contains("Status: Writing FjB & tests"));
		assertFalse(Main.utils.setMyStatus(""));
	}

}
