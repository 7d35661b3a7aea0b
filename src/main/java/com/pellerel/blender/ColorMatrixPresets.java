package com.pellerel.blender;

/**
 * The sticker editor's filters as 4x5 colour matrices (ColorMatrix layout: each row gives one of
 * R, G, B, A as a weighted sum of R, G, B, A plus an offset on the 0..255 scale).
 */
public final class ColorMatrixPresets {

    private ColorMatrixPresets() {
    }

    /** Each channel multiplied by its factor, alpha kept, plus one offset for R, G and B. */
    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0
        };
    }

    /** Every colour channel takes the same weighted sum of R, G and B times its own factor. */
    private static float[] luminance(float r, float g, float b, float offset) {
        return new float[]{
                0.299f * r, 0.587f * r, 0.114f * r, 0, offset,
                0.299f * g, 0.587f * g, 0.114f * g, 0, offset,
                0.299f * b, 0.587f * b, 0.114f * b, 0, offset,
                0, 0, 0, 1, 0
        };
    }

    public static float[] none() {
        return scale(1, 1, 1, 0);
    }

    public static float[] grayscale() {
        return luminance(1, 1, 1, 0);
    }

    public static float[] sepia() {
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0
        };
    }

    /** Each colour channel becomes 255 minus itself. */
    public static float[] invert() {
        return scale(-1, -1, -1, 255);
    }

    /** Faded, yellowed colours: mixed channels, weak blue and a lifted black. */
    public static float[] vintage() {
        return new float[]{
                0.6f, 0.3f, 0.1f, 0, 30,
                0.2f, 0.7f, 0.1f, 0, 20,
                0.2f, 0.3f, 0.4f, 0, 10,
                0, 0, 0, 1, 0
        };
    }

    public static float[] warm() {
        return scale(1.2f, 1.05f, 0.8f, 0);
    }

    public static float[] cool() {
        return scale(0.8f, 1.05f, 1.2f, 0);
    }

    /**
     * A colour matrix sees one pixel at a time, so sharpen is a mild contrast boost around the
     * middle grey that makes edges crisper.
     */
    public static float[] sharpen() {
        return scale(1.2f, 1.2f, 1.2f, -25.5f);
    }

    /** A black and white negative: the inverted luminance. */
    public static float[] negative() {
        return luminance(-1, -1, -1, 255);
    }

    public static float[] bright() {
        return scale(1, 1, 1, 50);
    }

    public static float[] dark() {
        return scale(0.6f, 0.6f, 0.6f, 0);
    }

    public static float[] blueTint() {
        return tint(0, 0, 80);
    }

    public static float[] redTint() {
        return tint(80, 0, 0);
    }

    public static float[] greenTint() {
        return tint(0, 80, 0);
    }

    private static float[] tint(float r, float g, float b) {
        float[] m = none();
        m[4] = r;
        m[9] = g;
        m[14] = b;
        return m;
    }

    /** Stretches every channel away from the middle grey: 128 stays, 0 and 255 clip. */
    public static float[] contrast() {
        return scale(1.5f, 1.5f, 1.5f, -64);
    }

    /** Saturation 2: each channel moves away from the pixel's luminance by its own distance. */
    public static float[] saturate() {
        float s = 2;
        float r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
        return new float[]{
                r + s, g, b, 0, 0,
                r, g + s, b, 0, 0,
                r, g, b + s, 0, 0,
                0, 0, 0, 1, 0
        };
    }
}
