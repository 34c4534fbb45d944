/*
 * Follows the new-voyage path: two FIREs reach state 4, and a third opens a name form. A null name
 * saves nothing, and the form's back command returns to state 4. Key -6 reopens the form, and a
 * real name moves the menu to ship choice in state 6. shipIndex runs 0 to 3 without wrapping. FIRE
 * on index 2 starts a voyage with shipType 2, saved under the name with the date in 1942.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewCampaignTest {
	@Test
	public void theCaptainsNameAndShipStartASavedVoyage() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(7, menu.state);
		menu.keyPressed(Host.key(Canvas.FIRE));
		assertEquals(4, menu.state);
		menu.keyPressed(Host.key(Canvas.FIRE));
		Form form = Host.shown(Form.class);
		TextField name = (TextField) form.get(0);
		VoyageMidlet.recordName = null;
		name.notifyStateChanged();
		// recordName is still null after the notify, so the field's listener took no name from an
		// empty field.
		assertNull(VoyageMidlet.recordName);

		// The form's command goes back to the canvas with nothing saved.
		Host.command(form, Command.BACK);
		Host.shown(MenuCanvas.class);
		assertEquals(4, menu.state);

		menu.keyPressed(-6);
		form = Host.shown(Form.class);
		name = (TextField) form.get(0);
		name.setString("Kim");
		name.notifyStateChanged();
		// The name's thread shows the canvas until the form is gone; keys wait for it to end.
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NameSaveThread));
		Host.waitFor(() -> Host.current() == menu);
		assertEquals(6, menu.state);
		assertEquals("Kim", VoyageMidlet.recordName);

		menu.keyPressed(Host.key(Canvas.LEFT));
		assertEquals(0, menu.shipIndex);
		// Four RIGHTs from 0 stop at 3, so the index is clamped at both ends, not wrapped.
		for (int i = 0; i < 4; i++)
			menu.keyPressed(Host.key(Canvas.RIGHT));
		assertEquals(3, menu.shipIndex);
		menu.keyPressed(Host.key(Canvas.LEFT));
		menu.keyPressed(Host.key(Canvas.FIRE));

		Host.shown(GameCanvas.class);
		assertEquals(2, VoyageMidlet.shipType);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("Kim"));
		assertEquals(1942, VoyageMidlet.gameDate.get(java.util.Calendar.YEAR));
	}
}
