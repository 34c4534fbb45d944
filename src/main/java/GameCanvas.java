/*
 * Runs the voyage screen between battles. A worker thread started by start() ticks every 200 ms.
 * While the screen is shown and sailing, each tick calls update(), which advances the shared game
 * clock in VoyageMidlet, slides and bobs the submarine, and now and then raises an enemy alert.
 * paint() draws one of four layouts chosen by state, and keyPressed() moves between them: the
 * right soft key starts sailing or returns to port, the left soft key leaves for the start screen,
 * and the alert dialog either resumes sailing or hands the enemy type and heading to the battle
 * screen. initState() compares the game date with the end date to decide between a new voyage and
 * the end of the war.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Voyage screen between battles. The states are start, sailing, enemy alert and war over.
 */
final class GameCanvas extends FullCanvas implements Runnable {
    private Image submarineImage = VoyageMidlet.loadImage("/submarine.png");
    private Image skyImage = VoyageMidlet.loadImage("/sky_sea.png");
    private static final int STATE_START = 0;
    private static final int STATE_PLAY = 1;
    private static final int STATE_ALERT = 2;
    private static final int STATE_END = 3;
    private static String returnLabel = "\u8fd4\u822a";
    private static String sailLabel = "\u51fa\u822a";
    private static String menuLabel = "\u83dc\u5355";
    private static final long frameMillis = 200L;
    /**
     * Static and package-visible. initState() resets it, and the return-to-port key multiplies the
     * trip length by hitsTaken + 1.
     */
    static int hitsTaken = 0;
    /**
     * Vertical bob of the submarine around the waterline at y 64, swinging between -3 and 3.
     */
    private int waveOffset;
    private int waveStep;
    /**
     * Right edge of the submarine image, because paint() anchors it with RIGHT.
     */
    private int sceneX;
    private int state;
    /**
     * Nothing here resets this, so an alert opens with whichever choice was selected at the last
     * alert.
     */
    private boolean yesSelected;
    private int enemyType;
    private int enemyHeading;
    /**
     * run() keeps looping only while this still refers to its own thread, so assigning null or a
     * new thread ends the old loop.
     */
    private volatile Thread thread;

    void initState() {
        // Either resets the voyage scene or, once the game date has reached the end date, locks
        // the screen into the end state.
        if (VoyageMidlet.gameDate.before(VoyageMidlet.endDate)) {
            this.state = STATE_START;
            this.waveOffset = 0;
            this.sceneX = 0;
            this.waveStep = 1;
            hitsTaken = 0;
        } else {
            this.state = STATE_END;
        }
    }

    /**
     * Assumes a 128x128 screen.
     */
    protected void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.state) {
            case STATE_START: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(sailLabel, 127, 127, Graphics.RIGHT | Graphics.BOTTOM);
                // MONTH is zero-based, hence +1.
                g.drawString(VoyageMidlet.gameDate.get(Calendar.YEAR) + "\u5e74" + (VoyageMidlet.gameDate.get(Calendar.MONTH) + 1) + "\u6708" + VoyageMidlet.gameDate.get(Calendar.DAY_OF_MONTH) + "\u65e5", 64, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u6f5c\u8247\u6574\u4fee\u5b8c\u6bd5", 64, 62, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u968f\u65f6\u53ef\u4ee5\u51fa\u51fb", 64, 66, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case STATE_ALERT: 
            case STATE_PLAY: {
                // Tiles the 4-pixel-wide sky/sea image 32 times to cover 128 pixels. The submarine
                // is drawn on top of the upper half only.
                g.setClip(0, 0, 128, 64);
                for (int x = 0; x < 32; ++x) {
                    g.drawImage(this.skyImage, x * 4, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(this.submarineImage, this.sceneX, 64 + this.waveOffset, Graphics.RIGHT | Graphics.VCENTER);
                // Redraws the same tiles clipped to the lower half so they paint over the
                // submarine's underwater part.
                g.setClip(0, 64, 128, 64);
                for (int x = 0; x < 32; ++x) {
                    g.drawImage(this.skyImage, x * 4, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(returnLabel, 127, 127, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawString(VoyageMidlet.gameDate.get(Calendar.YEAR) + "\u5e74" + (VoyageMidlet.gameDate.get(Calendar.MONTH) + 1) + "\u6708" + VoyageMidlet.gameDate.get(Calendar.DAY_OF_MONTH) + "\u65e5" + VoyageMidlet.gameDate.get(Calendar.HOUR_OF_DAY) + "\u65f6" + VoyageMidlet.gameDate.get(Calendar.MINUTE) + "\u5206", 0, 0, Graphics.TOP | Graphics.LEFT);
                // The sailing scene stays underneath, and an alert only adds the dialog box on
                // top.
                if (this.state != STATE_ALERT) break;
                g.setColor(0xFFFFFF);
                g.fillRect(10, 20, 108, 78);
                g.setColor(0);
                g.drawRect(9, 19, 109, 79);
                g.drawString("\u53d1\u73b0\u654c" + WolfPack.unitNames[this.enemyType] + "\u8230\u7f16\u961f", 12, 23, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u822a\u5411" + Ship.headings[this.enemyHeading], 12, 38, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u662f\u5426\u8fce\u51fb\uff1f", 12, 53, Graphics.TOP | Graphics.LEFT);
                // The selected answer is drawn in red and the other in black.
                if (this.yesSelected) {
                    g.setColor(0xFF0000);
                    g.drawString("\u662f", 30, 83, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.drawString("\u5426", 86, 83, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.setColor(0);
                g.drawString("\u662f", 30, 83, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFF0000);
                g.drawString("\u5426", 86, 83, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case STATE_END: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(VoyageMidlet.gameDate.get(Calendar.YEAR) + "\u5e74" + (VoyageMidlet.gameDate.get(Calendar.MONTH) + 1) + "\u6708" + VoyageMidlet.gameDate.get(Calendar.DAY_OF_MONTH) + "\u65e5", 64, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u6218\u4e89\u7ed3\u675f", 64, 62, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("\u60a8\u7684\u4e1a\u7ee9\u6c38\u8f7d\u53f2\u518c", 64, 66, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(16776960);
        g.drawString(menuLabel, 0, 127, Graphics.BOTTOM | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        // On FullCanvas, -6 is the left soft key and -7 the right one. The thread is stopped
        // before leaving so the voyage clock no longer runs while another screen is shown.
        if (keyCode == -6) {
            this.stop();
            VoyageMidlet.savedScreen = this;
            VoyageMidlet.instance.showStartScreen();
        } else if (keyCode == -7) {
            if (this.state == STATE_PLAY || this.state == STATE_ALERT) {
                // four days in milliseconds, and four more for each hit taken
                VoyageMidlet.advanceDate(345600000 * (hitsTaken + 1));
                VoyageMidlet.saveGame();
                // Returning to port goes back to the start layout, or to the end layout if the
                // advanced date has passed the end date.
                this.initState();
                this.repaint();
            } else if (this.state == STATE_START) {
                // Only the state changes here. The running loop picks up the new state on its next
                // frame, so no repaint is needed.
                VoyageMidlet.instance.refreshGame();
                this.state = STATE_PLAY;
            }
        } else if (this.state == STATE_ALERT) {
            // FIRE closes the dialog and starts the battle only if yes is selected. LEFT and RIGHT
            // toggle the choice.
            switch (this.getGameAction(keyCode)) {
                case FIRE: {
                    this.state = STATE_PLAY;
                    // Choosing no just resumes sailing with the same thread. Choosing yes stops
                    // the thread before the battle screen takes over.
                    if (!this.yesSelected) break;
                    this.stop();
                    VoyageMidlet.instance.showGame(this.enemyType, this.enemyHeading, false);
                    break;
                }
                case LEFT: 
                case RIGHT: {
                    this.yesSelected = !this.yesSelected;
                    this.repaint();
                }
            }
        }
    }

    synchronized void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * No notify follows, so a loop waiting in run() notices the change only when its wait of up to
     * 200 ms expires.
     */
    private synchronized void stop() {
        this.thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        try {
            while (me == this.thread) {
                long t = System.currentTimeMillis();
                // An alert freezes the clock and motion because update() runs only in the sailing
                // state.
                if (this.isShown() && this.state == STATE_PLAY) {
                    this.update();
                    this.repaint();
                    this.serviceRepaints();
                }
                t = System.currentTimeMillis() - t;
                // A frame that took 200 ms or more skips the wait and only yields, so slow frames
                // are not delayed further.
                if (t < frameMillis) {
                    synchronized (this) {
                        this.wait(frameMillis - t);
                        continue;
                    }
                }
                Thread.yield();
            }
        }
        catch (InterruptedException e) {
        }
    }

    private void update() {
        // Each 200 ms frame moves the game clock on by 409.6 seconds.
        VoyageMidlet.advanceDate(409600L);
        this.sceneX += 2;
        // sceneX runs 0, 2, …, 208 and then 210 wraps to 0.
        if (this.sceneX > 208) {
            this.sceneX = 0;
        }
        this.waveOffset += this.waveStep;
        // Starting at 0 with step 1, the offset goes 1, 2, 3, then reverses through 0 to -3, and
        // repeats.
        if (this.waveOffset == 3 || this.waveOffset == -3) {
            this.waveStep = -this.waveStep;
        }
        // Java's % keeps the sign, so only positive draws can yield 1. The chance is about 1 in
        // 100 per frame, roughly one alert every 20 seconds of sailing.
        if (VoyageMidlet.random.nextInt() % 50 == 1) {
            // >>> 1 clears the sign bit so the remainder is non-negative: type 0 to 5, heading 0
            // to 7.
            this.enemyType = (VoyageMidlet.random.nextInt() >>> 1) % 6;
            this.enemyHeading = (VoyageMidlet.random.nextInt() >>> 1) % 8;
            this.state = STATE_ALERT;
        }
    }
}
