/*
 * Switches the display from the name form to the menu canvas in ship-select state, with the first
 * ship chosen, on a separate thread.
 */
import javax.microedition.lcdui.Form;

class NameSaveThread extends Thread 
{
	private final NameFieldListener owner;

	NameSaveThread(NameFieldListener listener) 
	{
		owner = listener;
	}

	public void run() 
	{
		// Repeats while a Form is still current, since setCurrent may take effect after the call
		// returns.
		while (VoyageMidlet.display.getCurrent() instanceof Form) 
		{
			// Switch the menu to ship selection
			owner.menuCanvas.state = MenuCanvas.STATE_SHIP_SELECT;
			owner.menuCanvas.shipIndex = 0;
			VoyageMidlet.display.setCurrent(owner.menuCanvas);
		}
	}
	
}
