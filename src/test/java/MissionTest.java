/*
 * Reaches the mission list through the new-game path and checks one briefing and the battle it
 * starts. The list holds six missions, and the fourth shows a five-item briefing. Its back command
 * returns to the list, and OK starts a battle in scenario mode with seven ships. Moving every ship
 * far away ends the battle at report screen 2 with 0 percent damage. Leaving the report goes to
 * menu state 1 with gameShown cleared, not to a voyage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MissionTest {
	@Test
	public void aMissionsBriefingStartsItsBattleWhoseReportEndsAtTheStartScreen() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		// FIRE goes to state 7 and FIRE again to state 4; from there DOWN then FIRE opens the
		// missions rather than the name form.
		menu.keyPressed(Host.key(Canvas.FIRE));
		menu.keyPressed(Host.key(Canvas.FIRE));
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		MenuScreen missions = Host.shown(MenuScreen.class);
		assertEquals(6, missions.size());

		missions.setSelectedIndex(3, true);
		missions.commandAction(List.SELECT_COMMAND, missions);
		Form briefing = Host.shown(Form.class);
		assertEquals("螳臂挡车", briefing.getTitle());
		assertEquals(5, briefing.size());
		assertEquals("1944年11月4日", ((StringItem) briefing.get(0)).getText());
		assertEquals("普通", ((StringItem) briefing.get(4)).getText());
		Host.command(briefing, Command.BACK);
		Host.shown(MenuScreen.class);

		missions.commandAction(List.SELECT_COMMAND, missions);
		Host.command(Host.shown(Form.class), Command.OK);
		SeaBattleCanvas battle = Host.shown(SeaBattleCanvas.class);
		assertTrue((Boolean) Host.get(battle, "scenarioMode"));
		WolfPack fleet = (WolfPack) Host.get(battle, "fleet");
		assertEquals(7, fleet.describeShips().length);

		battle.keyPressed(-7);
		// All ships are moved under the battle's lock while it is paused, so on resume the loop
		// finds none in range.
		synchronized (battle) {
			while (fleet.hasNextAlive())
				fleet.nextShip().x = 900;
		}
		battle.keyPressed(-7);
		Host.waitFor(() -> Host.number(battle, "screen") == 2);
		assertEquals(0, fleet.damagePercent());
		battle.keyPressed(-7);
		assertEquals(1, Host.shown(MenuCanvas.class).state);
		assertFalse(VoyageMidlet.gameShown);
	}
}
