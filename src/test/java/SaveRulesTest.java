/*
 * Checks ScoreStore's ranking and a save-and-load round trip. offer closes the store and reads it
 * again after each add, so every assertion sees what was written rather than what was held in
 * memory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveRulesTest {
	@Test
	public void scoresMoveUpByIdGoAfterEqualsAndStopAtFive() throws Exception {
		Host.start();
		try {
			// Any store left under this name is deleted so that only these offers are ranked; a
			// failed delete is ignored.
			RecordStore.deleteRecordStore("☆");
		} catch (Exception e) {
		}
		offer(50, "A", 1);
		offer(40, "B", 2);
		offer(30, "C", 3);
		// A second offer for id 3 replaces its 30 with 60 and moves it first, rather than adding a
		// row, so C appears once.
		offer(60, "C", 3);
		// D's 40 ties with B's and is placed after it.
		ScoreStore store = offer(40, "D", 4);
		assertArrayEquals(new long[] { 60, 50, 40, 40 }, store.scores);
		assertArrayEquals(new long[] { 3, 1, 2, 4 }, store.scoreIds);
		assertArrayEquals(new String[] { "C", "A", "B", "D" }, store.scoreNames);

		offer(70, "E", 5);
		// After E and F there are seven ids and five slots. Only the first four ids are compared,
		// so the fifth, held by one of the 40s, is left unchecked.
		store = offer(80, "F", 6);
		assertArrayEquals(new long[] { 80, 70, 60, 50, 40 }, store.scores);
		assertArrayEquals(new long[] { 6, 5, 3, 1 }, Arrays.copyOf(store.scoreIds, 4));
	}

	@Test
	public void aSaveLoadsBackAndAFailedLoadKeepsTheGame() throws Exception {
		Host.mainMenu();
		VoyageMidlet.recordName = "trip";
		VoyageMidlet.instance.newGame(3);
		VoyageMidlet.score = 1234;
		VoyageMidlet.startTime = 42;
		VoyageMidlet.advanceDate(86400000L);
		long date = VoyageMidlet.gameDate.getTime().getTime();
		VoyageMidlet.saveGame();

		VoyageMidlet.recordName = "other";
		VoyageMidlet.instance.newGame(1);
		// Loading trip over a different new game restores its score, ship type, start time and
		// date.
		VoyageMidlet.instance.loadGame("trip");
		assertEquals(1234, VoyageMidlet.score);
		assertEquals(3, VoyageMidlet.shipType);
		assertEquals(42, VoyageMidlet.startTime);
		assertEquals(date, VoyageMidlet.gameDate.getTime().getTime());

		// A name with no record store leaves all loaded values as they were, and the voyage stays
		// shown.
		VoyageMidlet.instance.loadGame("missing");
		assertEquals(1234, VoyageMidlet.score);
		assertEquals(date, VoyageMidlet.gameDate.getTime().getTime());
		Host.shown(GameCanvas.class);
	}

	static ScoreStore offer(long score, String name, long id) {
		ScoreStore store = new ScoreStore();
		store.addScore(score, name, id);
		store.close();
		store = new ScoreStore();
		store.close();
		return store;
	}
}
