package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's DirectGraphics (com.nokia.mid.ui, not served by any registry):
 * only the members the game calls, drawing through plain MIDP 2.0
 * (rotations through drawRegion transforms, polygons through fillTriangle).
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // manipulation: 0, 90, 180 or 270 degrees counter-clockwise, as Nokia's API counts them
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Flip bits (FLIP_HORIZONTAL, FLIP_VERTICAL) draw unrotated and unflipped here, unlike
        // Nokia's API.
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 90) {
            transform = Sprite.TRANS_ROT270;
        } else if (manipulation == 180) {
            transform = Sprite.TRANS_ROT180;
        } else if (manipulation == 270) {
            transform = Sprite.TRANS_ROT90;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // fills a convex polygon as a fan of triangles; the alpha of argbColor is not blended
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int color = g.getColor();
        g.setColor(argbColor & 0xffffff);
        for (int i = 1; i + 1 < nPoints; i++) {
            g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                    xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
        }
        g.setColor(color);
    }
}
