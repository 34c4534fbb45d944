/*
 * Walks one battle through the player's controls. DOWN turns the player's autoSteer on and UP
 * turns it off; LEFT and RIGHT change the heading only while autoSteer is off. Key 51 switches the
 * map screen. Key -7 pauses: the arrows then scroll the view and FIRE locks aim on the ship at its
 * centre, while FIRE with the battle running launches a torpedo. Key 49 opens a menu whose back
 * command returns to the same battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

public class BattleTest {
	@Test
	public void theRudderPauseMapAndLockedAimLaunchATorpedo() throws Exception {
		SeaBattleCanvas battle = Host.battle(0, 7);
		Ship player = (Ship) Host.get(battle, "player");
		battle.keyPressed(Host.key(Canvas.DOWN));
		assertTrue(player.autoSteer);
		battle.keyPressed(Host.key(Canvas.RIGHT));
		assertEquals(0, player.heading);
		battle.keyPressed(Host.key(Canvas.UP));
		assertFalse(player.autoSteer);
		battle.keyPressed(Host.key(Canvas.RIGHT));
		assertEquals(1, player.heading);
		battle.keyPressed(Host.key(Canvas.LEFT));
		assertEquals(0, player.heading);

		battle.keyPressed(51);
		assertEquals(1, Host.number(battle, "screen"));
		battle.keyPressed(51);
		assertEquals(0, Host.number(battle, "screen"));

		// Paused, the arrows move the view and FIRE locks the ship under its centre.
		battle.keyPressed(-7);
		assertEquals(1, Host.number(battle, "state"));
		battle.keyPressed(Host.key(Canvas.UP));
		Host.waitFor(() -> Host.number(battle, "offsetY") >= 60);
		battle.keyReleased(Host.key(Canvas.UP));
		Ship ship = Host.firstShip(battle);
		// The ship is placed at the player's position minus the scroll offset, which puts it under
		// the view's centre, where FIRE looks for a target.
		ship.x = player.x - Host.number(battle, "offsetX");
		ship.y = player.y - Host.number(battle, "offsetY");
		battle.keyPressed(Host.key(Canvas.FIRE));
		assertTrue(ship.targeted);
		assertTrue((Boolean) Host.get(battle, "showAim"));
		assertEquals(ship.x, Host.number(battle, "targetX"));
		assertTrue(Host.number(battle, "targetY") < ship.y);
		assertTrue((Boolean) Host.get(battle, "aimHit"));

		battle.keyPressed(-7);
		assertEquals(0, Host.number(battle, "state"));
		int torpedoes = Host.number(battle, "torpedoCount");
		battle.keyPressed(Host.key(Canvas.FIRE));
		// Launching uses the top free slot: with n torpedoes left, slot n - 1 becomes active and
		// the count falls to n - 1.
		assertEquals(torpedoes - 1, Host.number(battle, "torpedoCount"));
		assertEquals(1, ((Missile[]) Host.get(battle, "torpedoes"))[torpedoes - 1].active);

		battle.keyPressed(49);
		Host.command(Host.shown(MenuScreen.class), Command.BACK);
		Host.shown(SeaBattleCanvas.class);
	}
}
