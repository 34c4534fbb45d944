/*
 * Fills a view rectangle with copies of one square tile image, laid out in a grid one or two tiles
 * larger than the view and shifted by an accumulated scroll offset. The constructor sizes the grid
 * and can give each cell a random flip or rotation for the Nokia DirectGraphics draw call. scroll
 * moves and wraps the offset. draw lays tiles out from that offset and moves those past the right
 * or bottom edge back to the other side, so the surface repeats without gaps.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollingTiles {
    // 滚动瓦片类，负责平铺绘制海面瓦片并支持偏移滚动

    private Image tileImage;
    private int viewWidth;     // 视口宽度
    private int viewHeight;    // 视口高度
    private int rows;
    private int columns;
    private int tileSize;      // 瓦片尺寸(正方形)
    private int offsetX;       // 滚动X偏移量
    private int offsetY;       // 滚动Y偏移量
    private int[] tileTypes;

    public ScrollingTiles(Image img, int w, int h, boolean hasTiles) {
        if (w < 0 || h < 0) throw new IllegalArgumentException();
        viewWidth = w;
        viewHeight = h;
        tileImage = img;
        if (img.getWidth() == img.getHeight()) {
            tileSize = img.getWidth();
            // The extra column covers the partial tile exposed by a nonzero offset, and a width
            // not divisible by the tile needs two. With a 16-pixel tile, width 176 gives 11 + 1 =
            // 12 columns and width 170 gives 10 + 2 = 12.
            columns = w / tileSize + (w % tileSize == 0 ? 1 : 2);
            rows = h / tileSize + (h % tileSize == 0 ? 1 : 2);
        } else {
            throw new IllegalArgumentException();
        }

        // When hasTiles is true, tileTypes stays null and draw passes no transform for any tile.
        if (!hasTiles) {
            tileTypes = new int[rows * columns];                       // 每个瓦片随机的翻转/旋转变换
            Random random = new Random();
            for (int i = 0; i < tileTypes.length; i++) {
                // The unsigned shift clears the sign bit, so the remainder lies in 0 to 3; 0 falls
                // to default and leaves the tile untransformed.
                switch ((random.nextInt() >>> 1) % 4) {
                    case 1: tileTypes[i] = 16384; break;   // 垂直翻转
                    case 2: tileTypes[i] = 8192; break;    // 水平翻转
                    case 3: tileTypes[i] = 180; break;     // 180度旋转
                    case 4: tileTypes[i] = 8462; break;    // 水平翻转并旋转270度
                    case 5: tileTypes[i] = 270; break;     // 270度旋转
                    case 6: tileTypes[i] = 90; break;      // 90度旋转
                    case 7: tileTypes[i] = 8282; break;    // 水平翻转并旋转90度
                    default: break;                        // 原状态
                }
            }
        }
    }

    /**
     * draw()
     * 绘制平铺瓦片
     * 从起始偏移位置开始，逐瓦片绘制海面
     * 使用瓦片类型数组(tileTypes)随机变换显示效果
     */
    public void draw(Graphics g) {

        if (null == g) throw new NullPointerException();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int ox = offsetX;
        int oy = offsetY;
        int count = 0;                     // 瓦片类型索引计数器
        // 双重循环绘制所有瓦片：外层循环行，内层循环列
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // count walks tileTypes in row-major order, matching the rows*columns size.
                dg.drawImage(tileImage, ox, oy, Graphics.TOP | Graphics.LEFT, tileTypes == null ? 0 : tileTypes[count++]);
                ox += tileSize;                              // 水平方向偏移一个瓦片宽度
                // A tile past the right edge moves back by the grid width, so each row draws
                // exactly columns tiles and ox ends where the row began. With tile 16, 12 columns,
                // width 176 and offsetX 40, tiles go 40 through 168, then 184 wraps to -8, and
                // after -8, 8 and 24 ox is back at 40.
                if (ox > viewWidth) ox -= tileSize * columns; // 环绕：水平超出后回绕
            }
            oy += tileSize;                                  // 垂直方向偏移一个瓦片高度
            if (oy > viewHeight) oy -= tileSize * rows;      // 环绕：垂直超出后回绕
        }
    }

    public void scroll(int dx, int dy) {

        offsetX += dx;                     // 水平滚动累加
        offsetY += dy;                     // 垂直滚动累加
        wrapOffset();                      // 应用环绕逻辑，保持偏移在合理范围
    }

    private void wrapOffset() {

        // Keeps each offset between one tile before the origin and the grid span after it. Each
        // bound moves the offset by at most one grid span per call.
        if (offsetX > tileSize * (columns - 1)) {
            offsetX -= tileSize * columns;
        }
        if (offsetY > tileSize * (rows - 1)) {
            offsetY -= tileSize * rows;
        }
        if (offsetX < -tileSize) {
            offsetX += tileSize * columns;
        }
        if (offsetY < -tileSize) {
            offsetY += tileSize * rows;
        }
    }
}
