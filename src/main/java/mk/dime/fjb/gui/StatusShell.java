/*
 * Shows a small centred text field where the user types a status line. Enter hides the window,
 * passes the text to Main.utils.setMyStatus and reports success or failure through the tray GUI's
 * balloon, while Escape closes it without sending anything. openShell blocks its caller by running
 * a nested event loop on the default display until one of these keys disposes the shell.
 */
package mk.dime.fjb.gui;

import mk.dime.fjb.Main;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StatusShell implements KeyListener {
	
	private Text text; 
	private Shell shell;
	private Display display;
	
	public StatusShell(){
		init();
	}
	
	private void init(){
		display = Display.getDefault();
		
		display.syncExec(new Runnable() {

			public void run() {
				shell = new Shell(display, SWT.NONE);
				shell.setText("Facebook status");
				shell.setLayout(new FillLayout());
				shell.setSize(600, 70);
				
				Rectangle shellRect = shell.getBounds();
				Rectangle displayRect = display.getBounds();

				// Centres the window, e.g. a 1920x1080 display and the 600x70 shell give x=660 and
				// y=505.
				int x = (displayRect.width - shellRect.width) / 2;
				int y = (displayRect.height - shellRect.height) / 2;

				shell.setLocation(x, y);
				
				
				
				text = new Text(shell, SWT.BORDER);
				text.setFont(new Font(display, "Arial", 42, SWT.NONE));
				text.setBackground(new Color(display, 109, 132, 180));
				text.setForeground(new Color(display, 255, 255, 255));
				text.addKeyListener(StatusShell.this);
			}
			
		});
	}
	
	public void openShell(){
		display.syncExec(new Runnable() {

			public void run() {
				shell.open();
				
				//while the shell is visible
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}

				Main.logger.debug("Shell closed.");
			}
			
		});
	}
	
	public void keyPressed(KeyEvent e){
		if(e.keyCode == SWT.ESC){
			shell.dispose();		
		}
		else if(e.keyCode == SWT.CR){
			// Hidden before the status call so the window vanishes at once; disposing it
			// afterwards is what ends the loop in openShell.
			shell.setVisible(false);
			Main.logger.debug("I'm here");
			boolean status = Main.utils.setMyStatus(text.getText());
			if(status)
				Main.mainGUI.showInfoNotification("Status notification", "Status succesfully changed.", true);
			else
				Main.mainGUI.showErrorNotification("Status notification", "Error while changing status!", true);
			Main.logger.debug("I'm here2");
			shell.dispose();
		}
	}
	
	public void keyReleased(KeyEvent e){
	}
}
