package mk.dime.fjb.gui;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Tests the utility thread that owns its own display. Surefire runs each test
 * class in its own JVM, as GTK allows one display a process.
 * 
 */
public class SWTUtilTest {

	/**
	 * A new shell is created on the started thread's display.
	 */
	@Test(timeout = 10000)
	public void newShellIsCreatedOnTheStartedThread() {
		SWTUtil util = new SWTUtil();
		util.start();
		// Busy-waits until the started thread has its shell. The 10 s timeout ends the test if
		// that never happens.
		while (util.getWait()) {
			System.out.print("");
		}
		assertFalse(util.getNewShell().isDisposed());
	}

}
