/*
 * Tests Ship and WolfPack directly against one SeaBattleCanvas built once, without showing a
 * battle or running its loop. computeAim is private, so it is reached by reflection. The tests
 * check four things: a hit's damage state only appears after the explosion's ticks; turns wrap and
 * keep diagonal speed; the fleet's percent and score totals are right; and walks skip sunk ships.
 * VoyageMidlet.random is replaced with a seeded Random before each damage check, because a damaged
 * ship's behaviour depends on its next draw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class FleetRulesTest {
	static SeaBattleCanvas canvas;

	@BeforeClass
	public static void loadTheArt() throws Exception {
		Host.start();
		canvas = new SeaBattleCanvas();
	}

	@Test
	public void theAimLiesAheadOnTheCourseWhereTheDistancesAreInTheRatioOfMoveCodeToTen() throws Exception {
		// Every heading 0 to 7 is tried with the ship at (200, -150), so both the diagonal and the
		// straight courses are covered.
		Method computeAim = SeaBattleCanvas.class.getDeclaredMethod("computeAim", Ship.class);
		computeAim.setAccessible(true);
		for (int heading = 0; heading < 8; heading++) {
			Ship ship = new Ship(canvas);
			ship.init(1, heading, 200, -150);
			computeAim.invoke(canvas, ship);
			int x = Host.number(canvas, "targetX") - ship.x;
			int y = Host.number(canvas, "targetY") - ship.y;
			// A zero cross product with (dx, dy) puts the aim on the ship's course line, and a
			// positive dot product puts it ahead rather than behind.
			assertEquals("heading " + heading, 0, x * ship.dy - y * ship.dx);
			assertTrue("heading " + heading, x * ship.dx + y * ship.dy > 0);
			// The torpedo's run is measured from (0, 0) to the aim point, and the ship's run
			// divided by it is expected to be 0.7.
			double torpedo = Math.hypot(ship.x + x, ship.y + y);
			// The target is truncated to whole pixels, which moves the ratio by up to 0.015 here.
			assertEquals("heading " + heading, 0.7, Math.hypot(x, y) / torpedo, 0.02);
		}
	}

	@Test
	public void hitsBringTheDamageStatesOnceTheExplosionEnds() {
		// A negative draw keeps the heavily damaged battleship moving.
		VoyageMidlet.random = Host.seeded(2, -1);
		Ship ship = new Ship(canvas);
		// Type 4 hit at health 5, 2 and 1 steps through damage levels 1, 2 and 3. On each hit the
		// old level holds for two ticks and changes on the third.
		ship.init(4, 0, 0, 0);
		long score = VoyageMidlet.score;
		int[] health = { 5, 2, 1 };
		int[] states = { 1, 2, 3 };
		for (int i = 0; i < 3; i++) {
			ship.health = health[i];
			ship.takeHit();
			assertTrue(Ship.justFired);
			ship.tick();
			ship.tick();
			assertEquals(i == 0 ? 0 : states[i - 1], ship.damageLevel);
			ship.tick();
			assertEquals(states[i], ship.damageLevel);
		}
		assertEquals(3, ship.moveCode);
		assertEquals(score + 25, VoyageMidlet.score);

		// A cruiser left with one point of three is still lightly damaged, and stops when the
		// draw is positive.
		VoyageMidlet.random = Host.seeded(2, 1);
		// The same Ship object is reused: init resets it as a cruiser before this second check.
		ship.init(2, 0, 0, 0);
		ship.health = 2;
		ship.takeHit();
		ship.tick();
		ship.tick();
		ship.tick();
		assertEquals(1, ship.damageLevel);
		assertTrue(ship.autoSteer);
		assertEquals(0, ship.dx + ship.dy);
	}

	@Test
	public void turnsWrapKeepTheSpeedAndStoppedShipsDoNotTurn() {
		Ship ship = new Ship(canvas);
		ship.init(1, 0, 100, 0);
		// Turning left from heading 0 wraps to 7, and diagonal headings move 5 px on each axis.
		// For example, heading 7 gives (-5, -5) and heading 1 gives (5, -5).
		ship.turn(false);
		assertEquals(7, ship.heading);
		assertArrayEquals(new int[] { -5, -5 }, new int[] { ship.dx, ship.dy });
		ship.turn(true);
		ship.turn(true);
		assertEquals(1, ship.heading);
		assertArrayEquals(new int[] { 5, -5 }, new int[] { ship.dx, ship.dy });

		// East of the player and heading north, the chase turns left toward the west.
		ship.turn(false);
		ship.steerTowardTarget();
		assertEquals(7, ship.heading);

		// While autoSteer is set, turn leaves the heading alone.
		ship.autoSteer = true;
		ship.turn(true);
		assertEquals(7, ship.heading);
	}

	@Test
	public void theFleetSumsSunkShipsAndCompletionCountsTheShipsOfTheMission() {
		WolfPack fleet = new WolfPack(canvas);
		// Level 4 arranges eight ships, the first heading 1. Each walk here starts with
		// hasNextAlive and runs to its end before the next walk begins.
		fleet.arrange(4, 0, 0, 0);
		Ship[] ships = new Ship[8];
		for (int i = 0; fleet.hasNextAlive(); i++)
			ships[i] = fleet.nextShip();
		assertEquals(1, ships[0].heading);
		assertEquals(8, fleet.describeShips().length);
		assertEquals("航母完好", fleet.describeShips()[0]);

		ships[7].health = 0;
		ships[0].health = 0;
		// Two sunk ships out of eight read 25 percent. sumScores counts only ships at damageLevel
		// 3, so it is 0 until both levels are set, then 22.
		assertEquals(25, fleet.damagePercent());
		assertEquals(0, fleet.sumScores());
		ships[0].damageLevel = 3;
		ships[7].damageLevel = 3;
		assertEquals(22, fleet.sumScores());

		// Sunk ships drop out of the walk.
		int alive = 0;
		while (fleet.hasNextAlive()) {
			assertFalse(fleet.nextShip() == ships[0]);
			alive++;
		}
		assertEquals(6, alive);

		// Level 1 describes four ships, yet one sunk ship reads 100 percent, so the percent is not
		// the sunk share of the described ships.
		fleet.arrange(1, 0, 0, 0);
		assertEquals(4, fleet.describeShips().length);
		assertEquals(0, fleet.damagePercent());
		fleet.hasNextAlive();
		fleet.nextShip();
		fleet.nextShip().health = 0;
		assertEquals(100, fleet.damagePercent());
	}
}
