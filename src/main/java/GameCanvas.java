import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Voyage screen between battles. The states are 0 start, 1 sailing, 2 enemy alert and 3 war over;
 * the code uses the numbers rather than the constants.
 */
final class GameCanvas extends FullCanvas implements Runnable {
    private Image submarineImage = VoyageMidlet.loadImage("/submarine.png");
    private Image skyImage = VoyageMidlet.loadImage("/sky_sea.png");
    private static final int STATE_START = 0;
    private static final int STATE_PLAY = 1;
    private static final int STATE_ALERT = 2;
    private static final int STATE_END = 3;
    private static String launchLabel = "\u8fd4\u822a";
    private static String sailLabel = "\u51fa\u822a";
    private static String menuLabel = "\u83dc\u5355";
    private static final long frameMillis = 200L;
    static int dayIndex = 0;
    private int waveOffset;
    private int waveStep;
    private int sceneX;
    private int state;
    private boolean yesSelected;
    private int enemyType;
    private int enemyHeading;
    private volatile Thread thread;

    /**
     * Once gameDate reaches endDate, only the end screen is shown.
     */
    void initState() {
        if (VoyageMidlet.gameDate.before(VoyageMidlet.endDate)) {
            this.state = 0;
            this.waveOffset = 0;
            this.sceneX = 0;
            this.waveStep = 1;
            dayIndex = 0;
        } else {
            this.state = 3;
        }
    }

    /**
     * Assumes a 128x128 screen. Anchors combine Graphics flags: 40 is right-bottom, 17 top-centre,
     * 33 bottom-centre, 20 top-left, 36 bottom-left and 10 right-vcentre.
     */
    protected void paint(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        block0 : switch (this.state) {
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(sailLabel, 127, 127, 40);
                // Calendar fields: 1 is YEAR, 2 MONTH (zero-based, hence +1) and 5 DAY_OF_MONTH.
                // Further down, 11 is HOUR_OF_DAY and 12 MINUTE.
                g.drawString(String.valueOf(VoyageMidlet.gameDate.get(1)) + "\u5e74" + (VoyageMidlet.gameDate.get(2) + 1) + "\u6708" + VoyageMidlet.gameDate.get(5) + "\u65e5", 64, 0, 17);
                g.drawString("\u6f5c\u8247\u6574\u4fee\u5b8c\u6bd5", 64, 62, 33);
                g.drawString("\u968f\u65f6\u53ef\u4ee5\u51fa\u51fb", 64, 66, 17);
                break;
            }
            case 2: 
            case 1: {
                g.setClip(0, 0, 128, 64);
                for (int x = 0; x < 32; ++x) {
                    g.drawImage(this.skyImage, x * 4, 0, 20);
                }
                g.drawImage(this.submarineImage, this.sceneX, 64 + this.waveOffset, 10);
                // A second pass of 4-px tiles (32 x 4 = 128) repaints from y=64 down, covering the
                // part of the submarine below that line.
                g.setClip(0, 64, 128, 64);
                for (int x = 0; x < 32; ++x) {
                    g.drawImage(this.skyImage, x * 4, 0, 20);
                }
                g.setClip(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(launchLabel, 127, 127, 40);
                g.drawString(String.valueOf(VoyageMidlet.gameDate.get(1)) + "\u5e74" + (VoyageMidlet.gameDate.get(2) + 1) + "\u6708" + VoyageMidlet.gameDate.get(5) + "\u65e5" + VoyageMidlet.gameDate.get(11) + "\u65f6" + VoyageMidlet.gameDate.get(12) + "\u5206", 0, 0, 20);
                // The alert dialog is drawn only in state 2, over the sailing scene.
                if (this.state != 2) break;
                g.setColor(0xFFFFFF);
                g.fillRect(10, 20, 108, 78);
                g.setColor(0);
                g.drawRect(9, 19, 109, 79);
                g.drawString(String.valueOf(String.valueOf(new StringBuffer("\u53d1\u73b0\u654c").append(WolfPack.unitNames[this.enemyType]).append("\u8230\u7f16\u961f"))), 12, 23, 20);
                g.drawString("\u822a\u5411" + Ship.headings[this.enemyHeading], 12, 38, 20);
                g.drawString("\u662f\u5426\u8fce\u51fb\uff1f", 12, 53, 20);
                // The selected answer is drawn in red.
                if (this.yesSelected) {
                    g.setColor(0xFF0000);
                    g.drawString("\u662f", 30, 83, 20);
                    g.setColor(0);
                    g.drawString("\u5426", 86, 83, 20);
                    break block0;
                }
                g.setColor(0);
                g.drawString("\u662f", 30, 83, 20);
                g.setColor(0xFF0000);
                g.drawString("\u5426", 86, 83, 20);
                break;
            }
            case 3: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.setColor(16776960);
                g.drawString(String.valueOf(VoyageMidlet.gameDate.get(1)) + "\u5e74" + (VoyageMidlet.gameDate.get(2) + 1) + "\u6708" + VoyageMidlet.gameDate.get(5) + "\u65e5", 64, 0, 17);
                g.drawString("\u6218\u4e89\u7ed3\u675f", 64, 62, 33);
                g.drawString("\u60a8\u7684\u4e1a\u7ee9\u6c38\u8f7d\u53f2\u518c", 64, 66, 17);
            }
        }
        g.setColor(16776960);
        g.drawString(menuLabel, 0, 127, 36);
    }

    /**
     * -6 and -7 are the left and right soft keys. The thread is stopped before leaving, and this
     * screen is kept so it can be shown again.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            this.stop();
            VoyageMidlet.savedScreen = this;
            VoyageMidlet.instance.showStartScreen();
        } else if (keyCode == -7) {
            if (this.state == 1 || this.state == 2) {
                // four days in milliseconds per day index
                VoyageMidlet.advanceDate(345600000 * (dayIndex + 1));
                VoyageMidlet.saveGame();
                this.initState();
                this.repaint();
            } else if (this.state == 0) {
                VoyageMidlet.instance.refreshGame();
                this.state = 1;
            }
        } else if (this.state == 2) {
            // The FIRE action closes the dialog and starts the battle only if yes is selected.
            // LEFT and RIGHT toggle the choice.
            switch (this.getGameAction(keyCode)) {
                case 8: {
                    this.state = 1;
                    if (!this.yesSelected) break;
                    this.stop();
                    VoyageMidlet.instance.showGame(this.enemyType, this.enemyHeading, false);
                    break;
                }
                case 2: 
                case 5: {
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
     * The run loop ends at its next check once thread no longer refers to it.
     */
    private synchronized void stop() {
        this.thread = null;
    }

    /**
     * Runs one frame per 200 ms. wait releases the monitor, and sailing updates only happen while
     * shown in state 1.
     */
    public void run() {
        Thread me = Thread.currentThread();
        try {
            while (me == this.thread) {
                long t = System.currentTimeMillis();
                if (this.isShown() && this.state == 1) {
                    this.update();
                    this.repaint();
                    this.serviceRepaints();
                }
                t = System.currentTimeMillis() - t;
                if (t < 200L) {
                    synchronized (this) {
                        this.wait(200L - t);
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
        // Each frame moves the game clock 409,600 ms, just under 7 minutes.
        VoyageMidlet.advanceDate(409600L);
        this.sceneX += 2;
        if (this.sceneX > 208) {
            this.sceneX = 0;
        }
        this.waveOffset += this.waveStep;
        // waveOffset bounces between -3 and 3.
        if (this.waveOffset == 3 || this.waveOffset == -3) {
            this.waveStep = -this.waveStep;
        }
        // Java's remainder keeps the dividend's sign, so only positive draws give 1, about 1 frame
        // in 100. The >>> 1 clears the sign bit so both indices stay non-negative.
        if (VoyageMidlet.random.nextInt() % 50 == 1) {
            this.enemyType = (VoyageMidlet.random.nextInt() >>> 1) % 6;
            this.enemyHeading = (VoyageMidlet.random.nextInt() >>> 1) % 8;
            this.state = 2;
        }
    }
}
