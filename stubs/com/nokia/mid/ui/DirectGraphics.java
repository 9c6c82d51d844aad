/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: draws ARGB 4444
 * pixel arrays and images with the Nokia manipulations (flips, then counter-clockwise rotation)
 * through MIDP 2.0 RGB images. Only the members the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * The format argument is ignored and every pixel is read as ARGB 4444, whereas the Nokia API
     * decodes the array in the format passed.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = pixels[offset + j * scanlength + i];
                int a = (p >> 12) & 0xF, r = (p >> 8) & 0xF, gr = (p >> 4) & 0xF, b = p & 0xF;
                argb[j * width + i] = (a * 17) << 24 | (r * 17) << 16 | (gr * 17) << 8 | b * 17;
            }
        }
        draw(argb, width, height, x, y, Graphics.TOP | Graphics.LEFT, manipulation, transparency);
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        if (manipulation == 0) {
            g.drawImage(image, x, y, anchor);
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        draw(argb, w, h, x, y, anchor, manipulation, true);
    }

    private void draw(int[] src, int w, int h, int x, int y, int anchor, int manipulation, boolean alpha) {
        int rotation = manipulation & 0x1FFF;
        boolean turned = rotation == ROTATE_90 || rotation == ROTATE_270;
        int dw = turned ? h : w, dh = turned ? w : h;
        int[] dst = new int[dw * dh];
        for (int sy = 0; sy < h; sy++) {
            for (int sx = 0; sx < w; sx++) {
                int fx = (manipulation & FLIP_HORIZONTAL) != 0 ? w - 1 - sx : sx;
                int fy = (manipulation & FLIP_VERTICAL) != 0 ? h - 1 - sy : sy;
                int dx = fx, dy = fy;
                if (rotation == ROTATE_90) {
                    dx = fy;
                    dy = w - 1 - fx;
                } else if (rotation == ROTATE_180) {
                    dx = w - 1 - fx;
                    dy = h - 1 - fy;
                } else if (rotation == ROTATE_270) {
                    dx = h - 1 - fy;
                    dy = fx;
                }
                dst[dy * dw + dx] = src[sy * w + sx];
            }
        }
        // drawn as an image, so the clip, the translation and the alpha apply
        g.drawImage(Image.createRGBImage(dst, dw, dh, alpha), x, y, anchor);
    }
}
