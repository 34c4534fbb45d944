/*
 * Covers the load menu. With no save it shows an alert; after two voyages it lists both record
 * stores by name. Choosing one loads its date and ship type and opens the voyage. The SCREEN
 * command deletes the selected store and its row, ITEM loads the current selection, and BACK
 * returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LoadTest {
	@Test
	public void savedRecordsAreListedLoadedAndDeleted() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		// Load is the second main-menu item; here it gives only an alert.
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		Host.shown(Alert.class);

		GameCanvas voyage = Host.voyage("Old", 1);
		voyage.keyPressed(-7);
		long date = VoyageTest.savedDate("Old");
		Host.voyage("New", 0);

		MenuScreen list = open(menu);
		assertEquals(2, list.size());
		select(list, "Old");
		list.commandAction(List.SELECT_COMMAND, list);
		Host.shown(GameCanvas.class);
		assertEquals("Old", VoyageMidlet.recordName);
		assertEquals(date, VoyageMidlet.gameDate.getTime().getTime());
		assertEquals(1, VoyageMidlet.shipType);

		list = open(menu);
		select(list, "New");
		Host.command(list, Command.SCREEN);
		assertEquals(1, list.size());
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("New"));
		// recordName is blanked so the check below shows that ITEM set it by loading the one
		// remaining save.
		VoyageMidlet.recordName = "";
		Host.command(list, Command.ITEM);
		Host.shown(GameCanvas.class);
		assertEquals("Old", VoyageMidlet.recordName);

		list = open(menu);
		Host.command(list, Command.BACK);
		Host.shown(MenuCanvas.class);
	}

	static MenuScreen open(MenuCanvas menu) throws Exception {
		Host.mainMenu();
		menu.keyPressed(Host.key(Canvas.FIRE));
		return Host.shown(MenuScreen.class);
	}

	static void select(List list, String name) {
		// Record store names are unique, so at most one row matches.
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(name))
				list.setSelectedIndex(i, true);
	}
}
