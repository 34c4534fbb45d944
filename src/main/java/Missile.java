/*
 * Moves one projectile in fixed-point coordinates from a launch point toward a target at ten units
 * per step, keeping rounded pixel positions for drawing and hit tests. Only reset() refills the
 * 100-step lifetime, so it must run before launch(). step() then runs once per tick until active
 * becomes 2, and offset() keeps the projectile aligned when the view scrolls.
 */
import javax.microedition.lcdui.Graphics;

final class Missile {
    private long velX;
    private long velY;
    private long posX;
    private long posY;
    int curX;
    int curY;
    int prevX;
    int prevY;
    /**
     * 0 idle, 1 in flight, 2 expired after its hundredth step.
     */
    int active;
    private int ticksLeft;
    private static final long SCALE = VoyageMidlet.intToFixed(10L);

    void reset() {
        this.active = 0;
        this.ticksLeft = 100;
    }

    void launch(long sx, long sy, long tx, long ty) {
        long srcX = VoyageMidlet.intToFixed(sx);
        long srcY = VoyageMidlet.intToFixed(sy);
        long dstX = VoyageMidlet.intToFixed(tx);
        long dstY = VoyageMidlet.intToFixed(ty);
        long dy = dstY - srcY;
        long dx = dstX - srcX;
        long dist = VoyageMidlet.fixedSqrt(VoyageMidlet.fixedMul(dy, dy) + VoyageMidlet.fixedMul(dx, dx));
        // Velocity is the delta divided by distance / 10, so each step covers ten units. For
        // example, from (0,0) to (30,40) the distance is 50, giving 5 steps and a velocity of
        // (6,8).
        long steps = VoyageMidlet.fixedDiv(dist, SCALE);
        this.velY = VoyageMidlet.fixedDiv(dy, steps);
        this.velX = VoyageMidlet.fixedDiv(dx, steps);
        this.posY = srcY;
        this.posX = srcX;
        this.active = 1;
    }

    void step() {
        this.posX += this.velX;
        this.posY += this.velY;
        this.prevX = this.curX;
        this.prevY = this.curY;
        this.curX = (int)VoyageMidlet.roundFixed(this.posX);
        this.curY = (int)VoyageMidlet.roundFixed(this.posY);
        --this.ticksLeft;
        if (this.ticksLeft == 0) {
            this.active = 2;
        }
    }

    void draw(Graphics g) {
        // Needs at least two steps since reset(). After exactly two steps (ticksLeft 98), the
        // point three steps back lies before the launch point, so only the solid segment is drawn.
        if (this.ticksLeft < 99) {
            int px = (int)VoyageMidlet.roundFixed(this.posX - this.velX - this.velX);
            int py = (int)VoyageMidlet.roundFixed(this.posY - this.velY - this.velY);
            int px2 = (int)VoyageMidlet.roundFixed(this.posX - this.velX - this.velX - this.velX);
            int py2 = (int)VoyageMidlet.roundFixed(this.posY - this.velY - this.velY - this.velY);
            g.setColor(0);
            g.setStrokeStyle(Graphics.SOLID);
            g.drawLine(this.curX, this.curY, px, py);
            if (this.ticksLeft != 98) {
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(px, py, px2, py2);
            }
        }
    }

    void offset(int dx, int dy) {
        this.curX -= dx;
        this.curY -= dy;
        this.prevX -= dx;
        this.prevY -= dy;
        this.posX -= VoyageMidlet.intToFixed(dx);
        this.posY -= VoyageMidlet.intToFixed(dy);
    }
    //该方法将传入的整数dx和dy从当前对象的curX和curY、prevX和prevY、posX和posY中减去，从而实现了对象位置的偏移。
}
