/*
 * Checks that the menu's continue item goes back to whichever screen was left with key -6. Leaving
 * the battle sets its loop thread to null, and continuing starts a new thread. Leaving the voyage
 * and continuing keeps it at sea rather than resetting it to port.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void continueReturnsToTheBattleOrTheVoyageThatWasLeft() throws Exception {
		SeaBattleCanvas battle = Host.battle(0, 7);
		battle.keyPressed(-6);
		assertNull(Host.get(battle, "thread"));
		MenuCanvas menu = Host.shown(MenuCanvas.class);
		menu.keyPressed(Host.key(Canvas.UP));
		menu.keyPressed(Host.key(Canvas.FIRE));
		Host.shown(SeaBattleCanvas.class);
		assertNotNull(Host.get(battle, "thread"));

		GameCanvas voyage = Host.voyage("continue", 0);
		voyage.keyPressed(-6);
		Host.shown(MenuCanvas.class);
		menu.keyPressed(Host.key(Canvas.FIRE));
		Host.shown(GameCanvas.class);
		// Still at sea: the voyage is not set back to port.
		assertNotEquals(0, VoyageTest.state(voyage));
	}
}
