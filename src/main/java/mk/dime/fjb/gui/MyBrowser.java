package mk.dime.fjb.gui;

import mk.dime.fjb.Main;
import mk.dime.fjb.net.Bridge;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The browser window which enables the user to login into the Facebook
 * application. Also used for getting the response text of a browsed url.
 * 
 */
public class MyBrowser implements LocationListener, ProgressListener {

	/**
	 * The page reached after login carries an auth_token query; seeing it hides the window, which
	 * ends openBrowser's loop.
	 */
	private static final String RET_LOC = Bridge.URL + "?auth_token=";

	private Shell shell;
	private Display display;
	private Browser browser;
	private String httpResponse = null;

	private boolean wait = true;
	private boolean committed = false;
	private boolean loaded = false;

	public MyBrowser() {
		// Clears session cookies so each run starts logged out.
		Browser.clearSessions();
		init();
		// init has already finished here, because syncExec blocks until it is done.
		wait = false;
	}

	public boolean getWait() {
		return wait;
	}

	/**
	 * Initializes the Facebook log in window.
	 */
	public void init() {
		display = Display.getDefault();

		display.syncExec(new Runnable() {

			public void run() {

				shell = new Shell(display);
				shell.setImage(MainGUI.imageBlue);
				shell.setText("Log in to Facebook");
				shell.setSize(1024, 600);
				shell.setLayout(new FillLayout());
				try {
					browser = new Browser(shell, SWT.NONE);
					browser.addLocationListener(MyBrowser.this);
					browser.addProgressListener(MyBrowser.this);
				} catch (SWTError e) {
					Main.logger.error("Could not instantiate Browser: "
							+ e.getMessage());
					// This display is shared with the tray, so a missing browser engine ends the
					// whole UI.
					display.dispose();
				}
			}

		});
	}

	/**
	 * Returns the text of the site browsed.
	 * 
	 * @return http response html page.
	 */
	public String getHttpResponse() {
		// The text is read on the UI thread; once the browser is disposed the result is null.
		display.syncExec(new Runnable() {

			public void run() {
				if (!browser.isDisposed()) {
					setHttpResponse(browser.getText());
				} else
					setHttpResponse(null);
			}

		});

		return httpResponse;
	}

	private synchronized void setHttpResponse(String response) {
		httpResponse = response;
	}

	/**
	 * Opens the browser window for authorizing the Facebook application.
	 * 
	 * @param url the url to open for the browser.
	 */
	public void openBrowser(final String url) {
		display.syncExec(new Runnable() {

			public void run() {
				browser.setUrl(url);

				shell.open();
				// while the browser window is visible
				while (!shell.isDisposed() && shell.isVisible()) {
					if (!display.readAndDispatch())
						display.sleep();
				}

				Main.logger.debug("Web browser closed.");
			}
		});
	}

	/**
	 * LocationListener interface method.
	 */
	public void changed(LocationEvent e) {
		committed = true;
		if (e.location.startsWith(RET_LOC)) {
			shell.setVisible(false);
		}
	}

	/**
	 * LocationListener interface method.
	 */
	public void changing(LocationEvent e) {
	}

	/**
	 * ProgressListener interface method.
	 */
	public void changed(ProgressEvent e) {
	}

	/**
	 * ProgressListener interface method, marks the page opened last as loaded.
	 */
	public void completed(ProgressEvent e) {
		// Completion events can arrive before the new location commits; loaded only becomes true
		// after a change since openUrl reset the flags.
		loaded = committed;
	}

	/**
	 * Opens the url in the browser and returns once the page has loaded.
	 * 
	 * @param url the url to open for the browser.
	 */
	public void openUrl(final String url) {
		display.syncExec(new Runnable() {

			public void run() {
				if (browser.isDisposed())
					return;
				// Reset before setUrl, so a completion left over from the previous page cannot end
				// the wait.
				committed = loaded = false;
				browser.setUrl(url);
				// while the page is loading
				while (!browser.isDisposed() && !loaded) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			}

		});
	}

}
