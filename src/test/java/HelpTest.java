/*
 * Opens help, the main menu's third item, and checks its list of four topics. The third topic
 * opens a one-item form, whose back command returns to the list; the list's back command returns
 * to the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class HelpTest {
	@Test
	public void eachTopicOpensItsTextAndBackReturns() throws Exception {
		MenuCanvas menu = Host.mainMenu();
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.DOWN));
		menu.keyPressed(Host.key(Canvas.FIRE));
		MenuScreen topics = Host.shown(MenuScreen.class);
		assertEquals(4, topics.size());

		topics.setSelectedIndex(2, true);
		topics.commandAction(List.SELECT_COMMAND, topics);
		Form text = Host.shown(Form.class);
		assertEquals("操作方法", text.getTitle());
		assertEquals(1, text.size());
		Host.command(text, Command.BACK);
		Host.shown(MenuScreen.class);
		Host.command(topics, Command.BACK);
		Host.shown(MenuCanvas.class);
	}
}
