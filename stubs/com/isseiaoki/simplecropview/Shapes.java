// Stand-in for the crop library's shape drawing (com.isseiaoki.simplecropview): the outline of each
// crop shape, and its mask worked out pixel by pixel.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

final class Shapes {

    /** Inner radius of a star, as a part of its outer radius. */
    private static final float STAR_INNER_RATIO = 0.5f;
    /** Outer part of a blurred circle's radius, over which it fades out. */
    private static final float BLUR_FADE = 0.3f;
    private static final int ARC_STEPS = 6;
    private static final int HEART_STEPS = 96;

    private Shapes() {
    }

    /**
     * The mask asset of SHAPES or TEXT for a portrait mode.
     */
    static String maskAsset(CropImageView.h mode, int portetMode) {
        return (mode == CropImageView.h.TEXT ? "aphabet" : "shapes") + "/p" + portetMode + ".png";
    }

    /**
     * Outline of STAR, POLYGONE or HEART fitted in the box, as x, y pairs. The corner radius of a
     * star or polygon is in hundredths of its outer radius.
     */
    static float[] outline(CropImageView.h mode, RectF box, int starNumber, int cornerRadius) {
        float radius = Math.min(box.width(), box.height()) / 2;
        float[] points;
        if (mode == CropImageView.h.STAR) {
            points = regular(Math.max(2, starNumber) * 2, radius, STAR_INNER_RATIO);
        } else if (mode == CropImageView.h.POLYGONE) {
            points = regular(Math.max(3, starNumber), radius, 1);
        } else {
            return fit(heart(), box);
        }
        points = round(points, radius * cornerRadius / 100f);
        for (int k = 0; k < points.length; k += 2) {
            points[k] += box.centerX();
            points[k + 1] += box.centerY();
        }
        return points;
    }

    /**
     * Alpha, 0 to 255, of each pixel of a frame of the given size, row by row: 255 inside the
     * mode's shape, 0 outside.
     */
    static int[] mask(Context context, CropImageView.h mode, int width, int height, int starNumber,
                      int cornerRadius, int portetMode) throws IOException {
        int[] alpha = new int[width * height];
        switch (mode) {
            case FREE:
                Arrays.fill(alpha, 255);
                break;
            case CIRCLE:
            case BLUR_CIRCLE:
                circle(alpha, width, height, mode == CropImageView.h.BLUR_CIRCLE ? BLUR_FADE : 0);
                break;
            case SHAPES:
            case TEXT:
                assetMask(context, maskAsset(mode, portetMode), alpha, width, height);
                break;
            default:
                fill(outline(mode, new RectF(0, 0, width, height), starNumber, cornerRadius), alpha, width, height);
                break;
        }
        return alpha;
    }

    /**
     * Vertices around the centre, the first one at the top. With an inner ratio below 1, every
     * second vertex sits on the inner radius.
     */
    private static float[] regular(int count, float radius, float innerRatio) {
        float[] points = new float[count * 2];
        for (int k = 0; k < count; k++) {
            double angle = -Math.PI / 2 + k * 2 * Math.PI / count;
            float r = k % 2 == 1 ? radius * innerRatio : radius;
            points[2 * k] = (float) (r * Math.cos(angle));
            points[2 * k + 1] = (float) (r * Math.sin(angle));
        }
        return points;
    }

    /**
     * Replaces each corner by an arc of the given radius that touches both of its sides. Where
     * the sides are too short, the arc is made smaller.
     */
    private static float[] round(float[] points, float cornerRadius) {
        if (cornerRadius <= 0) return points;
        int count = points.length / 2;
        float[] rounded = new float[count * (ARC_STEPS + 1) * 2];
        int n = 0;
        for (int k = 0; k < count; k++) {
            float vx = points[2 * k], vy = points[2 * k + 1];
            int prev = (k + count - 1) % count, next = (k + 1) % count;
            float px = points[2 * prev] - vx, py = points[2 * prev + 1] - vy;
            float nx = points[2 * next] - vx, ny = points[2 * next + 1] - vy;
            float prevLength = (float) Math.hypot(px, py), nextLength = (float) Math.hypot(nx, ny);
            px /= prevLength;
            py /= prevLength;
            nx /= nextLength;
            ny /= nextLength;
            double half = Math.acos(Math.max(-1, Math.min(1, px * nx + py * ny))) / 2;
            double along = Math.min(cornerRadius / Math.tan(half), Math.min(prevLength, nextLength) / 2);
            double radius = along * Math.tan(half);
            float bx = px + nx, by = py + ny;
            float bisector = (float) Math.hypot(bx, by);
            double toCentre = radius / Math.sin(half);
            double cx = vx + bx / bisector * toCentre, cy = vy + by / bisector * toCentre;
            double start = Math.atan2(vy + py * along - cy, vx + px * along - cx);
            double end = Math.atan2(vy + ny * along - cy, vx + nx * along - cx);
            double sweep = end - start;
            if (sweep > Math.PI) sweep -= 2 * Math.PI;
            if (sweep < -Math.PI) sweep += 2 * Math.PI;
            for (int s = 0; s <= ARC_STEPS; s++) {
                double angle = start + sweep * s / ARC_STEPS;
                rounded[n++] = (float) (cx + radius * Math.cos(angle));
                rounded[n++] = (float) (cy + radius * Math.sin(angle));
            }
        }
        return rounded;
    }

    /**
     * The classic parametric heart, point up at the bottom, in its own units.
     */
    private static float[] heart() {
        float[] points = new float[HEART_STEPS * 2];
        for (int k = 0; k < HEART_STEPS; k++) {
            double t = k * 2 * Math.PI / HEART_STEPS;
            points[2 * k] = (float) (16 * Math.pow(Math.sin(t), 3));
            points[2 * k + 1] = (float) -(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t));
        }
        return points;
    }

    /**
     * Scales the points evenly and centres them so that they fill the box in one direction.
     */
    private static float[] fit(float[] points, RectF box) {
        RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
        for (int k = 0; k < points.length; k += 2) {
            bounds.union(points[k], points[k + 1]);
        }
        float scale = Math.min(box.width() / bounds.width(), box.height() / bounds.height());
        for (int k = 0; k < points.length; k += 2) {
            points[k] = box.centerX() + (points[k] - bounds.centerX()) * scale;
            points[k + 1] = box.centerY() + (points[k + 1] - bounds.centerY()) * scale;
        }
        return points;
    }

    /**
     * Sets 255 for each pixel whose centre lies inside the polygon, one row at a time.
     */
    private static void fill(float[] points, int[] alpha, int width, int height) {
        int count = points.length / 2;
        float[] crossings = new float[count];
        for (int y = 0; y < height; y++) {
            float rowY = y + 0.5f;
            int found = 0;
            for (int k = 0; k < count; k++) {
                int next = (k + 1) % count;
                float x0 = points[2 * k], y0 = points[2 * k + 1];
                float x1 = points[2 * next], y1 = points[2 * next + 1];
                if ((y0 <= rowY) != (y1 <= rowY)) {
                    crossings[found++] = x0 + (rowY - y0) * (x1 - x0) / (y1 - y0);
                }
            }
            Arrays.sort(crossings, 0, found);
            for (int k = 0; k + 1 < found; k += 2) {
                int from = Math.max(0, (int) Math.ceil(crossings[k] - 0.5f));
                int to = Math.min(width - 1, (int) Math.floor(crossings[k + 1] - 0.5f));
                for (int x = from; x <= to; x++) {
                    alpha[y * width + x] = 255;
                }
            }
        }
    }

    /**
     * The inscribed circle. With a fade, the alpha falls from 255 to 0 over that outer part of
     * the radius.
     */
    private static void circle(int[] alpha, int width, int height, float fade) {
        float cx = width / 2f, cy = height / 2f, radius = Math.min(width, height) / 2f;
        float inner = radius * (1 - fade);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double distance = Math.hypot(x + 0.5 - cx, y + 0.5 - cy);
                int a;
                if (distance <= inner) a = 255;
                else if (distance >= radius) a = 0;
                else a = (int) Math.round(255 * (radius - distance) / (radius - inner));
                alpha[y * width + x] = a;
            }
        }
    }

    /**
     * The alpha of the asset's pixels, the asset scaled to the frame.
     */
    private static void assetMask(Context context, String asset, int[] alpha, int width, int height) throws IOException {
        Bitmap mask;
        try (InputStream stream = context.getAssets().open(asset)) {
            mask = BitmapFactory.decodeStream(stream);
        }
        if (mask == null) throw new IOException("Cannot decode " + asset);
        int maskWidth = mask.getWidth(), maskHeight = mask.getHeight();
        int[] pixels = new int[maskWidth * maskHeight];
        mask.getPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                alpha[y * width + x] = pixels[(y * maskHeight / height) * maskWidth + x * maskWidth / width] >>> 24;
            }
        }
    }
}
