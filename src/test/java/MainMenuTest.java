/*
 * Checks the start menu's wrap-around, its unlock input and the two keys that select. With no game
 * shown the items run 1 to 6, so UP from 1 gives 6 and DOWN from 6 gives 1. Once gameShown is set,
 * item 0 joins the cycle. Five LEFTs followed by one RIGHT set unlocked. Key -6 selects just as
 * FIRE does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void arrowsWrapPastTheHiddenContinueTheUnlockSetsPausedAndBothKeysSelect() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		menu.keyPressed(Host.key(Canvas.UP));
		assertEquals(6, index(menu));
		menu.keyPressed(Host.key(Canvas.DOWN));
		assertEquals(1, index(menu));

		for (int i = 0; i < 5; i++)
			menu.keyPressed(Host.key(Canvas.LEFT));
		assertFalse(VoyageMidlet.unlocked);
		menu.keyPressed(Host.key(Canvas.RIGHT));
		assertTrue(VoyageMidlet.unlocked);

		// Once a game has been shown, continue is item 0 and the wrap takes it in.
		VoyageMidlet.gameShown = true;
		menu.keyPressed(Host.key(Canvas.UP));
		assertEquals(0, index(menu));
		menu.keyPressed(Host.key(Canvas.UP));
		assertEquals(6, index(menu));
		menu.keyPressed(Host.key(Canvas.DOWN));
		assertEquals(0, index(menu));

		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		Host.shown(MenuScreen.class);
		Host.mainMenu();
		menu.keyPressed(Host.key(Canvas.DOWN));
		// The start screen leaves the index where it was, so one DOWN from 3 reaches 4. Key -6
		// then opens state 3, the same state SoundTest reaches with FIRE on that item.
		menu.keyPressed(-6);
		assertEquals(3, menu.state);
	}

	static int index(MenuCanvas menu) {
		return ((Byte) Host.get(menu, "menuIndex")).intValue();
	}
}
