/*
 * Choosing the main menu's last item, reached by wrapping UP from the first, ends the MIDlet:
 * MicroEmulator drops its context and the game screen's loop thread is set to null.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void theLastItemEndsTheMidlet() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		assertNotNull(MIDletBridge.getMIDletContext(VoyageMidlet.instance));
		menu.keyPressed(Host.key(Canvas.UP));
		menu.keyPressed(Host.key(Canvas.FIRE));
		Host.waitFor(() -> MIDletBridge.getMIDletContext(VoyageMidlet.instance) == null);
		assertNull(Host.get(Host.get(VoyageMidlet.instance, "gameScreen"), "thread"));
	}
}
