import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * MIDlet holding the screens, the saved game, the tunes and the fixed point
 * maths helpers.
 */
public final class VoyageMidlet extends MIDlet implements Runnable {
	/**
	 * The four ship tables below are indexed by the same ship type, 0 to 3, so they must keep four
	 * entries each.
	 */
	static final int chunkSize = 128;
	static final int bankSize = 128;
	static int[] shipTorpedoes = new int[] { 25, 30, 35, 40 };
	static int[] shipArmour = new int[] { 2, 3, 4, 5 };
	static int[] shipEndurance = new int[] { 20, 32, 28, 36 };
	static String shipTypes[] = new String[] { "S型", "海豚型", "抹香鲸型", "独角鲸型" };
	static String shipNames[] = new String[] {
			"潜艇", "驱逐舰", "巡洋舰", "运输船", "战列舰", "航母"
	};
	static VoyageMidlet instance;
	static Display display;
	static boolean gameShown;
	static boolean unlocked;
	static int shipType;
	static long score;
	static long startTime;
	static String recordName;
	static Calendar gameDate;
	static Calendar endDate;
	static Displayable savedScreen;
	static Random random = new Random();
	private static long dateMillis;
	static boolean soundOn = true;
	/**
	 * Each tune is handed unchanged to a Nokia Sound object as format type 1.
	 */
	private static final byte[] introTune = new byte[]{
		(byte)2,(byte)74,(byte)58,(byte)-128,(byte)64,
		(byte)0,
		(byte)-13,(byte)72,(byte)34,
		(byte)-61,(byte)76,(byte)53,(byte)2,
		(byte)-84,(byte)34,(byte)-64,(byte)0
	};
	private static final byte[] sailTune = new byte[]{
		(byte)2,(byte)74,(byte)58,(byte)-128,(byte)64,
		(byte)1,(byte)82,(byte)72,(byte)45,
		(byte)2,(byte)113,(byte)73,(byte)24,(byte)32,(byte)-44,(byte)18,(byte)114,(byte)0,(byte)0
	};
	private static final byte[] victoryTune = new byte[] {
		(byte)2,(byte)74,(byte)58,(byte)-128,(byte)64,
		(byte)0,
		(byte)-46,(byte)-56,(byte)49,(byte)3,
		(byte)-112,(byte)35,(byte)18,(byte)-80,(byte)0
	};
	
	private static final byte[] endingTuneLose = new byte[]{
		(byte)2,(byte)74,(byte)58,(byte)-128,(byte)64,
		(byte)6,
		(byte)-78,(byte)8,(byte)34,
		(byte)-126,(byte)-56,(byte)44,(byte)-61,
		(byte)12,(byte)52,(byte)-125,(byte)76,
		(byte)48,(byte)-62,(byte)-56,(byte)44,
		(byte)-62,(byte)108,(byte)34,(byte)-126,
		(byte)44,(byte)42,(byte)-62,(byte)-56,
		(byte)44,(byte)-62,(byte)-52,(byte)44,
		(byte)-125,(byte)76,(byte)73,(byte)22,
		(byte)19,(byte)33,(byte)20,(byte)16,
		(byte)-127,(byte)20,(byte)19,(byte)65,
		(byte)54,(byte)17,(byte)98,(byte)13,
		(byte)32,(byte)-45,(byte)18,(byte)69,
		(byte)-120,(byte)56,(byte)-61,(byte)76,
		(byte)48,(byte)-62,(byte)-52,(byte)38,
		(byte)-126,(byte)44,(byte)38,(byte)-62,
		(byte)-48,(byte)44,(byte)-45,(byte)80,
		(byte)73,(byte)22,(byte)-109,(byte)65,
		(byte)22,(byte)32,(byte)-45,(byte)12,
		(byte)16,(byte)-79,(byte)0,(byte)0
	};
	
	private static final byte[] endingTuneWin = new byte[]{
		(byte)2,(byte)74,(byte)58,(byte)-128,(byte)64,
		(byte)4,
		(byte)17,(byte)-24,(byte)44,(byte)-45,
		(byte)16,(byte)44,(byte)-62,(byte)108,
		(byte)44,(byte)-61,(byte)12,(byte)52,
		(byte)-62,(byte)-52,(byte)42,(byte)-46,
		(byte)-48,(byte)42,(byte)-62,(byte)108,
		(byte)34,(byte)-46,(byte)112,(byte)42,
		(byte)-62,(byte)12,(byte)44,(byte)-45,
		(byte)16,(byte)44,(byte)-62,(byte)108,
		(byte)44,(byte)-61,(byte)12,(byte)52,
		(byte)-62,(byte)-52,(byte)42,(byte)-61,
		(byte)76,(byte)48,(byte)-61,(byte)-116,
		(byte)52,(byte)-125,(byte)76,(byte)0
	};
	
	/**
	 * Priority of the tune last started. A playing tune is only cut off by a tune of higher
	 * priority.
	 */
	private static volatile int soundPriority;
	
	private static Sound currentSound;
	private MenuCanvas startScreen;
	private GameCanvas voyageScreen;
	private SeaBattleCanvas gameScreen;

	/**
	 * Numbers are signed 64-bit fixed point with 24 fraction bits, so 1.0 is 16777216.
	 */
	private static final int fractionBits = 24;
	private static final int decimalDigits = 8;
	private static final long fixedOne = 1L << fractionBits;
	private static final long fractionMask = fixedOne - 1L;
	/**
	 * Equals 10 to the power decimalDigits; the two must change together.
	 */
	private static final long decimalScale = 100000000L;
	public static final long maxLong = 0x7fffffffffffffffL;

	/*
	 * Initialise the MIDlet.
	 */
	public VoyageMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		gameDate = Calendar.getInstance();
		endDate = Calendar.getInstance();
		// Only year, month and day are set. The time of day keeps the moment of construction, as
		// it does in newGame.
		endDate.set(Calendar.YEAR, 1945);
		endDate.set(Calendar.MONTH, Calendar.AUGUST);
		endDate.set(Calendar.DAY_OF_MONTH, 15);
	}

	/*
	 * Start the MIDlet.
	 */
	public void startApp() {
		Displayable current = display.getCurrent();
		if (current == null) {
			display.setCurrent(startScreen = new MenuCanvas());
		} else {
			// Restarts the thread that pauseApp stopped.
			if (current == gameScreen)
				gameScreen.startThread();
			display.setCurrent(current);
		}
	}

	/*
	 * Pause the MIDlet.
	 */
	public void pauseApp() {
		if (display.getCurrent() == gameScreen)
			gameScreen.stopThread();
	}

	/*
	 * Destroy the MIDlet.
	 */
	public void destroyApp(boolean unconditional) {
		if (gameScreen != null)
			gameScreen.stopThread();
		notifyDestroyed();
	}
	
	/*
	 * Create the voyage and game screens.
	 */
	public void run() {
		// Both screens stay null until this has run, so showVoyage, showGame and startScenario must
		// not be called before then.
		voyageScreen = new GameCanvas();
		gameScreen = new SeaBattleCanvas();
	}

	/*
	 * Create the screens on a background thread.
	 */
	void startThread() {
		new Thread(this).start();
	}
	
	void startScenario(int level) {
		// The unsigned shift clears the sign bit, so the remainder is always 0 to 3.
		shipType = (random.nextInt() >>> 1) % 4;
		gameScreen.resetGame();
		showGame(level, (random.nextInt() >>> 1) % 8, true);
	}
	
	void showStartScreen() {
		startScreen.state = MenuCanvas.STATE_MAIN_MENU;
		display.setCurrent(startScreen);
	}
	
	void showVoyage(boolean initState) {
		if (initState)
			voyageScreen.initState();
		display.setCurrent(voyageScreen);
		voyageScreen.start();
		gameShown = true;
	}
	
	void showGame(int level, int direction, boolean scenarioMode) {
		gameScreen.startGame(level, direction, scenarioMode);
		display.setCurrent(gameScreen);
		gameScreen.startThread();
		gameShown = true;
	}
	
	void resume() {
		if (savedScreen == gameScreen) {
			display.setCurrent(gameScreen);
			gameScreen.startThread();
		} else {
			showVoyage(false);
		}
	}
	
	void newGame(int t) {
		shipType = t;
		// The time of day is left unchanged, so dateMillis keeps the current clock time on the
		// first day.
		gameDate.set(Calendar.YEAR, 1942);
		gameDate.set(Calendar.MONTH, Calendar.JANUARY);
		gameDate.set(Calendar.DAY_OF_MONTH, 1);
		dateMillis = gameDate.getTime().getTime();
		score = 0;
		startTime = System.currentTimeMillis();
		saveGame();
		showVoyage(true);
	}
	
	void refreshGame() {
		gameScreen.resetGame();
	}
	
	void loadGame(String name) {
		recordName = name;
		try {
			// Load the game.
			RecordStore store = RecordStore.openRecordStore(name, false);
			// Only record 1 is used. The read order must match the write order in saveGame.
			byte[] bytes;
			try {
				bytes = store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			score = dis.readLong();
			dateMillis = dis.readLong();
			shipType = dis.readInt();
			startTime = dis.readLong();
			dis.close();
			bais.close();
		} catch (RecordStoreException ex) {
		} catch (IOException ex) {
		}
		// If the load fails, the previous score, date and ship type are kept, and the menu still
		// opens.
		gameDate.setTime(new Date(dateMillis));
		showVoyage(true);
	}
	
	static void saveGame() {
		// Save the game.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Record layout: score, date, ship type, start time; 28 bytes in all.
			dos.writeLong(score);
			dos.writeLong(dateMillis);
			dos.writeInt(shipType);
			dos.writeLong(startTime);
			byte[] bytes = baos.toByteArray();
			dos.close();
			baos.close();
			
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			// A new store gets record 1 added; an existing one has record 1 overwritten.
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (IOException ex) {
		} catch (RecordStoreException ex) {
		}
		
		ScoreStore highScores = new ScoreStore();
		// Every save also offers the current score to the high score table.
		highScores.addScore(score, recordName, startTime);
		highScores.close();
	}
	
	static void advanceDate(long advanceMillis) {
		// dateMillis is what gets saved, so gameDate is rebuilt from it to keep the two in step.
		dateMillis += advanceMillis;
		gameDate.setTime(new Date(dateMillis));
	}
	
	private static void playSound(int priority, byte[] data) {
		if (soundOn) {
			if (currentSound == null) {
				currentSound = new Sound(data, 1);
				currentSound.play(1);
				soundPriority = priority;
			} else {
				int state = currentSound.getState();
				// While a tune plays, a tune of equal or lower priority is dropped, not queued.
				if (state != Sound.SOUND_PLAYING) {
					// Not playing, so play the selected tune.
					currentSound.init(data, 1);
					currentSound.play(1);
					soundPriority = priority;
				} else if (priority > soundPriority) {
					// Interrupt the current lower priority music with the
					// selected tune.
					currentSound.stop();
					currentSound.init(data, 1);
					currentSound.play(1);
					soundPriority = priority;
				}
			}
		}
	}
	
	static void playIntro() {
		playSound(1, introTune);
	}
	
	static void playSail() {
		playSound(2, sailTune);
	}
	
	static void playVictory() {
		playSound(3, victoryTune);
	}
	
	static void playEnding(boolean win) {
		if (win) {
			playSound(4, endingTuneWin);
		} else {
			playSound(4, endingTuneLose);
		}
	}

	static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (IOException ex) {
		}
		return image;
	}
	
	/*
	 * Read a stream of data into an image
	 * 
	 * x:inputstream    Opened stream containing the data representing the image
	 * x:return         Loaded image.
	 */
	static Image readImage(InputStream stream) {
		try {
			// Set the chunk size.
			final int chunkSize = 0x1000;
			int count;
			// The extra byte keeps the requested length at one or more, even when available()
			// reports 0. A zero-length read returns 0 and would never end the loop.
			byte[] bytes = new byte[stream.available() + 1];
			int size = 0;
			
			while ((count = stream.read(bytes, size, bytes.length - size)) != -1) {
				// The buffer grows as soon as it is full, so the loop only ends when read returns
				// -1. The local chunkSize of 4096 hides the field of the same name.
				if ((size += count) == bytes.length) {
					// The buffer needs to expand.
					byte[] expand = new byte[bytes.length + chunkSize];
					System.arraycopy(bytes, 0, expand, 0, size);
					bytes = expand;
				}
			}
			// The stream passed in is closed here on success.
			stream.close();
			
			return DirectUtils.createImage(bytes, 0, size);
		} catch (IOException ex) {
			return null;
		}
	}
	
	static void drawImageClipped(Graphics g, int x, int y, Image img, int imgX, int imgY, int w, int h, int flip) {
		int curClp_X = g.getClipX();
		int curClp_Y = g.getClipY();
		int curClp_W = g.getClipWidth();
		int curClp_H = g.getClipHeight();
		// The clip is replaced rather than intersected, so drawing can go outside the caller's
		// clip. The caller's clip is restored afterwards.
		g.setClip(x, y, w, h);
		
		// Offsetting the whole image by the source corner puts the region at (imgX, imgY) onto (x,
		// y). The clip hides the rest of the image.
		int iX = x - imgX;
		int iY = y - imgY;
		
		DirectUtils.getDirectGraphics(g).drawImage(img, iX, iY, Graphics.TOP | Graphics.LEFT, flip);
		
		g.setClip(curClp_X, curClp_Y, curClp_W, curClp_H);
	}

	/*
	 * Draw a wrapped string.
	 * 
	 * x:g              Graphics object for the screen.
	 * x:width          Maximum width of each line.
	 * x:x              Horizontal start point.
	 * x:y              Vertical start point.
	 * x:padding        Extra spacing between lines.
	 * x:separator      Character for forced line breaks.
	 * x:colour         Colour to draw the text.
	 * x:str            String to output.
	 */
	static void drawWrappedText(Graphics g, int width, int x, int y, int padding, char separator, int colour, String str) {
		// Set the colour.
		g.setColor(colour);

		// Get font metrics.
		Font f = g.getFont();
		int lineHeight = f.getHeight();

		int curPos_y = y;
		int i = 0;
		int strLength = str.length();
		int sLength = 0;
		int b;
		int cWidth;
		int nWidth;
		boolean lBreak = false;
		int paragraphStart;
		while (i < strLength) {
			paragraphStart = i;
			b = 1;
			// A single character left is the last line.
			sLength = 1;
			// A line ends at the separator, at the longest prefix that still fits within width, or
			// at the end of the string.
			while (paragraphStart + b < strLength) {
				if (paragraphStart + b >= strLength - 1) {
					// The last line takes the rest of the string.
					sLength = (b + 1);
					break;
				}
				sLength = b;
				if (str.charAt(paragraphStart + b) == separator) {
					// Forced line-break.
					lBreak = true;
					break;
				}
				cWidth = f.substringWidth(str, paragraphStart, b);
				nWidth = f.substringWidth(str, paragraphStart, b + 1);
				if (cWidth <= width && width < nWidth) {
					break;
				}
				b++;
			}
			// Print the current line.
			g.drawString(str.substring(paragraphStart, paragraphStart + sLength),
						 x,
						 curPos_y,
						 Graphics.TOP | Graphics.LEFT);
			i = paragraphStart + sLength;
			if (lBreak) {
				// Skip the line-break character.
				lBreak = false;
				i++;
			}
			// Each line steps down by the font height plus padding.
			curPos_y += lineHeight + padding;
		}
	}

	/*
	 * Round a fixed point number to the closest integer.
	 * 
	 * x:num            Fixed point number to round.
	 */
	static long roundFixed(long num) {
		// The division truncates toward zero. For example, 2.5 (41943040) plus 0.5 gives
		// 50331648, which divides to 3, and -2.4 less 0.5 gives -2.9, which divides to -2.
		return addRounding(num) / fixedOne;
	}
	
	/*
	 * Convert an integer to a fixed point number.
	 * 
	 * x:num            Integer to convert.
	 * 
	 * Note: The method is unchecked for overflow.
	 */
	static long intToFixed(long num) {
		// Overflows silently once the magnitude reaches 2^39.
		return num << fractionBits;
	}

	/*
	 * Convert a string to a fixed point number.
	 * 
	 * x:num            Number to convert.
	 */
	static long parseFixed(String num) {
		// An empty string throws at charAt.
		boolean negative = num.charAt(0) == '-';
		int s = negative ? 1 : 0;
		
		// Get the decimal part.
		String decimal = "-1";
		int e = num.indexOf('.');
		if (e >= 0) {
			decimal = num.substring(e + 1, num.length());
			// Ensure we have the correct number of digits. 
			while (decimal.length() < decimalDigits)
				decimal += "0";
			if (decimal.length() > decimalDigits)
				decimal = decimal.substring(0, decimalDigits);
		} else {
			e = num.length();
		}
		
		long number = 0;
		// An empty integer part, as in ".5" or "-.5", counts as 0.
		if (s != e)
			number = Long.parseLong(num.substring(s, e));
		// The digits are read as eighths of a decimal place and scaled to 24 bits. For example,
		// "0.5" gives (50000001 << 24) / 10^8 = 8388608, which is 0.5.
		long fraction = ((Long.parseLong(decimal) + 1L) << fractionBits) / decimalScale;
		number = (number << fractionBits) + fraction;
		return negative ? -number : number;
	}

	/*
	 * Add a rounded value for the fixed point number to a given fixed point
	 * number.
	 * 
	 * x:num            Number to round.
	 */
	private static long addRounding(long num) {
		// The rounding value is 0.5, or 8388608. It takes the sign of num, so halves move away
		// from zero before the division.
		long rounding = fixedDiv(intToFixed(5), intToFixed(10));
		if (num < 0) rounding = -rounding;
		return num + rounding;
	}

	/*
	 * Multiply two fixed point numbers.
	 * 
	 * x:left       Fixed point number to multiply.
	 * x:right      Fixed point number to multiply.
	 * x:return     Product of left and right.
	 * 
	 * The integer parts of both numbers are multiplied together and shifted
	 * to the binary point. The products of the fraction parts and the cross
	 * products of integer and fraction parts are then added, each shifted
	 * back to the binary point.
	 * 
	 * Throws ArithmeticException when the result overflows.
	 */
	static long fixedMul(long left, long right) {
		int shift = fractionBits;
		boolean neg = false;

		// Account for various boundary conditions.
		long mask = (1L << shift) - 1;
		// An operand with no fraction bits is a whole number, so a single shift and a plain
		// multiply give the product exactly.
		if ((left & mask) == 0L)
			return (left >> shift) * right;
		if ((right & mask) == 0L)
			return left * (right >> shift);

		// Determine the sign on the return value.
		if (left < 0L && right > 0L || left > 0L && right < 0L)
			neg = true;
		if (left < 0L) left = -left;
		if (right < 0L) right = -right;

		// Make sure fixed doesn't overflow.
		while (Math.max(left, right) >= (1L << (63 - shift))) {
			left >>= 1;
			right >>= 1;
			--shift;
			mask >>= 1;
		}
		long ret = ((left >> shift) * (right >> shift)) << shift;
		ret += (((left & mask) * (right & mask)) >> shift);
		ret += ((left & ~mask) * (right & mask)) >> shift;
		ret += ((left & mask) * (right & ~mask)) >> shift;
		ret <<= (fractionBits - shift);
		// A product past the long range shows up here as a negative value.
		if (ret < 0L)
			throw new ArithmeticException("Overflow");
		return (neg) ? -ret : ret;
	}

	/*
	 * Divide two fixed point numbers.
	 * 
	 * x:numerator      Numerator of the expression.
	 * x:denominator    Denominator of the expression.
	 * x:return         Ratio of numerator to denominator.
	 * 
	 * Note: The method is unchecked for overflow.
	 */
	static long fixedDiv(long numerator, long denominator) {
		int shift = fractionBits;
		boolean neg = false;
		
		// Account for various boundary conditions.
		if (denominator == fixedOne)
			return numerator;
		// A whole-number denominator divides directly. A zero denominator ends up here and throws
		// ArithmeticException.
		if ((denominator & fractionMask) == 0)
			return numerator / (denominator >> shift);

		// Determine the sign.
		if (numerator < 0L && denominator > 0L || numerator > 0L && denominator < 0L)
			neg = true;
		if (numerator < 0L) numerator = -numerator;
		if (denominator < 0L) denominator = -denominator;

		// Make sure fixed doesn't overflow.
		while (Math.max(numerator, denominator) >= (1L << (63 - shift))) {
			numerator >>= 1;
			denominator >>= 1;
			--shift;
		}
		numerator <<= shift;
		long ret = numerator / denominator;
		ret <<= (fractionBits - shift);
		return (neg) ? -ret : ret;
	}

	/*
	 * Square root of a fixed point number.
	 * 
	 * x:number         Number to find the square root of.
	 * 
	 * Note: The method is implemented using Newtons method and is bound by
	 * overflow.
	 */
	static long fixedSqrt(long number) {
		if (number < 0L) throw new ArithmeticException("Bad Input");
		if (number == 0L) return 0L;
		
		// Starts from (number + 1) / 2, which is never below the root. The loop runs a fixed 24
		// Newton steps with no convergence test.
		long guess = (number + fixedOne) >> 1;
		
		for (int i = 0; i < fractionBits; i++)
			guess = (guess + fixedDiv(number, guess)) >> 1;

		if (guess < 0L) throw new ArithmeticException("Overflow");
		return guess;
	}
}
