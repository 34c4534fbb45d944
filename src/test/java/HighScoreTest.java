/*
 * Saves six games with different start times and falling scores. It then checks that the score
 * store keeps the top five, and that the high-score screen draws only the current game's row in
 * yellow. The row check paints the menu into a 128x128 image and scans 14 px bands starting 30 px
 * down and 17 px apart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HighScoreTest {
	@Test
	public void everySaveOffersItsScoreAndTheTopFiveShowWithTheCurrentGameHighlighted() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		VoyageMidlet.recordName = "ace";
		for (int i = 1; i <= 6; i++) {
			VoyageMidlet.startTime = i;
			VoyageMidlet.score = 70 - 10 * i;
			VoyageMidlet.saveGame();
		}
		ScoreStore store = new ScoreStore();
		store.close();
		// The sixth save, scoring 10, falls below the five kept.
		assertArrayEquals(new long[] { 60, 50, 40, 30, 20 }, store.scores);

		// startTime 3 is the save that scored 40, third in the table, so only row 2 should have
		// yellow.
		VoyageMidlet.startTime = 3;
		for (int i = 0; i < 4; i++)
			menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(2, menu.state);
		Image screen = Image.createImage(128, 128);
		menu.paint(screen.getGraphics());
		for (int row = 0; row < 5; row++)
			assertEquals("row " + row, row == 2, hasYellow(screen, 30 + 17 * row));

		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(1, menu.state);
	}

	static boolean hasYellow(Image screen, int top) {
		int[] pixels = new int[128 * 14];
		// Alpha is masked off, so only a pixel's RGB is compared with pure yellow.
		screen.getRGB(pixels, 0, 128, 0, top, 128, 14);
		for (int p : pixels)
			if ((p & 0xFFFFFF) == 0xFFFF00)
				return true;
		return false;
	}
}
