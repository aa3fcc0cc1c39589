package mk.dime.fjb.gui;

import mk.dime.fjb.Main;
import mk.dime.fjb.net.BareBonesBrowserLaunch;
import mk.dime.fjb.net.Bridge;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * The main GUI class of the application with an icon in the system tray. It is
 * responsible for creating the tray icon, the tool tip and menu with the
 * selection listeners. It also provides methods for change of the icon,
 * displaying of a notification message and delegates the opening of the browser
 * window.
 * 
 */
public class MainGUI extends Thread implements SelectionListener,
		MenuDetectListener {

	public Display display;

	// the shell on which the tray icon is sitting
	private Shell shell;

	// the tray icon
	private TrayItem trayItem;

	// tool for information notifications
	private ToolTip infoNotification;

	// tool for error notifications
	private ToolTip errNotification;

	// the popup menu upon right click
	private Menu popup;

	// the menu items
	private MenuItem menuExit;
	private MenuItem menuChangeStatus;
    private MenuItem menuRefresh;

	// the icon image
	public static Image imageBlue;
    public static Image imageRed;

	/**
	 * Cleared by this thread only after all widgets and icon images exist; Main spins on it before
	 * going on.
	 */
	private boolean wait = true;

	public MainGUI() {
		super("TrayIcon");
	}

	@Override
	public void run() {
		init();
	}

	public boolean getWait() {
		return wait;
	}

	/**
	 * This method initializes the GUI straight to the thread.
	 */
	private void init() {
		// Called from this thread, so this thread becomes the UI thread, and the other windows'
		// Display.getDefault() calls return this same display.
		display = Display.getDefault();

		display.syncExec(new Runnable() {

			public void run() {
				shell = new Shell(display);

				infoNotification = new ToolTip(shell, SWT.BALLOON
						| SWT.ICON_INFORMATION);

				errNotification = new ToolTip(shell, SWT.BALLOON
						| SWT.ICON_ERROR);

				// init the popup menu with the icon
				popup = new Menu(shell, SWT.POP_UP);
                
				menuRefresh = new MenuItem(popup, SWT.PUSH);
				menuRefresh.setText("Refresh");
				menuRefresh.addSelectionListener(MainGUI.this);

				menuChangeStatus = new MenuItem(popup, SWT.PUSH);
				menuChangeStatus.setText("Change status");
				menuChangeStatus.addSelectionListener(MainGUI.this);
                
				new MenuItem(popup, SWT.SEPARATOR);

				menuExit = new MenuItem(popup, SWT.PUSH);
				menuExit.setText("Exit");
				menuExit.addSelectionListener(MainGUI.this);

				Tray tray = display.getSystemTray();
				// Without a system tray the application has nowhere to show itself, so the process
				// exits with status 1.
				if (tray != null) {
					trayItem = new TrayItem(tray, SWT.NONE);
					trayItem.addSelectionListener(MainGUI.this);
					trayItem.addMenuDetectListener(MainGUI.this);

					// imageBlue is also used by MyBrowser as its window icon, so it has to be
					// loaded before wait is cleared.
					imageBlue = new Image(display, MainGUI.class
							.getClassLoader().getResourceAsStream(
									"images/fjb-icon-blue.png"));
                    imageRed = new Image(display, MainGUI.class.getClassLoader()
							.getResourceAsStream("images/fjb-icon-red.png"));
					trayItem.setImage(imageBlue);
					trayItem.setToolTip(infoNotification);
				} else {
					Main.logger
							.error("Could not create the tray icon. Exiting...");
					System.exit(1);
				}
			}
		});

		// syncExec has returned here, so every widget is built before Main resumes.
		wait = false;
		// Blocks this thread in the event loop until the shell is disposed.
		loopForever();

	}

	/**
	 * Returns the display object so that other classes can use it to take
	 * control of this thread.
	 * 
	 * @return The GUI thread's display.
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * Syncronized method for changing the application's icon in the
	 * Notification Area.
	 * 
	 * @param img The new image.
	 */
	public synchronized void changeIcon(final Image img) {
		// asyncExec lets threads other than the UI thread change the icon without blocking; the
		// widget itself is only touched on the UI thread.
		display.asyncExec(new Runnable() {

			public void run() {
				if (trayItem != null) {
					trayItem.setImage(img);
				}
			}

		});
	}

	/**
	 * Syncronized method for showing an information notification popup.
	 * 
	 * @param title The title of the popup.
	 * @param message The message(body) of the popup.
	 */
	public synchronized void showInfoNotification(final String title,
			final String message, final boolean autoHide) {
		display.asyncExec(new Runnable() {

			public void run() {
				// Both tool tips share the one tray item, so the info tip is attached before it is
				// shown. trayItem is always set here, because init exits when there is no tray.
				if (trayItem.getToolTip() != infoNotification) {
					trayItem.setToolTip(infoNotification);
				}

				infoNotification.setAutoHide(autoHide);
				infoNotification.setText(title);
				infoNotification.setMessage(message);
				infoNotification.setVisible(true);
			}

		});

	}

	/**
	 * Syncronized method for showing an error notification popup.
	 * 
	 * @param title The title of the popup.
	 * @param message The message(body) of the popup.
	 */
	public synchronized void showErrorNotification(final String title,
			final String message, final boolean autoHide) {
		display.asyncExec(new Runnable() {

			public void run() {
				// Swap in the error tip, since the info tip may be the one attached.
				if (trayItem.getToolTip() != errNotification) {
					trayItem.setToolTip(errNotification);
				}

				errNotification.setAutoHide(autoHide);
				errNotification.setText(title);
				errNotification.setMessage(message);
				errNotification.setVisible(true);
			}

		});
	}

	/**
	 * Runs the event loop until the shell is disposed.
	 */
	private void loopForever() {
		display.syncExec(new Runnable() {

			public void run() {
				// Once this loop ends the display is disposed, which ends the UI of every window
				// sharing it.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
				if (imageBlue != null) {
					imageBlue.dispose();
				}
				display.dispose();
			}

		});
	}

	/**
	 * Opens Facebook in the default browser and resets the icon.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// Opening the site counts as reading the notifications, so the icon goes back to blue.
		BareBonesBrowserLaunch.openURL("http://www.facebook.com/");
		changeIcon(imageBlue);
	}

	/**
	 * Method for listening to the menu actions and to respectively call every
	 * menu item's listener.
	 * 
	 * @param e The SelectionEvent.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == menuExit) {
			Main.logger.info("Exiting " + Main.appName + " - "
					+ Main.appVersion);
			// System.exit never returns, so the cleanup after the event loop never runs; the tray
			// item is disposed here so the icon leaves the tray.
			trayItem.dispose();
			System.exit(0);
		} else if (e.getSource() == menuChangeStatus) {
			// openShell runs its own event loop, so this listener only returns after the status
			// window is closed.
			StatusShell ss = new StatusShell();
			ss.openShell();
		} else if (e.getSource() == menuRefresh) {
			// Runs on the UI thread, so the tray stays unresponsive until the check returns.
			// autoHide false keeps the result up until the user dismisses it.
			if (Bridge.getInstance().getUtils().getNewNotifications()) {
				showInfoNotification("New notifications!",
						"There are new notifications!!!", false);
				changeIcon(imageRed);
			} else {
				showInfoNotification("No new notifications",
						"There are no new notifications.", false);
				changeIcon(imageBlue);
			}
		}

	}

	/**
	 * Method for showing the popup menu on each right click.
	 * 
	 * @param e The MenuDetectEvent.
	 */
	public void menuDetected(MenuDetectEvent e) {
		popup.setVisible(true);
	}

}
