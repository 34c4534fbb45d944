/*
 * Drives a live sea battle through its key handler and direct field writes to check four endings:
 * a torpedo sinking a ship, a ship escaping, the player being sunk, and running out of torpedoes.
 * Each test opens a fresh battle through Host and presses key -7 to pause it. While paused it
 * places ships or changes counts, then presses -7 again to resume and polls the fields the battle
 * loop writes. stoppedAhead must run before fire, because fire launches from the pause that
 * stoppedAhead leaves and then resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleRulesTest {
	@Test
	public void aHitDamagesTheLastHitSinksAndTheWonReportReturnsToTheVoyage() throws Exception {
		SeaBattleCanvas battle = Host.battle(0, 7);
		Ship ship = stoppedAhead(battle);
		fire(battle);
		Host.waitFor(() -> "战列舰被击中".equals(Host.get(battle, "message")));
		// One hit lowers health by one, and the battle reports the hit through its message field,
		// which is what the wait above watches.
		assertEquals(4, ship.health);

		// The battle is paused again before health is forced to 1, so the loop cannot move
		// anything during the change and the next torpedo is the last hit.
		battle.keyPressed(-7);
		ship.health = 1;
		// The score is read before the sinking because a sunk battleship adds exactly 25 to it,
		// and screen 2 is the report that shows the score text.
		long score = VoyageMidlet.score;
		fire(battle);
		Host.waitFor(() -> Host.number(battle, "state") == 2);
		assertEquals("战列舰被击毁", Host.get(battle, "message"));
		assertEquals(score + 25, VoyageMidlet.score);
		assertEquals(3, ship.damageLevel);
		assertEquals(2, Host.number(battle, "screen"));
		assertEquals("2万5千吨", Host.get(battle, "scoreText"));

		// Leaving the report after a win returns to the voyage, not to the menu.
		battle.keyPressed(-7);
		Host.shown(GameCanvas.class);
	}

	@Test
	public void aShipPastTheRangeEscapes() throws Exception {
		SeaBattleCanvas battle = Host.battle(0, 7);
		battle.keyPressed(-7);
		// x 800 is outside the battle's range, so on resume the battle ends in state 2 with the
		// escape message and a score text different from a win's.
		Host.firstShip(battle).x = 800;
		battle.keyPressed(-7);
		Host.waitFor(() -> Host.number(battle, "state") == 2);
		assertEquals("战列舰逃离", Host.get(battle, "message"));
		assertEquals("零吨", Host.get(battle, "scoreText"));
	}

	@Test
	public void aChasingShipAlongsideHitsThePlayerAndSinkingFadesToTheStartScreen() throws Exception {
		// At level 1 both ships steer themselves and the enemy sits 10 px to the player's side, so
		// with the player on 1 health a single hit sinks it.
		SeaBattleCanvas battle = Host.battle(1, 7);
		battle.keyPressed(-7);
		Ship player = (Ship) Host.get(battle, "player");
		Ship ship = Host.firstShip(battle);
		player.autoSteer = true;
		ship.autoSteer = true;
		ship.x = player.x + 10;
		ship.y = player.y;
		player.health = 1;
		Ship.justFired = true;
		// hitsTaken is read first so the check below shows the fatal hit adds exactly one.
		int days = GameCanvas.hitsTaken;
		battle.keyPressed(-7);
		Host.waitFor(() -> player.health == 0);
		assertEquals(days + 1, GameCanvas.hitsTaken);
		// State 3 follows the player's sinking; it ends at menu state 1 with gameShown cleared,
		// which hides the menu's continue item again.
		Host.waitFor(() -> Host.number(battle, "state") == 3);
		assertEquals(1, Host.shown(MenuCanvas.class).state);
		assertFalse(VoyageMidlet.gameShown);
	}

	@Test
	public void withNoTorpedoesLeftTheBattleEndsAndItsReportAddsDaysSavesAndSails() throws Exception {
		// With torpedoCount at 0, resuming ends the battle in state 2. Leaving its report (screen
		// 3) moves the game date on at least four days, sets the voyage back to state 0 and saves
		// under the name Host.battle used.
		SeaBattleCanvas battle = Host.battle(0, 7);
		battle.keyPressed(-7);
		Host.set(battle, "torpedoCount", 0);
		battle.keyPressed(-7);
		Host.waitFor(() -> Host.number(battle, "state") == 2);
		long date = VoyageMidlet.gameDate.getTime().getTime();
		battle.keyPressed(-7);
		assertEquals(3, Host.number(battle, "screen"));
		GameCanvas voyage = Host.shown(GameCanvas.class);
		assertEquals(0, VoyageTest.state(voyage));
		assertTrue(VoyageMidlet.gameDate.getTime().getTime() >= date + 4 * 86400000L);
		assertEquals(VoyageMidlet.gameDate.getTime().getTime(), VoyageTest.savedDate("battle"));
	}

	/*
	 * Pauses the battle and stops its only ship 60 px ahead of the player.
	 */
	static Ship stoppedAhead(SeaBattleCanvas battle) {
		battle.keyPressed(-7);
		Ship player = (Ship) Host.get(battle, "player");
		Ship ship = Host.firstShip(battle);
		ship.autoSteer = true;
		ship.x = player.x;
		// 60 px straight above the player is the same point that fire aims its torpedo at.
		ship.y = player.y - 60;
		return ship;
	}

	/*
	 * Launches a torpedo from the paused player at the ship and resumes.
	 */
	static void fire(SeaBattleCanvas battle) {
		// Torpedo slot 0 is launched from the player toward (x, y - 60) while the battle is
		// paused, so it only starts moving after the resume below.
		Ship player = (Ship) Host.get(battle, "player");
		((Missile[]) Host.get(battle, "torpedoes"))[0].launch(player.x, player.y, player.x, player.y - 60);
		battle.keyPressed(-7);
	}
}
