/*
 * Stand-in for the Nokia UI API's DirectUtils, which is the phone's own code and is served by no
 * registry. It holds only the members this project calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}

	/*
	 * Decodes the picture into a mutable image, so that its getGraphics() can be read from.
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		Image decoded = Image.createImage(data, offset, length);
		Image image = Image.createImage(decoded.getWidth(), decoded.getHeight());
		image.getGraphics().drawImage(decoded, 0, 0, Graphics.TOP | Graphics.LEFT);
		return image;
	}
}
