/*
 * Runs a dedicated SWT user-interface thread: run() creates its own Display, clears the wait flag
 * and then dispatches events until that display is disposed. Callers poll getWait() until it is
 * false before calling the shell helpers, which hand their work to this thread.
 */
package mk.dime.fjb.gui;

import mk.dime.fjb.Main;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A thread that owns its own display and helps create, open and run shells
 * on it.
 *
 */
public class SWTUtil extends Thread{

	private Display display = null;
	private Shell shell = null;
	
	private boolean wait = true;
	
	public SWTUtil() {
		super("User Interface Thread");
	}
	
	@Override
	public void run() {
		display = new Display();
		Main.logger.debug("Display created in the '" + this.getName()
				+ "' thread.");
		// Set only after the display exists; the shell helpers depend on this order.
		wait = false;
		while (!display.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	public boolean getWait(){
		return wait;
	}
	
	public Shell getNewShell() {
		display.syncExec(new Runnable() {
			public void run() { 
				shell = new Shell(display);
				Main.logger.debug("Created new shell");
			}
		});
		return shell;
	}
	
	public void openShell(final Shell shell){
		display.syncExec(new Runnable() {
			public void run() { shell.open(); }
		});
	}
	
	public void loopForever(final Shell shell){
		display.asyncExec(new Runnable(){
			public void run(){
				while (!shell.isDisposed()) {
	    			if (!display.readAndDispatch())
	    				display.sleep();
	    		}
			}
		});
	}

}
