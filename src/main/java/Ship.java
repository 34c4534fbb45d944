/*
 * Models one vessel in a sea battle: its kind, position, 8-way heading, per-advance motion, health
 * and hit animation, all drawn from images held by the shared SeaBattleCanvas. init() sets stats
 * and speed by type. turn() and setDelta() rebuild dx and dy for a new heading, advance() applies
 * them, and shift() compensates for scrolling. checkHit() tests a point against the opaque pixels
 * of the rotated image. takeHit() starts a three-tick explosion, and tick(), driven by draw()
 * while animating, settles the damage level when it ends and may slow or stop the ship.
 * steerTowardTarget() turns one step per call toward the origin.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Ship {
    /**
     * 0 is the player's vessel, whose armour comes from VoyageMidlet and whose explosion uses the
     * water image. Kinds 1 to 5 get fixed stats in init().
     */
    int type;
    int x;
    int y;
    /**
     * 0 to 7, clockwise in 45-degree steps, starting with motion straight up (negative y), as
     * setDelta() lays out.
     */
    int heading;
    int dx;
    int dy;
    int maxHealth;
    int health;
    int damageLevel;
    /**
     * Straight-line speed last passed to setDelta(). turn() reuses it so the speed class survives
     * a heading change.
     */
    int moveCode;
    int points;
    /**
     * When set, advance() and turn() do nothing and the wake is no longer drawn.
     */
    boolean autoSteer;
    boolean targeted;
    private static String[] damageLabels = {"\u5b8c\u597d","\u8f7b\u4f24","\u91cd\u4f24","\u6c89\u6ca1","\u9003\u9038"};
    static String[] headings = {"\u6b63\u5317","\u4e1c\u5317","\u6b63\u4e1c","\u4e1c\u5357","\u6b63\u5357","\u897f\u5357","\u6b63\u897f","\u897f\u5317"};
    /**
     * Static, so one flag is shared by every ship. takeHit() sets it and init() clears it.
     */
    static boolean justFired;
    /**
     * Counts 3, 2, 1 during a hit explosion and selects its frame. 0 means no explosion.
     */
    private int sinkTimer;
    private int frame;
    private Image[] images;
    private Image[][] imageSets;
    /**
     * Static, so each constructor call replaces it and every ship uses the canvas passed last.
     */
    private static SeaBattleCanvas game;

    Ship(SeaBattleCanvas canvas) {
        game = canvas;
    }

    void init(int type, int heading, int x, int y) {
        this.type = type;
        this.heading = heading;
        this.x = x;
        this.y = y;
        justFired = false;
        targeted = false;
        autoSteer = false;
        damageLevel = 0;
        images = game.shipImages[type];
        // Picks the wave image set: 0 for kinds 0 and 1, 1 for kinds 2 and 3, 2 for kinds 4 and 5.
        int size = 0;
        switch (type) {
            case 0:
                health = maxHealth = VoyageMidlet.shipArmour[VoyageMidlet.shipType];
                points = 2;
                size = 0;
                break;
            case 1:
                health = maxHealth = 1;
                points = 2;
                size = 0;
                break;
            case 2:
                health = maxHealth = 3;
                points = 5;
                size = 1;
                break;
            case 3:
                health = maxHealth = 1;
                points = 8;
                size = 1;
                break;
            case 4:
                health = maxHealth = 5;
                points = 25;
                size = 2;
                break;
            case 5:
                health = maxHealth = 3;
                points = 20;
                size = 2;
        }
        imageSets = game.waveImages[size];
        if (type == 0) {
            if (VoyageMidlet.unlocked) {
                setDelta(3, 2);
            } else {
                setDelta(4, 3);
            }
        } else {
            setDelta(7, 5);
        }
    }

    /**
     * The animate flag advances animation. Each heading pair shares an image (heading % 2 picks
     * straight or diagonal), and the pair is rotated by 0, 270, 180 or 90 degrees.
     */
    void draw(Graphics g, boolean animate) {
        int off = 0;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (this.heading) {
            case 2: 
            case 3: {
                off = 270;
                break;
            }
            case 4: 
            case 5: {
                off = 180;
                break;
            }
            case 6: 
            case 7: {
                off = 90;
            }
        }
        if (!this.autoSteer && this.type != 0) {
            // The wake sits one and a half motion steps behind the hull. With dx 7 it is drawn 10
            // pixels back (7*3/2 in integer division).
            dg.drawImage(this.imageSets[this.heading % 2][this.frame % 2], this.x - this.dx * 3 / 2, this.y - this.dy * 3 / 2, Graphics.HCENTER | Graphics.VCENTER, off);
        }
        dg.drawImage(this.images[this.heading % 2], this.x, this.y, Graphics.HCENTER | Graphics.VCENTER, off);
        int cx = 10;
        int cy = 10;
        // Headings 3 and 7 put the health label on the left instead of the right.
        if (this.heading == 3 || this.heading == 7) {
            cx = -10;
        }
        // Digits are 5-pixel-wide cells of numberImage. Health 12 draws cell 1 (source x 5) and
        // then cell 2 (source x 10) five pixels further right.
        if (this.health < 10) {
            VoyageMidlet.drawImageClipped(g, this.x + cx, this.y + cy, game.numberImage, 5 * this.health, 0, 5, 8, 0);
        } else {
            VoyageMidlet.drawImageClipped(g, this.x + cx, this.y + cy, game.numberImage, 5 * (this.health / 10), 0, 5, 8, 0);
            VoyageMidlet.drawImageClipped(g, this.x + cx + 5, this.y + cy, game.numberImage, 5 * (this.health % 10), 0, 5, 8, 0);
        }
        // The player's vessel never shows smoke or fire. Light damage trails four smoke puffs
        // along the motion, and heavy damage adds two fires in place of the first two puffs.
        if (this.type != 0) {
            if (this.damageLevel == 1) {
                for (int i = 0; i < 4; ++i) {
                    VoyageMidlet.drawImageClipped(g, this.x - 5 - this.dx * i, this.y - 5 - this.dy * i, game.smokeImage, 10 * ((this.frame + i) % 4), 0, 10, 10, 0);
                }
            } else if (this.damageLevel == 2) {
                VoyageMidlet.drawImageClipped(g, this.x - 4, this.y - 4, game.fireImage, 9 * (this.frame % 2), 0, 9, 9, 0);
                VoyageMidlet.drawImageClipped(g, this.x - 4 - this.dx, this.y - 4 - this.dy, game.fireImage, 9 * (this.frame % 2), 0, 9, 9, 0);
                for (int i = 2; i < 4; ++i) {
                    VoyageMidlet.drawImageClipped(g, this.x - 5 - this.dx * i, this.y - 5 - this.dy * i, game.smokeImage, 10 * ((this.frame + i) % 4), 0, 10, 10, 0);
                }
            }
        }
        if (this.targeted) {
            VoyageMidlet.drawImageClipped(g, this.x - 8, this.y - 8, game.starImage, 0, 0, 16, 16, 0);
        }
        if (this.sinkTimer > 0) {
            if (this.type == 0) {
                // (3 - sinkTimer) steps through frames 0, 1 and 2 as the timer falls from 3 to 1.
                VoyageMidlet.drawImageClipped(g, this.x - 15, this.y - 15, game.explodeWaterImage, (3 - this.sinkTimer) * 30, 0, 30, 30, 0);
            } else {
                VoyageMidlet.drawImageClipped(g, this.x - 10, this.y - 10, game.explodeImage, (3 - this.sinkTimer) * 20, 0, 20, 20, 0);
            }
            if (animate) {
                this.tick();
            }
        }
        if (animate) {
            this.frame += 1;
            this.frame %= 4;
        }
    }

    void tick() {
        if (this.sinkTimer > 0) {
            --this.sinkTimer;
            if (this.sinkTimer == 0) {
                // Damage takes effect only once the explosion finishes, and heavy damage drops the
                // ship to the slowest speed pair (3, 2).
                this.damageLevel = this.damageState();
                if (this.damageLevel == 2) {
                    this.setDelta(3, 2);
                }
                // nextInt() > 0 holds for about half of all draws. So a non-player ship left with
                // 1 health stalls in place about half the time.
                if (this.type != 0 && this.health == 1 && VoyageMidlet.random.nextInt() > 0) {
                    this.autoSteer = true;
                    this.setDelta(0, 0);
                }
            }
        }
    }

    private int damageState() {
        if (this.health == this.maxHealth) {
            return 0;
        }
        if (this.health == 0) {
            return 3;
        }
        // Integer division makes maxHealth 5 give 2, so health 2 to 4 counts as light damage (1)
        // and health 1 as heavy (2). 0 is sunk (3).
        if (this.health >= this.maxHealth / 2) {
            return 1;
        }
        return 2;
    }

    void turn(boolean right) {
        if (this.autoSteer) {
            return;
        }
        this.heading += (right ? 1 : -1);
        if (this.heading == 8) {
            this.heading = 0;
        } else if (this.heading == -1) {
            this.heading = 7;
        }
        // Codes 7 and 3 map to their own pairs, and any other code, 4 included, maps to (4, 3).
        if (this.moveCode == 7) {
            this.setDelta(7, 5);
        } else if (this.moveCode == 3) {
            this.setDelta(3, 2);
        } else {
            this.setDelta(4, 3);
        }
    }

    /**
     * Straight headings move by code on one axis and diagonals by step on both, so diagonal speed
     * stays close to straight speed: 5·√2 ≈ 7.07 for 7, 2·√2 ≈ 2.83 for 3, 3·√2 ≈ 4.24 for 4.
     */
    private void setDelta(int code, int step) {
        this.moveCode = code;
        switch (this.heading) {
            case 0: {
                this.dx = 0;
                this.dy = -code;
                break;
            }
            case 1: {
                this.dx = step;
                this.dy = -step;
                break;
            }
            case 2: {
                this.dx = code;
                this.dy = 0;
                break;
            }
            case 3: {
                this.dy = step;
                this.dx = step;
                break;
            }
            case 4: {
                this.dx = 0;
                this.dy = code;
                break;
            }
            case 5: {
                this.dx = -step;
                this.dy = step;
                break;
            }
            case 6: {
                this.dx = -code;
                this.dy = 0;
                break;
            }
            case 7: {
                this.dx = this.dy = -step;
            }
        }
    }

    void advance() {
        if (this.autoSteer) {
            return;
        }
        this.x += this.dx;
        this.y += this.dy;
    }

    boolean checkHit(int px, int py) {
        this.targeted = this.isPixelHit(px, py);
        return this.targeted;
    }

    boolean isPixelHit(int px, int py) {
        int px2 = 0;
        int py2 = 0;
        int dx = px - this.x;
        int dy = py - this.y;
        int w = this.images[this.heading % 2].getWidth() / 2;
        int h = this.images[this.heading % 2].getHeight() / 2;
        // Undoes the rotation used in draw(), turning the offset from the ship centre into
        // coordinates within the unrotated image, measured from its top-left corner.
        switch (this.heading) {
            case 0: 
            case 1: {
                px2 = w + dx;
                py2 = h + dy;
                break;
            }
            case 2: 
            case 3: {
                px2 = w + dy;
                py2 = h - dx;
                break;
            }
            case 4: 
            case 5: {
                px2 = w - dx;
                py2 = h - dy;
                break;
            }
            case 6: 
            case 7: {
                px2 = w - dy;
                py2 = h + dx;
            }
        }
        // Points on or outside the image border never hit.
        if (px2 > 0 && px2 < 2 * w && py2 > 0 && py2 < 2 * h) {
            short[] pixel = new short[1];
            DirectGraphics g = DirectUtils.getDirectGraphics(this.images[this.heading % 2].getGraphics());
            // 4444 is DirectGraphics' 16-bit ARGB layout with alpha in the top nibble, so any
            // pixel that is not fully transparent counts as a hit.
            g.getPixels(pixel, 0, 1, px2, py2, 1, 1, 4444);
            return (pixel[0] & 0xF000) != 0;
        }
        return false;
    }

    void takeHit() {
        VoyageMidlet.playVictory();
        // A ship already at 0 health loses nothing and scores nothing more, yet still replays the
        // explosion and sets justFired.
        if (this.health != 0) {
            --this.health;
            if (this.health == 0) {
                VoyageMidlet.score += this.points;
            }
        }
        this.sinkTimer = 3;
        justFired = true;
    }

    void shift(int dx, int dy) {
        this.x -= dx;
        this.y -= dy;
    }

    /**
     * Picks the heading that points toward the origin. The 2:5 ratio tests split each quadrant
     * into three sectors near 22.5 degrees. For example, x 50 and y 10 gives 100 > 50, so the
     * target is 6, moving left.
     */
    void steerTowardTarget() {
        int target;
        if (this.x > 0) {
            if (this.y > 0) {
                if (2 * this.x > 5 * this.y) {
                    target = 6;
                } else if (5 * this.x < 2 * this.y) {
                    target = 0;
                } else {
                    target = 7;
                }
            } else if (5 * this.x < -2 * this.y) {
                target = 4;
            } else if (2 * this.x > -5 * this.y) {
                target = 6;
            } else {
                target = 5;
            }
        } else if (this.y > 0) {
            if (-5 * this.x < 2 * this.y) {
                target = 0;
            } else if (-2 * this.x > 5 * this.y) {
                target = 2;
            } else {
                target = 1;
            }
        } else if (5 * this.x > 2 * this.y) {
            target = 4;
        } else if (2 * this.x < 5 * this.y) {
            target = 2;
        } else {
            target = 3;
        }
        // Turns one step along the shorter way round, and a tie of 4 picks a side at random. From
        // heading 1 to target 6, cw is -5, so the ship turns left to 0, then 7 (cw -6), then 6 (cw
        // 1), taking three calls.
        int cw = this.heading - target;
        if (cw == 4 || cw == -4) {
            this.turn(VoyageMidlet.random.nextInt() > 0);
        } else if (cw != 0) {
            if (cw > 4) {
                this.turn(true);
            } else if (cw > 0) {
                this.turn(false);
            } else if (cw > -4) {
                this.turn(true);
            } else {
                this.turn(false);
            }
        }
    }

    public String toString() {
        return VoyageMidlet.shipNames[this.type] + damageLabels[this.damageState()];
    }
}
