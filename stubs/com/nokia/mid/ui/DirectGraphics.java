/*
 * Stand-in for the Nokia UI API's DirectGraphics, which is the phone's own code and is served by
 * no registry. It draws through the MIDP 2.0 Graphics it wraps and holds only the members this
 * project calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/*
	 * The manipulation is 0, a counter-clockwise rotation of 90, 180 or 270 degrees, 8192 for a
	 * horizontal flip or 16384 for a vertical flip.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
			case 90: transform = Sprite.TRANS_ROT270; break;
			case 180: transform = Sprite.TRANS_ROT180; break;
			case 270: transform = Sprite.TRANS_ROT90; break;
			case 8192: transform = Sprite.TRANS_MIRROR; break;
			case 16384: transform = Sprite.TRANS_MIRROR_ROT180; break;
			// Combined flip and rotation flags fall through to no transform here; Nokia's
			// DirectGraphics applies them together.
			default: transform = Sprite.TRANS_NONE;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int color = g.getColor();
		g.setColor(argbColor);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		g.setColor(color);
	}

	/*
	 * MIDP Graphics has no alpha, so only the colour is set.
	 */
	public void setARGBColor(int argbColor) {
		g.setColor(argbColor);
	}

	/*
	 * Reads the pixels of the image behind the Graphics, each packed as ARGB 4444.
	 */
	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
		// The format argument is ignored and ARGB 4444 is always produced; Nokia's version
		// converts to the format asked for.
		int[] argb = new int[width * height];
		((DisplayGraphics) g).getImage().getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = argb[row * width + col];
				pixels[offset + row * scanlength + col] = (short) ((p >>> 16 & 0xF000) | (p >>> 12 & 0xF00) | (p >>> 8 & 0xF0) | (p >>> 4 & 0xF));
			}
		}
	}
}
