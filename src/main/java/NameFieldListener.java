/*
 * Reacts to edits of the name field: any change that leaves non-empty text stores the name in
 * VoyageMidlet.recordName and starts NameSaveThread to move on.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class NameFieldListener implements ItemStateListener 
{
	/**
	 * Package-visible so that NameSaveThread can reach the canvas through its owner.
	 */
	final MenuCanvas menuCanvas;
	private final Form form;

	NameFieldListener(MenuCanvas menu, Form form) 
	{
		menuCanvas = menu;
		this.form = form;
	}

	public void itemStateChanged(Item item) 
	{
		// Item 0 is the single TextField that openNameInput appends to the form.
		String name = ((TextField) form.get(0)).getString();
		if (name != null && name.length() != 0) 
		{
			VoyageMidlet.recordName = name;
			new NameSaveThread(this).start();
		}
	}
}
