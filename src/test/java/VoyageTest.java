/*
 * Drives a voyage GameCanvas with key presses and checks its numeric state field, VoyageMidlet's
 * shared game date and the screen shown afterwards. One test sails until state 2 and answers it
 * both ways; the other uses the soft keys to dock and save, reach state 3 at the end date and
 * leave for the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class VoyageTest {
	@Test
	public void sailingRunsTheClockUntilASightedFleetIsAnsweredYes() throws Exception {
		VoyageMidlet.random = Host.seeded(50, 1);
		GameCanvas voyage = Host.voyage("sight", 0);
		long start = VoyageMidlet.gameDate.getTime().getTime();
		Host.waitFor(() -> state(voyage) == 2);
		assertTrue(VoyageMidlet.gameDate.getTime().getTime() > start);

		// No keeps sailing; yes starts the battle.
		voyage.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(1, state(voyage));
		VoyageMidlet.random = Host.seeded(50, 1);
		Host.waitFor(() -> state(voyage) == 2);
		voyage.keyPressed(Host.key(Canvas.LEFT));
		voyage.keyPressed(Host.key(Canvas.FIRE));
		Host.shown(SeaBattleCanvas.class);
	}

	@Test
	public void returningToPortAddsRepairDaysAndSavesAndTheWarEndsOn15August1945() throws Exception {
		GameCanvas voyage = Host.voyage("port", 0);
		long start = VoyageMidlet.gameDate.getTime().getTime();
		voyage.keyPressed(-7);
		assertEquals(0, state(voyage));
		// The record's second long is the saved date, which must lie at least 4 days of 86400000
		// ms past the start.
		assertTrue(savedDate("port") >= start + 4 * 86400000L);

		voyage.keyPressed(-7);
		// Moves the date forward by exactly the gap to endDate.
		VoyageMidlet.advanceDate(VoyageMidlet.endDate.getTime().getTime() - VoyageMidlet.gameDate.getTime().getTime());
		voyage.keyPressed(-7);
		assertEquals(3, state(voyage));
		assertEquals(1945, VoyageMidlet.gameDate.get(Calendar.YEAR));

		voyage.keyPressed(-6);
		assertSame(voyage, VoyageMidlet.savedScreen);
		assertEquals(1, Host.shown(MenuCanvas.class).state);
	}

	static int state(GameCanvas voyage) {
		return ((Integer) Host.get(voyage, "state")).intValue();
	}

	static long savedDate(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The first long is skipped, so only the second, the date, is returned.
		in.readLong();
		return in.readLong();
	}
}
