/*
 * Stand-in for the Nokia UI API's FullCanvas, which is the phone's own code and is served by no
 * registry. It is a MIDP 2.0 Canvas in full-screen mode, so drawing starts at the screen's top-left
 * and the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are accepted, unlike Nokia's FullCanvas, which rejects them.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
