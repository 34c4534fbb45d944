/*
 * Checks the start sequence: the menu begins in splash state 0, moves on its own to cover state 5,
 * and the voyage and battle screens are built. A DOWN on the cover then opens the main menu in
 * state 1 on the same canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashGivesWayToTheCoverWhoseKeyOpensTheMainMenu() throws Exception {
		MenuCanvas menu = Host.start();
		assertEquals(0, menu.state);
		Host.waitFor(() -> menu.state == 5);
		Host.waitFor(() -> Host.get(VoyageMidlet.instance, "voyageScreen") instanceof GameCanvas
				&& Host.get(VoyageMidlet.instance, "gameScreen") instanceof SeaBattleCanvas);
		menu.keyPressed(Host.key(javax.microedition.lcdui.Canvas.DOWN));
		assertEquals(1, menu.state);
		assertTrue(Host.current() == menu);
	}
}
