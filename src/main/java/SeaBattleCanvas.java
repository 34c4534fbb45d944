/*
 * Runs a torpedo battle on a 128 by 128 full-screen canvas driven by its own thread: run calls
 * update and then repaints once per frameDelay milliseconds while the canvas is shown. Callers
 * prepare it with resetGame and startGame, then call startThread; stopThread ends the loop at its
 * next check. state moves between running, paused, over and lost. screen chooses what paint draws:
 * the sea view, a map scaled down by ten, the battle report, or the out-of-torpedoes notice.
 * Positions are relative to the player, whom update returns to the origin each frame by shifting
 * every ship and torpedo. Each walk over the fleet with hasNextAlive and nextShip holds the canvas
 * lock, so no two such walks interleave.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SeaBattleCanvas extends FullCanvas implements Runnable {
    private static final int PHASE_RUNNING = 0;
    private static final int PHASE_PAUSED = 1;
    private static final int PHASE_OVER = 2;
    private static final int PHASE_LOST = 3;
    private static final int SHOT_FIRED = 0;
    private static final int SHOT_HIT = 1;
    private static final int SHOT_SUNK = 2;
    private static final int SHOT_ESCAPED = 3;
    /**
     * Slope bounds in the fixed-point format of parseFixed. tan 67.5 and tan 22.5 degrees split
     * directions into the 45-degree bands that computeAim compares a target slope against.
     */
    private static final long TAN_67_5 = VoyageMidlet.parseFixed("2.4142");
    private static final long TAN_22_5 = VoyageMidlet.parseFixed("0.4142");
    private static String menuLabel = "\u83dc\u5355";
    private static String pauseLabel = "\u6682\u505c";
    private static String resumeLabel = "\u7ee7\u7eed";
    private static String okLabel = "\u786e\u5b9a";
    private static String reportLabel = "\u6218\u62a5";
    private static String[] eventMessages = new String[] { "\u53d1\u5c04\u9c7c\u96f7", "\u88ab\u51fb\u4e2d", "\u88ab\u51fb\u6bc1", "\u9003\u79bb" };
    /**
     * showAim and aimHit are set through computeAim and the paused FIRE key, and both are cleared
     * when the targeted ship sinks or escapes.
     */
    private boolean showAim;
    private boolean aimHit;
    private boolean scenarioMode;
    /**
     * Frame period in milliseconds: 250 while running and 100 while paused.
     */
    private int frameDelay;
    /**
     * state holds one of the PHASE_ values, and screen picks a case in paint, 0 to 3.
     */
    private int state;
    private int screen;
    /**
     * The intercept point from computeAim, in the same player-relative coordinates as the ships.
     */
    private int targetX;
    private int targetY;
    /**
     * Counts running frames from 0 to 99 and then wraps; it times the enemy turns and the
     * every-16th-frame checks in update.
     */
    private int tick;
    private int torpedoCount;
    /**
     * offsetX and offsetY pan the view while paused; scrollDx and scrollDy are the per-frame pan
     * amounts set by the arrow keys.
     */
    private int offsetX;
    private int offsetY;
    private int scrollDy;
    private int scrollDx;
    /**
     * Counted down in drawHud, so a message set with 8 shows for eight unpaused paints.
     */
    private int messageTimer;
    /**
     * An ARGB value whose top byte update raises to fade the view out after a loss.
     */
    private int fadeColor;
    private String message;
    private String scoreText;
    private ScrollingTiles sea;
    private Ship player = new Ship(this);
    private WolfPack fleet = new WolfPack(this);
    /**
     * One slot per torpedo. A launch uses slot torpedoCount-1, so the starting count from
     * shipTorpedoes must not exceed 40.
     */
    private Missile[] torpedoes = new Missile[40];
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Filled from resources named by index, so shipImages[3][1] comes from /ship31.png and
     * waveImages[i][j][k] from /wave followed by i, j and k.
     */
    Image[][] shipImages = new Image[6][2];
    Image[][][] waveImages = new Image[3][2][2];
    Image explodeImage;
    Image explodeWaterImage;
    Image fireImage;
    Image smokeImage;
    Image starImage;
    Image numberImage;
    private Image torpedoImage;
    private volatile Thread thread;

    public SeaBattleCanvas() {
        // Every slot gets its Missile up front, so a launch only reuses an existing object.
        for (int i = 0; i < this.torpedoes.length; ++i) {
            this.torpedoes[i] = new Missile();
        }
        this.sea = new ScrollingTiles(VoyageMidlet.loadImage("/sea.png"), 128, 128, false);
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.shipImages[i][j] = VoyageMidlet.readImage(this.getClass().getResourceAsStream("/ship" + i + j + ".png"));
            }
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < 2; ++k) {
                    this.waveImages[i][j][k] = VoyageMidlet.loadImage("/wave" + i + j + k + ".png");
                }
            }
        }
        this.explodeImage = VoyageMidlet.loadImage("/explode.png");
        this.explodeWaterImage = VoyageMidlet.loadImage("/explode_water.png");
        this.fireImage = VoyageMidlet.loadImage("/fire.png");
        this.smokeImage = VoyageMidlet.loadImage("/smoke.png");
        this.starImage = VoyageMidlet.loadImage("/star.png");
        this.numberImage = VoyageMidlet.loadImage("/number.png");
        this.torpedoImage = VoyageMidlet.loadImage("/torpedo.png");
    }

    protected void paint(Graphics graphics) {
        graphics.setFont(this.font);
        switch (this.screen) {
            case 0: {
                this.sea.draw(graphics);
                // Moves the origin so the player at (0, 0) lands on the screen centre (64, 64),
                // shifted by any pan made while paused.
                graphics.translate(64 + this.offsetX, 64 + this.offsetY);
                if (this.showAim) {
                    // The aim line is green when the shot is allowed and red otherwise.
                    graphics.setColor(this.aimHit ? 0x00FF00 : 0xFF0000);
                    graphics.drawLine(this.targetX, this.targetY, this.player.x, this.player.y);
                }
                for (int i = 0; i < this.torpedoes.length; ++i) {
                    // Only torpedoes with active equal to 1 are in flight; update sets 2 after a
                    // hit.
                    if (this.torpedoes[i].active != 1) continue;
                    this.torpedoes[i].draw(graphics);
                }
                this.player.draw(graphics, this.state == PHASE_RUNNING);
                // update and the paused FIRE key walk the fleet under this same lock.
                synchronized (this) {
                    while (this.fleet.hasNextAlive()) {
                        this.fleet.nextShip().draw(graphics, this.state == PHASE_RUNNING);
                    }
                }
                // Negating the current translation puts the origin back at the screen corner for
                // the overlay and the HUD.
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                if (this.state == PHASE_PAUSED) {
                    // The 16-pixel star at (56, 56) is centred on the screen, the point the paused
                    // FIRE key aims from.
                    VoyageMidlet.drawImageClipped(graphics, 56, 56, this.starImage, 32, 0, 16, 16, 0);
                }
                this.drawHud(graphics);
                if (this.state != PHASE_LOST) break;
                // After a loss a translucent fill in fadeColor covers the view, and the loss text
                // appears only once its alpha passes 128.
                DirectUtils.getDirectGraphics(graphics).setARGBColor(this.fadeColor);
                graphics.fillRect(0, 0, 128, 128);
                if (this.fadeColor >>> 24 <= 128) break;
                graphics.setColor(0xFFFF00);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.drawString("\u6218\u6597\u5931\u8d25", 64, 64, Graphics.BASELINE | Graphics.HCENTER);
                break;
            }
            case 1: {
                // cx and cy centre the player's 4-pixel box on the origin.
                int cx = -2;
                int cy = -2;
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                graphics.translate(64, 64);
                if (this.showAim) {
                    graphics.setColor(this.aimHit ? 0x00FF00 : 0xFF0000);
                    graphics.setStrokeStyle(Graphics.DOTTED);
                    // Dividing by 10 maps world positions onto this scaled-down map.
                    graphics.drawLine(this.targetX / 10, this.targetY / 10, 0, 0);
                    graphics.setStrokeStyle(Graphics.SOLID);
                }
                graphics.setColor(65280);
                graphics.drawRect(cx, cy, 4, 4);
                if (!this.player.autoSteer) {
                    // The heading line points opposite dx and dy at one and a half times their
                    // length, and it is drawn only under manual steering.
                    graphics.drawLine(0, 0, -this.player.dx * 3 / 2, -this.player.dy * 3 / 2);
                }
                graphics.setColor(0xFF0000);
                synchronized (this) {
                    while (this.fleet.hasNextAlive()) {
                        Ship ship = this.fleet.nextShip();
                        int x = ship.x / 10;
                        int y = ship.y / 10;
                        graphics.drawRect(x - 2, y - 2, 4, 4);
                        if (!ship.autoSteer) {
                            graphics.drawLine(x, y, x - ship.dx * 3 / 2, y - ship.dy * 3 / 2);
                        }
                        // While running, this screen also calls tick on each ship as it draws it.
                        if (this.state != PHASE_RUNNING) continue;
                        ship.tick();
                    }
                }
                graphics.setColor(0xFFFFFF);
                // The white 13-pixel box marks the area the 128-pixel sea view covers at one tenth
                // scale, placed by the current pan.
                graphics.drawRect(-this.offsetX / 10 - 6, -this.offsetY / 10 - 6, 13, 13);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                this.drawHud(graphics);
                break;
            }
            case 2: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(0xFFFF00);
                graphics.drawString(okLabel, 127, 127, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.setColor(0xFFFFFF);
                String[] lines = this.fleet.describeShips();
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], i % 2 == 0 ? 0 : 64, 20 + i / 2 * 13, Graphics.TOP | Graphics.LEFT);
                }
                graphics.drawString("\u51fb\u6c89\u654c\u8230\u603b\u5428\u4f4d\uff1a", 5, 89, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(this.scoreText, 127, 102, Graphics.RIGHT | Graphics.BOTTOM);
                if (this.scenarioMode) {
                    graphics.drawString("\u5b8c\u6210\u5ea6\uff1a" + this.fleet.damagePercent() + "%", 64, 115, Graphics.BOTTOM | Graphics.HCENTER);
                }
                graphics.setColor(0xFF0000);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.drawString(reportLabel, 64, 1, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 3: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setFont(Font.getDefaultFont());
                graphics.setColor(0xFFFF00);
                graphics.drawString("\u9c7c\u96f7\u7528\u5c3d", 64, 61, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("\u88ab\u8feb\u8fd4\u822a", 64, 67, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Every screen except the out-of-torpedoes notice shows the menu label at the bottom left.
        if (this.screen != 3) {
            graphics.setColor(0xFFFF00);
            graphics.setFont(this.font);
            graphics.drawString(menuLabel, 0, 127, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private void drawHud(Graphics graphics) {
        graphics.drawImage(this.torpedoImage, 0, 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFF00);
        graphics.drawString("\u00d7" + Integer.toString(this.torpedoCount), 7, 0, Graphics.TOP | Graphics.LEFT);
        if (this.state == PHASE_PAUSED) {
            graphics.drawString(resumeLabel, 127, 127, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            graphics.drawString(pauseLabel, 127, 127, Graphics.RIGHT | Graphics.BOTTOM);
            // The post-decrement counts down once per unpaused paint: with 8 the message shows for
            // eight paints, and the timer then goes negative until it is set again.
            if (this.messageTimer-- > 0) {
                graphics.drawString(this.message, 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    public void keyPressed(int keyCode) {
        // Keys are ignored while the out-of-torpedoes notice is up.
        if (this.screen == 3) {
            return;
        }
        // Key -6 stops the frame thread and returns to the start screen. After a loss it clears
        // gameShown; otherwise it keeps this canvas in savedScreen.
        if (keyCode == -6) {
            this.stopThread();
            if (this.state == PHASE_LOST) {
                VoyageMidlet.gameShown = false;
            } else {
                VoyageMidlet.savedScreen = this;
            }
            VoyageMidlet.instance.showStartScreen();
        } else if (keyCode == -7) {
            switch (this.state) {
                case PHASE_RUNNING: {
                    this.state = PHASE_PAUSED;
                    this.frameDelay = 100;
                    break;
                }
                case PHASE_PAUSED: {
                    this.state = PHASE_RUNNING;
                    this.frameDelay = 250;
                    this.offsetY = 0;
                    this.offsetX = 0;
                    break;
                }
                case PHASE_OVER: {
                    this.stopThread();
                    // Once the battle is over, scenario mode goes to the start screen and a ship
                    // with torpedoes left returns to the voyage. A ship with none advances the
                    // date, saves, shows screen 3 for a second and then calls showVoyage(true).
                    if (this.scenarioMode) {
                        VoyageMidlet.gameShown = false;
                        VoyageMidlet.instance.showStartScreen();
                        break;
                    }
                    if (this.torpedoCount != 0) {
                        VoyageMidlet.instance.showVoyage(false);
                        break;
                    }
                    // The date advance scales with damage taken plus one: a player two health
                    // points below maxHealth advances it by three times the base amount.
                    VoyageMidlet.advanceDate(345600000 * (this.player.maxHealth - this.player.health + 1));
                    VoyageMidlet.saveGame();
                    this.screen = 3;
                    // repaint followed by serviceRepaints draws screen 3 now, before this handler
                    // blocks in sleep.
                    this.repaint();
                    this.serviceRepaints();
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException interruptedException) {}
                    VoyageMidlet.instance.showVoyage(true);
                }
            }
        } else if (keyCode == KEY_NUM3 && this.state != PHASE_LOST) {
            if (this.screen == 0) {
                this.screen = 1;
            } else if (this.screen == 1) {
                this.screen = 0;
            }
        } else if (keyCode == KEY_NUM1) {
            VoyageMidlet.display.setCurrent(new MenuScreen(0, this));
        } else {
            switch (this.state) {
                case PHASE_RUNNING: {
                    // Up hands the rudder back to manual control and down to autoSteer. Left and
                    // right only turn under manual control.
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            this.player.autoSteer = false;
                            break;
                        }
                        case LEFT: {
                            if (this.player.autoSteer) break;
                            this.player.turn(false);
                            break;
                        }
                        case RIGHT: {
                            if (this.player.autoSteer) break;
                            this.player.turn(true);
                            break;
                        }
                        case DOWN: {
                            this.player.autoSteer = true;
                            break;
                        }
                        case FIRE: {
                            // Firing needs both an allowed aim (aimHit) and a torpedo left.
                            if (!this.aimHit || this.torpedoCount <= 0) break;
                            // Slots are used from the top down as torpedoCount falls, so each
                            // launch takes a different slot.
                            this.torpedoes[this.torpedoCount - 1].launch(this.player.x, this.player.y, this.targetX, this.targetY);
                            --this.torpedoCount;
                            this.message = eventMessages[SHOT_FIRED];
                            this.messageTimer = 8;
                            break;
                        }
                    }
                    break;
                }
                case PHASE_PAUSED: {
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            // While paused the arrows pan 5 pixels per frame until keyReleased
                            // zeroes the pan speed; UP raises offsetY, which shifts the drawn
                            // world down.
                            this.scrollDy = 5;
                            break;
                        }
                        case LEFT: {
                            this.scrollDx = 5;
                            break;
                        }
                        case RIGHT: {
                            this.scrollDx = -5;
                            break;
                        }
                        case DOWN: {
                            this.scrollDy = -5;
                            break;
                        }
                        case FIRE: {
                            // The first alive ship for which checkHit reports a hit at the screen
                            // centre (the player position less the pan) becomes the aim target and
                            // gets an intercept; every ship after it has targeted cleared.
                            boolean aiming = false;
                            synchronized (this) {
                                while (this.fleet.hasNextAlive()) {
                                    Ship ship = this.fleet.nextShip();
                                    if (aiming) {
                                        ship.targeted = false;
                                        continue;
                                    }
                                    aiming = ship.checkHit(this.player.x - this.offsetX, this.player.y - this.offsetY);
                                    if (!aiming) continue;
                                    this.showAim = true;
                                    this.computeAim(ship);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.state == PHASE_PAUSED) {
            this.scrollDy = 0;
            this.scrollDx = 0;
        }
    }

    /**
     * Refills torpedoes from the table for the current ship type and resets the player and the
     * fade, ahead of startGame.
     */
    void resetGame() {
        this.torpedoCount = VoyageMidlet.shipTorpedoes[VoyageMidlet.shipType];
        this.player.init(0, 0, 0, 0);
        this.fadeColor = 285147136;
    }

    void startGame(int level, int direction, boolean scenarioMode) {
        int y;
        int x;
        this.scenarioMode = scenarioMode;
        this.state = PHASE_RUNNING;
        this.screen = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.messageTimer = 0;
        this.frameDelay = 250;
        this.showAim = false;
        this.aimHit = false;
        this.tick = 0;
        // Directions 0 to 7 place the fleet on a circle of radius about 424 around the player, 45
        // degrees apart: (300, 300) lies sqrt(180000), about 424.3, away. Any other value uses the
        // origin.
        switch (direction) {
            case 0: {
                x = 0;
                y = 424;
                break;
            }
            case 1: {
                x = -300;
                y = 300;
                break;
            }
            case 2: {
                x = -424;
                y = 0;
                break;
            }
            case 3: {
                x = -300;
                y = -300;
                break;
            }
            case 4: {
                x = 0;
                y = -424;
                break;
            }
            case 5: {
                x = 300;
                y = -300;
                break;
            }
            case 6: {
                x = 424;
                y = 0;
                break;
            }
            case 7: {
                x = 300;
                y = 300;
                break;
            }
            default: {
                x = 0;
                y = 0;
                break;
            }
        }
        this.fleet.arrange(level, direction, x, y);
        // Resetting every slot means no torpedo from an earlier battle stays in flight.
        for (int i = 0; i < this.torpedoes.length; ++i) {
            this.torpedoes[i].reset();
        }
    }

    synchronized void startThread() {
        // The new thread replaces the old one in this.thread, so a previous run loop stops at its
        // next check.
        this.thread = new Thread(this);
        this.thread.start();
    }

    synchronized void stopThread() {
        // Clearing the field ends run at its next loop check, which can come up to one frameDelay
        // later because nothing interrupts the wait.
        this.thread = null;
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        try {
            // The loop continues only while the current thread is the one stored in this.thread.
            while (thisThread == this.thread) {
                long time = System.currentTimeMillis();
                // While the canvas is hidden, frames are skipped but the loop keeps its pacing.
                if (this.isShown()) {
                    this.update();
                    this.repaint();
                    this.serviceRepaints();
                }
                // Waits out the rest of the frame period, while a frame that ran longer only
                // yields: a 60 ms frame at frameDelay 250 waits 190 ms. Waiting on this releases
                // the canvas lock in the meantime.
                if ((time = System.currentTimeMillis() - time) < this.frameDelay) {
                    synchronized (this) {
                        this.wait(this.frameDelay - time);
                        continue;
                    }
                }
                Thread.yield();
            }
        }
        catch (InterruptedException ie) {
        }
    }

    private void update() {
        switch (this.state) {
            case PHASE_LOST: {
                // The loss fade adds 8 to the alpha byte each frame and leaves for the start
                // screen once alpha reaches 240.
                int alpha = this.fadeColor >>> 24;
                if (alpha < 240) {
                    this.fadeColor &= 0xFFFFFF;
                    this.fadeColor |= (alpha += 8) << 24;
                    break;
                }
                this.stopThread();
                VoyageMidlet.gameShown = false;
                VoyageMidlet.instance.showStartScreen();
                break;
            }
            case PHASE_RUNNING: {
                // A player damageLevel of 3 ends the battle as a loss.
                if (this.player.damageLevel == 3) {
                    VoyageMidlet.playEnding(false);
                    this.state = PHASE_LOST;
                    this.screen = 0;
                    return;
                }
                // Recentres on the player: ships and live torpedoes are offset by the player's
                // position, and the player goes back to (0, 0) before it advances this frame.
                synchronized (this) {
                    while (this.fleet.hasNextAlive()) {
                        this.fleet.nextShip().shift(this.player.x, this.player.y);
                    }
                }
                for (int i = 0; i < this.torpedoes.length; ++i) {
                    if (this.torpedoes[i].active != 1) continue;
                    this.torpedoes[i].offset(this.player.x, this.player.y);
                }
                this.player.x = 0;
                this.player.y = 0;
                if (!this.player.autoSteer) {
                    // Under manual steering the sea scrolls opposite to the player's motion.
                    this.sea.scroll(-this.player.dx, -this.player.dy);
                }
                this.player.advance();
                for (int i = 0; i < this.torpedoes.length; ++i) {
                    if (this.torpedoes[i].active != 1) continue;
                    this.torpedoes[i].step();
                }
                boolean enemies = false;
                synchronized (this) {
                    while (this.fleet.hasNextAlive()) {
                        enemies = true;
                        Ship ship = this.fleet.nextShip();
                        // While Ship.justFired is set, ships of type 2 or lower act on every 16th
                        // tick. They steer toward their target, or only when a random int is
                        // negative if the player is on autoSteer. A ship within 20 on both axes
                        // hits the player.
                        if (Ship.justFired && ship.type <= 2) {
                            if (this.tick % 16 == 0) {
                                boolean track = true;
                                if (this.player.autoSteer) {
                                    track = VoyageMidlet.random.nextInt() < 0;
                                }
                                if (track) {
                                    ship.steerTowardTarget();
                                }
                                if (Math.abs(ship.x - this.player.x) < 20 && Math.abs(ship.y - this.player.y) < 20) {
                                    ++GameCanvas.hitsTaken;
                                    this.player.takeHit();
                                }
                            }
                        } else if (this.tick > 20 && this.tick < 24) {
                            ship.turn(false);
                        } else if (this.tick > 60 && this.tick < 64) {
                            ship.turn(true);
                        }
                        ship.advance();
                        // A targeted ship has just moved, so its intercept is recomputed.
                        if (ship.targeted) {
                            this.computeAim(ship);
                        }
                        for (int i = 0; i < this.torpedoes.length; ++i) {
                            // A torpedo counts as a hit if either its current or its previous
                            // position lies on the ship; active 2 then takes it out of play.
                            if (this.torpedoes[i].active != 1 || !ship.isPixelHit(this.torpedoes[i].curX, this.torpedoes[i].curY) && !ship.isPixelHit(this.torpedoes[i].prevX, this.torpedoes[i].prevY)) continue;
                            this.torpedoes[i].active = 2;
                            ship.takeHit();
                            this.messageTimer = 8;
                            // A sunk ship drops any aim on it and reports the sunk message instead
                            // of the hit message.
                            if (ship.health == 0) {
                                if (ship.targeted) {
                                    this.aimHit = false;
                                    this.showAim = false;
                                    ship.targeted = false;
                                }
                                this.message = VoyageMidlet.shipNames[ship.type] + eventMessages[SHOT_SUNK];
                                continue;
                            }
                            this.message = VoyageMidlet.shipNames[ship.type] + eventMessages[SHOT_HIT];
                        }
                        int dx = ship.x - this.player.x;
                        int dy = ship.y - this.player.y;
                        // A ship farther than sqrt(500000), about 707, from the player escapes:
                        // damageLevel becomes 4 and any aim on it is cleared.
                        if (dx * dx + dy * dy <= 500000) continue;
                        ship.damageLevel = 4;
                        if (ship.targeted) {
                            this.aimHit = false;
                            this.showAim = false;
                            ship.targeted = false;
                        }
                        this.message = VoyageMidlet.shipNames[ship.type] + eventMessages[SHOT_ESCAPED];
                        this.messageTimer = 8;
                    }
                }
                // Unless unlocked, running out of torpedoes ends the battle once none is still in
                // flight, even with enemies left.
                if (!VoyageMidlet.unlocked && this.torpedoCount == 0) {
                    enemies = false;
                    for (int i = 0; i < this.torpedoes.length; ++i) {
                        if (this.torpedoes[i].active != 1) continue;
                        enemies = true;
                    }
                }
                if (!enemies) {
                    VoyageMidlet.playEnding(true);
                    int score = this.fleet.sumScores();
                    // The text depends on score/10 and score%10, each followed by a fixed suffix:
                    // 23 shows both parts, while 20 shows only the 2.
                    if (score == 0) {
                        this.scoreText = "\u96f6\u5428";
                    } else if (score < 10) {
                        this.scoreText = score + "\u5343\u5428";
                    } else if (score % 10 == 0) {
                        this.scoreText = score / 10 + "\u4e07\u5428";
                    } else {
                        this.scoreText = score / 10 + "\u4e07" + score % 10 + "\u5343\u5428";
                    }
                    this.state = PHASE_OVER;
                    this.screen = 2;
                }
                if (++this.tick >= 100) {
                    this.tick = 0;
                }
                // Each running frame advances the game date by 4000.
                VoyageMidlet.advanceDate(4000L);
                break;
            }
            case PHASE_PAUSED: {
                // The pan offsets and the sea scroll move by the same amount, so ships stay
                // aligned with the background.
                this.offsetX += this.scrollDx;
                this.offsetY += this.scrollDy;
                this.sea.scroll(this.scrollDx, this.scrollDy);
            }
        }
    }

    /**
     * Finds the point (targetX, targetY) on the ship's straight course where r times the squared
     * distance from the player equals 100 times the squared distance from the ship, r being
     * moveCode squared, and then sets aimHit from the player's heading.
     */
    private void computeAim(Ship ship) {
        long sqrtDiscriminant;
        long tb;
        long ta;
        int sq = 100;
        int r = ship.moveCode * ship.moveCode;
        // Each pair of opposite headings fixes the course line (0 and 4 keep x, 2 and 6 keep y,
        // the rest run diagonally), and the quadratic ta, tb, tc is solved along that line.
        switch (ship.heading) {
            case 0: 
            case 4: {
                // With x held at ship.x, expanding r((ship.x - px)^2 + (y - py)^2) = 100(y -
                // ship.y)^2 gives these three coefficients.
                ta = r - sq;
                tb = 2 * (sq * ship.y - r * this.player.y);
                long tc = r * (this.player.y * this.player.y + (long)(ship.x - this.player.x) * (ship.x - this.player.x)) - sq * ship.y * ship.y;
                sqrtDiscriminant = (int)VoyageMidlet.roundFixed(VoyageMidlet.fixedSqrt(VoyageMidlet.intToFixed(tb * tb - 4 * ta * tc)));
                // The heading picks the sign of the square root, that is, which of the two crossing
                // points lies ahead of the ship.
                if (ship.heading == 4) {
                    sqrtDiscriminant = -sqrtDiscriminant;
                }
                // Quadratic formula, with the root rounded from a fixed-point square root back to
                // an integer.
                this.targetY = (int)((sqrtDiscriminant - tb) / (2 * ta));
                this.targetX = ship.x;
                break;
            }
            case 1: 
            case 5: {
                ta = 2 * (r - sq);
                tb = -2 * r * (long)(ship.x - this.player.x + ship.y + this.player.y) + 4 * sq * ship.y;
                long tc = r * ((long)(ship.x - this.player.x + ship.y) * (ship.x - this.player.x + ship.y) + this.player.y * this.player.y) - 2 * sq * ship.y * ship.y;
                sqrtDiscriminant = (int)VoyageMidlet.roundFixed(VoyageMidlet.fixedSqrt(VoyageMidlet.intToFixed(tb * tb - 4 * ta * tc)));
                if (ship.heading == 5) {
                    sqrtDiscriminant = -sqrtDiscriminant;
                }
                this.targetY = (int)((sqrtDiscriminant - tb) / (2 * ta));
                // For headings 1 and 5 the course is x + y = ship.x + ship.y, so targetX follows
                // from targetY.
                this.targetX = ship.y - this.targetY + ship.x;
                break;
            }
            case 2: 
            case 6: {
                ta = r - sq;
                tb = 2 * (sq * ship.x - r * this.player.x);
                long tc = r * (this.player.x * this.player.x + (long)(ship.y - this.player.y) * (ship.y - this.player.y)) - sq * ship.x * ship.x;
                sqrtDiscriminant = (int)VoyageMidlet.roundFixed(VoyageMidlet.fixedSqrt(VoyageMidlet.intToFixed(tb * tb - 4 * ta * tc)));
                if (ship.heading == 2) {
                    sqrtDiscriminant = -sqrtDiscriminant;
                }
                this.targetX = (int)((sqrtDiscriminant - tb) / (2 * ta));
                this.targetY = ship.y;
                break;
            }
            case 3: 
            case 7: {
                ta = 2 * (r - sq);
                tb = 2 * r * (long)(ship.x - this.player.x - ship.y - this.player.y) + 4 * sq * ship.y;
                long tc = r * ((long)(ship.x - this.player.x - ship.y) * (ship.x - this.player.x - ship.y) + this.player.y * this.player.y) - 2 * sq * ship.y * ship.y;
                sqrtDiscriminant = (int)VoyageMidlet.roundFixed(VoyageMidlet.fixedSqrt(VoyageMidlet.intToFixed(tb * tb - 4 * ta * tc)));
                if (ship.heading == 3) {
                    sqrtDiscriminant = -sqrtDiscriminant;
                }
                this.targetY = (int)((sqrtDiscriminant - tb) / (2 * ta));
                // For headings 3 and 7 the course is x - y = ship.x - ship.y.
                this.targetX = this.targetY - ship.y + ship.x;
            }
        }
        // k is the fixed-point slope from player to target; a vertical line gets Long.MAX_VALUE so
        // it falls in the steep band.
        long k = this.targetX != this.player.x ? VoyageMidlet.fixedDiv(VoyageMidlet.intToFixed(this.targetY - this.player.y), VoyageMidlet.intToFixed(this.targetX - this.player.x)) : Long.MAX_VALUE;
        // Opposite headings share a band, so a shot is allowed when the target lies within 22.5
        // degrees of the player's own course line, ahead or behind. For headings 2 and 6, a target
        // 10 across and 3 down gives k 0.3, inside ±0.4142.
        int sector = this.player.heading % 4;
        if (sector == 0 && (k < -TAN_67_5 || k > TAN_67_5) || sector == 1 && k > -TAN_67_5 && k < -TAN_22_5 || sector == 2 && k > -TAN_22_5 && k < TAN_22_5 || sector == 3 && k > TAN_22_5 && k < TAN_67_5) {
            this.aimHit = true;
        } else {
            this.aimHit = false;
        }
    }

    protected void hideNotify() {
        // Pauses a running game whose thread is live whenever the canvas stops being shown.
        if (this.state == PHASE_RUNNING && this.thread != null) {
            this.state = PHASE_PAUSED;
            this.frameDelay = 100;
        }
    }
}
