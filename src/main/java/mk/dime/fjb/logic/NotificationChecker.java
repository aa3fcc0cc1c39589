package mk.dime.fjb.logic;

import mk.dime.fjb.Main;
import mk.dime.fjb.gui.MainGUI;

/**
 * A thread which checks the bridge for new notifications at once and then
 * every minute, and tells the user of them.
 * 
 */
public class NotificationChecker extends Thread {

	private MainGUI mainGUI;

	public NotificationChecker(MainGUI mainGUI) {
		super("NotificationChecker");
		// Daemon, so this endless loop never keeps the JVM alive once the rest of the program
		// ends.
		setDaemon(true);
		this.mainGUI = mainGUI;
	}

	/**
	 * Checks for new notifications for as long as the program runs.
	 */
	@Override
	public void run() {
		while (true) {
			// The check comes before the first sleep, so notifications unread at start show at
			// once.
			if (Main.utils.getNewNotifications()) {
				mainGUI.showInfoNotification("New notifications!",
						"There are new notifications!!!", false);
				mainGUI.changeIcon(MainGUI.imageRed);
			}
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				// An interrupt is the only way out of the loop.
				return;
			}
		}
	}

}
