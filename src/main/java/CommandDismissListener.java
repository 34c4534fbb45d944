/*
 * Handles every command on the captain-name form by showing the menu canvas again, whose state is
 * left unchanged, so the mode screen reappears.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class CommandDismissListener implements CommandListener 
{
	private final MenuCanvas menuCanvas;

	CommandDismissListener(MenuCanvas menu) 
	{
		menuCanvas = menu;
	}

	public void commandAction(Command command, Displayable displayable) 
	{
		VoyageMidlet.display.setCurrent(menuCanvas);
	}
}
