/*
 * Runs the game's front end on a fixed 128x128 full-screen canvas, where the state byte picks both
 * what paint draws and how keyPressed reacts. A background thread started by the constructor shows
 * the splash images and then switches to the cover. A key press in the splash state sets
 * skipSplash and notifies on the canvas monitor, which cuts the thread's wait short. The splash
 * thread hands each image to paint through logoImage, and paint clears it after drawing. On the
 * main menu, activateSelection sends the highlighted item to a menu state, another screen or the
 * midlet. The new-game path runs help, then mode, then name or scenario, then ship selection, then
 * newGame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Screen is chosen by state: 0 and 5 show a full-screen image, 1 to 7 draw the framed menus.
 */
final class MenuCanvas extends FullCanvas implements Runnable
{
	/**
	 * Indexes titles as well as choosing the paint and key branch, so it must stay within 0..7; it
	 * is package-visible because NameSaveThread sets it.
	 */
	byte state;
	/**
	 * Index into menuItems that matches the case numbers in activateSelection; item 0 can be
	 * reached only while VoyageMidlet.gameShown is true.
	 */
	private byte menuIndex = 1;
	/**
	 * Counts LEFT presses on the main menu; as a byte it wraps from 127 to -128.
	 */
	private byte unlockCount;
	/**
	 * Kept in 0..3 by the LEFT/RIGHT handling, so each VoyageMidlet ship array it indexes must
	 * hold at least four entries.
	 */
	int shipIndex;
	/**
	 * Written by the splash thread and cleared by paint after one draw, so each loaded image is
	 * painted once.
	 */
	private Image logoImage;
	private Image iconImage = VoyageMidlet.loadImage("/icon.png");
	/**
	 * Indexed by state; entries 0 and 5 are empty because those states never call drawFrame.
	 */
	private static String[] titles = 
	{ 
		"", // Splash screen has no title
		"幽 灵 计 划", 
		"战 绩 排 名", 
		"游 戏 设 置", 
		"选 择 模 式", 
		"", 
		"选 择 潜 艇", 
		"战 斗 指 南"
	};

	private static String[] menuItems =
	{
		"继 续 游 戏", 
		"开 始 游 戏", 
		"读 取 记 录",
		"帮 助 说 明",
		"游 戏 设 置",
		"积 分 排 名",
		"退 出 游 戏" 
	};
	
	private static final byte STATE_SPLASH = 0;
	static final byte STATE_MAIN_MENU = 1;
	private static final byte STATE_RANKING = 2;
	private static final byte STATE_SOUND = 3;
	private static final byte STATE_MODE = 4;
	private static final byte STATE_COVER = 5;
	static final byte STATE_SHIP_SELECT = 6;
	private static final byte STATE_HELP = 7;
	
	private static String helpText =     
		"攻击流程是：暂停→锁定目标→继续→调整航向→发射鱼雷\n" +
		"方向键：搜索/转向\n" +
		"3键：切换地图\n" +
		"5键：锁定/发射\n" +
		"下键：停止航行";
	
	private boolean scenarioMode;
	/**
	 * Static and volatile because keyPressed sets it on the event thread and run reads it on the
	 * splash thread.
	 */
	private static volatile boolean skipSplash;
	
	/**
	 * Starts the splash thread at once; run waits on this object, which is the same monitor
	 * keyPressed notifies.
	 */
	MenuCanvas()
	{ 
		new Thread(this).start(); 
	}

	protected void paint(Graphics g) 
	{
		switch (state) 
		{
		    case STATE_SPLASH:
		    case STATE_COVER:
			    // Draws only when run has just loaded an image; later repaints in these states
			    // draw nothing until the next image arrives.
			    if (logoImage != null) 
			    {
				    g.setColor(0xffffff);
				    g.fillRect(0, 0, 128, 128);
				    g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				    logoImage = null;
			    }
			    // Every paint in the cover state calls startThread on the midlet, not only the
			    // first one.
			    if (state == STATE_COVER) 
			    {
				    VoyageMidlet.instance.startThread();
			    }
			    break;
			    
		    case STATE_MAIN_MENU:
			    drawFrame(g);
			    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			    int start;
			    int i;
			    // With no game shown, item 0 is skipped and the list starts higher, so item 1 sits
			    // at 18+14=32 and item 6 at 102. With a game shown, item 0 is at 26 and item 6 at
			    // 110. A stale index 0 is moved to 1 so that a visible item is highlighted.
			    if (!VoyageMidlet.gameShown) 
			    {
				    start = 18;
				    i = 1;
				    if (menuIndex == 0)
					    menuIndex = 1;
			    } 
			    else
			    {
				    start = 26;
				    i = 0;
			    }
			    for (; i < menuItems.length; i++)
			    {
				    g.setColor(i == menuIndex ? 0xffff00 : 0x5a6646);
				    g.drawString(menuItems[i], 64, start + i * 14, Graphics.TOP | Graphics.HCENTER);
			    }
			    break;
			    
		    case STATE_RANKING:
			    drawFrame(g);
			    
			    // Reads the score table on every paint and closes the store before drawing from
			    // the arrays it filled.
			    ScoreStore store = new ScoreStore();
			    long[] scores = store.scores;
			    long[] scoreIds = store.scoreIds;
			    String[] scoreNames = store.scoreNames;
			    store.close();
			    
			    // Row i is drawn at y=30+17i, so row 2 sits at 64; the row whose id equals
			    // VoyageMidlet.startTime is shown in yellow.
			    for (i = 0; i != scores.length; i++)
			    {
				    if (scoreIds[i] == VoyageMidlet.startTime)
				    {
					    g.setColor(0xffff00);
				    } 
				    else 
				    {
					    g.setColor(0xffffff);
				    }
				    start = 30 + 17 * i;
				    g.drawString(Integer.toString(i + 1), 13, start, Graphics.TOP | Graphics.LEFT);
				    g.drawString(scoreNames[i], 25, start, Graphics.TOP | Graphics.LEFT);
				    g.drawString(Long.toString(scores[i]) + 'k', 115, start, Graphics.TOP | Graphics.RIGHT);
			    }
			    break;
			    
		    case STATE_SOUND:
			    drawFrame(g);
			    g.setFont(Font.getDefaultFont());

			    g.setColor(0xffffff);
			    g.drawString("音效设定", 13, 30, Graphics.TOP | Graphics.LEFT);
			    // The active choice is drawn in yellow and the other in dim olive; the same scheme
			    // is used on the mode screen.
			    g.setColor(VoyageMidlet.soundOn ? 0xffff00 : 0x5a6646);
			    g.drawString("开", 64, 50, Graphics.TOP | Graphics.HCENTER);
			    g.setColor(VoyageMidlet.soundOn ? 0x5a6646 : 0xffff00);
			    g.drawString("关", 94, 50, Graphics.TOP | Graphics.HCENTER);
			    
			    break;
			    
		    case STATE_MODE:
			    drawFrame(g);
			    g.setFont(Font.getDefaultFont());

			    g.setColor(scenarioMode ? 0x5a6646 : 0xffff00);
			    g.drawString("剧情模式", 64, 50, Graphics.HCENTER | Graphics.TOP);
			    g.setColor(scenarioMode ? 0xffff00 : 0x5a6646);
			    g.drawString("战役模式", 64, 75, Graphics.HCENTER | Graphics.TOP);

			    break;
			    
		    case STATE_SHIP_SELECT:
			    drawFrame(g);
			    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			    // The right arrow is drawn at shipIndex 0, the left arrow at 3 and both in
			    // between, matching the directions that LEFT/RIGHT can still move.
			    if (shipIndex == 0) 
			    {
				    dg.fillTriangle(100, 35, 100, 50, 110, 43, 0xff00ff00);
			    } 
			    else if (shipIndex == 3)
			    {
				    dg.fillTriangle(28, 35, 28, 50, 18, 43, 0xff00ff00);
			    } 
			    else 
			    {
				    dg.fillTriangle(100, 35, 100, 50, 110, 43, 0xff00ff00);
				    dg.fillTriangle(28, 35, 28, 50, 18, 43, 0xff00ff00);    
			    }

			    g.setFont(Font.getDefaultFont());

			    g.setColor(0xffff00);
			    g.drawString(VoyageMidlet.shipTypes[shipIndex], 64, 35, Graphics.HCENTER | Graphics.TOP);
			    g.drawString(Integer.toString(VoyageMidlet.shipArmour[shipIndex]), 90, 60, Graphics.RIGHT | Graphics.TOP);
			    g.drawString(Integer.toString(VoyageMidlet.shipTorpedoes[shipIndex]), 90, 80, Graphics.RIGHT | Graphics.TOP);
			    if (VoyageMidlet.unlocked) 
			    {
				    // The extra stat row appears only when unlocked is set, which happens through
				    // the LEFT/RIGHT key sequence on the main menu.
				    g.drawString(Integer.toString(VoyageMidlet.shipEndurance[shipIndex]), 90, 100, Graphics.RIGHT | Graphics.TOP);    
			    }
			    g.setColor(0xffffff);
			    g.drawString("装甲度", 20, 60, Graphics.TOP | Graphics.LEFT);
			    g.drawString("载弹量", 20, 80, Graphics.TOP | Graphics.LEFT);
			    if (VoyageMidlet.unlocked) 
			    {
				    g.drawString("续航力", 20, 100, Graphics.TOP | Graphics.LEFT);    
			    }
			    break;
			    
		    case STATE_HELP:
		    {
			    drawFrame(g);
			    // Draws the help text in yellow, using newline as the break character.
			    VoyageMidlet.drawWrappedText(g, 108, 14, 26, 2, '\n', 0xffff00, helpText);
		    }
		    break;
		}
	}

	private void drawFrame(Graphics g) 
	{
		// Clears the whole screen before drawing the title bar and bevelled panel, so each menu
		// state repaints from scratch.
		g.setColor(0x0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(90, 102, 70);
		g.fillRect(18, 3, 90, 16);
		g.setColor(41, 48, 28);
		g.drawRect(19, 4, 87, 13);
		g.drawLine(11, 24, 117, 24);
		g.drawLine(118, 25, 118, 122);
		g.setColor(65, 77, 43);
		g.fillRect(20, 11, 86, 6);
		g.drawRoundRect(9, 23, 110, 101, 6, 6);
		g.setColor(119, 132, 96);
		g.drawLine(10, 25, 10, 122);
		g.drawLine(11, 123, 117, 123);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The title is drawn twice, 1 px apart, first in light olive and then in black, which
		// leaves a light edge on its right side.
		g.setColor(119, 132, 96);
		g.drawString(titles[state], 65, 5, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0x000000);
		g.drawString(titles[state], 64, 5, Graphics.TOP | Graphics.HCENTER);
	}

	protected void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		switch (state)
		{
		    case STATE_SPLASH:
		    {
			    // The flag is set before notify so that run sees it as soon as its wait returns; a
			    // key pressed during the second splash wait ends that wait early too.
			    skipSplash = true;
			    synchronized (this) 
			    {
				    notify();
			    }
			    return;
		    }
		    case STATE_MAIN_MENU:
		    {
			    // Key code -6 selects the highlighted item just as FIRE does.
			    if (keyCode == -6) 
			    {
				    activateSelection();
				    return;
			    }
			    switch (getGameAction(keyCode))
			    {
				    case UP:
				    {
					    int requiredIndex;
					    VoyageMidlet.playIntro();
					    if (VoyageMidlet.gameShown) 
					    {
						    requiredIndex = -1;
					    } 
					    else 
					    {
						    requiredIndex = 0;
					    }
					    // Wraps upward past the first visible item: with gameShown false, 1
					    // becomes 0, which equals requiredIndex, so it jumps to 6; with gameShown
					    // true, 0 becomes -1 and jumps to 6.
					    if (--menuIndex == requiredIndex) {
						    menuIndex = 6;
					    }
					    repaint();
					    return;
				    }
				    
				    case FIRE:
				    {
					    activateSelection();
					    return;
				    }
				    
				    case DOWN:
				    {
					    int requiredIndex;
					    VoyageMidlet.playIntro();
					    // Wraps from 6 back to the first visible item, which is 0 if a game is
					    // shown and 1 otherwise.
					    if (++menuIndex == 7) 
					    {
						    if (VoyageMidlet.gameShown) 
						    {
							    requiredIndex = 0;
						    } 
						    else 
						    {
							    requiredIndex = 1;
						    }
						    menuIndex = (byte) requiredIndex;
					    }
					    repaint();
					    return;
				    }
				    
				    case LEFT:
				    {
					    unlockCount++;
					    return;
				    }
				    
				    case RIGHT:
				    {
					    // Five LEFT presses then RIGHT sets unlocked. activateSelection sets the
					    // count to 6, so this stops working after any selection until the byte
					    // wraps round.
					    if (unlockCount == 5)
					    {
						    VoyageMidlet.unlocked = true;
					    }
					    return;
				    }
			    }
			    return;
		    }
		    case STATE_MODE: 
		    {
			    // On the mode screen, key code -6 or FIRE goes on to openNameInput and -7 goes
			    // back to the menu.
			    if (keyCode == -6) 
			    {
				    openNameInput();
				    return;
			    }
			    if (keyCode == -7) 
			    {
				    returnToMenu();
				    return;
			    }
			    switch (getGameAction(keyCode))
			    {
				    case UP:
				    case DOWN:
				    {
					    // Both UP and DOWN toggle the mode because there are only two options.
					    scenarioMode = !scenarioMode;
					    repaint();
					    return;
				    }
				    case FIRE:
				    {
					    openNameInput();
					    return;
				    }
			    }
			    return;
		    }
		    case STATE_SOUND:
		    {
			    if (keyCode == -7 || keyCode == -6) 
			    {
				    returnToMenu();
				    return;
			    }
			    switch (getGameAction(keyCode)) 
			    {
				    case LEFT:
				    case RIGHT:
				    {
					    VoyageMidlet.soundOn = !VoyageMidlet.soundOn;
					    repaint();
					    return;
				    }
				    case FIRE:
				    {
					    returnToMenu();
					    return;
				    }
			    }
			    return;
		    }
		    case STATE_HELP: 
		    {
			    // Leaving help moves forward to the mode screen, not back to the menu, since help
			    // is the first step of a new game.
			    if (keyCode == -6 || gameAction == Canvas.FIRE) 
			    {
				    state = STATE_MODE;
				    repaint();
				    return;
			    }
			    if (keyCode == -7) 
			    {
				    returnToMenu();
				    return;
			    }
			    return;
		    }
		    case STATE_SHIP_SELECT:
		    {
			    if (keyCode == -6) 
			    {
				    // Key code -6 starts the game with the shown ship, just as FIRE does.
				    VoyageMidlet.instance.newGame(shipIndex);
				    return;
			    }
			    switch (getGameAction(keyCode))
			    {
				    case LEFT:
				    {
					    if (shipIndex > 0)
					    {
						    shipIndex--;
						    repaint();
					    }
					    return;
				    } 
				    case RIGHT:
				    {
					    if (shipIndex < 3) 
					    {
						    shipIndex++;
						    repaint();
					    }
					    return;
				    } 
				    case FIRE:
				    {
					    VoyageMidlet.instance.newGame(shipIndex);
					    return;
				    }
			    }
			    return;
		    }
		    // Any key leaves the ranking screen or the cover for the main menu.
		    case STATE_RANKING:
		    case STATE_COVER:
			    returnToMenu();
			    return;
		}
	}
	
	/**
	 * Scenario mode goes straight to MenuScreen 1. Otherwise a name form is shown, whose listener
	 * moves on to ship selection once text is typed, while its command returns here with state
	 * still at the mode screen.
	 */
	private void openNameInput() 
	{
		VoyageMidlet.playSail();
		if (scenarioMode) 
		{
			VoyageMidlet.display.setCurrent(new MenuScreen(1, this));
		} 
		else 
		{
			Form form = new Form("");
			// The name is limited to 3 characters.
			form.append(new TextField("请输入艇长姓名", "", 3, TextField.ANY));
			form.setItemStateListener(new NameFieldListener(this, form));
			form.addCommand(new Command("", Command.BACK, 1));
			form.setCommandListener(new CommandDismissListener(this));
			VoyageMidlet.display.setCurrent(form);
		}
	}
	
	private void returnToMenu() 
	{
		state = STATE_MAIN_MENU;
		repaint();
	}

	// Menu selection handler
	private void activateSelection()
	{
		VoyageMidlet.playSail();
		// Any selection resets the LEFT count to 6, so the unlock sequence needs that many fewer
		// presses to pass 5 again only after the byte wraps.
		unlockCount = 6;
		switch (menuIndex)
		{
		    case 0: // Continue game
		    {
			    VoyageMidlet.instance.resume();
			    return;
		    }
		    case 1:
		    { // New game
			    state = STATE_HELP;
			    repaint();
			    return;
		    }
		    case 2:
		    { // Load game
			    boolean recordsExist = false;
			    // A save counts as present if any record store other than the two names listed
			    // exists; setting i to length ends the scan at the first match.
			    String[] storeNames = RecordStore.listRecordStores();
			    int i = 0;
			    if (storeNames != null) 
			    {
				    for (int length = storeNames.length; i < length; ++i) 
				    {
					    if (!storeNames[i].equals("☆") && !storeNames[i].equals(
					            "MASAPPEXP"))
					    {
						    recordsExist = true;
						    i = length;
					    }
				    }
			    }
			    if (recordsExist) {
				    VoyageMidlet.display.setCurrent(new MenuScreen(2, this));
			    } 
			    else 
			    {
				    Alert noRecordsAlert = new Alert("记录不存在", "没有可以读取的记录，请选择开始游戏。", iconImage, AlertType.INFO);
				    // The alert is shown on its own, so MIDP returns the display to the current
				    // screen once it is dismissed.
				    VoyageMidlet.display.setCurrent(noRecordsAlert);
			    }
			    return;
		    }
		    case 3:
		    { // Help
			    VoyageMidlet.display.setCurrent(new MenuScreen(0, this));
			    return;
		    }
		    case 4:
		    { // Sound setting
			    state = STATE_SOUND;
			    repaint();
			    return;
		    }
		    case 5:
		    { // High scores
			    state = STATE_RANKING;
			    repaint();
			    return;
		    }
		    case 6:
		    {
			    VoyageMidlet.instance.destroyApp(false);
			    return;
		    }
		}
	}

	// Splash loading thread
	public void run() 
	{
		// Shows the first logo for up to 3 s, then the second for up to 2 s unless a key was
		// pressed, then the cover in state 5. Each wait ends early on notify from keyPressed.
		logoImage = VoyageMidlet.loadImage("/logo_0.png");
		repaint();
		synchronized (this)
		{
			try 
			{
				wait(3000L);
			} 
			catch (InterruptedException e)
			{
			}
		}
		if (!skipSplash) 
		{
			logoImage = VoyageMidlet.loadImage("/logo_1.png");
			repaint();
			synchronized (this) 
			{
				try 
				{
					wait(2000L);
				} 
				catch (InterruptedException e) 
				{
				}
			}
		}
		logoImage = VoyageMidlet.loadImage("/cover.png");
		state = STATE_COVER;
		repaint();
	}
}
