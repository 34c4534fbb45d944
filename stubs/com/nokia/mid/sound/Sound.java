/*
 * Stand-in for the Nokia UI API's tone player, which is the phone's own code and is served by no
 * registry. It makes no sound; it keeps the playing state that its callers read.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int SOUND_PLAYING = 1;
	private int state;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = 0;
	}

	public void play(int loop) {
		// Stays playing until stop(), unlike real tones, which finish.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = 0;
	}

	public int getState() {
		return state;
	}
}
