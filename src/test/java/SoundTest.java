/*
 * Checks the sound setting at main-menu item 4. LEFT turns soundOn off, FIRE returns to state 1,
 * and after that a menu move starts no tune. Reopened with -6, RIGHT turns sound on and -7 leaves;
 * the next move then leaves currentSound playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundTest {
	@Test
	public void theSettingTurnsTunesOffAndOn() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		for (int i = 0; i < 3; i++)
			menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(3, menu.state);
		menu.keyPressed(Host.key(Canvas.LEFT));
		assertFalse(VoyageMidlet.soundOn);
		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(1, menu.state);

		// currentSound is cleared first, so a null after the move shows that no tune was started.
		Host.set(VoyageMidlet.instance, "currentSound", null);
		menu.keyPressed(Host.key(Canvas.UP));
		assertNull(Host.get(VoyageMidlet.instance, "currentSound"));

		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(-6);
		menu.keyPressed(Host.key(Canvas.RIGHT));
		assertTrue(VoyageMidlet.soundOn);
		menu.keyPressed(-7);
		menu.keyPressed(Host.key(Canvas.UP));
		Sound sound = (Sound) Host.get(VoyageMidlet.instance, "currentSound");
		assertEquals(Sound.SOUND_PLAYING, sound.getState());
	}
}
