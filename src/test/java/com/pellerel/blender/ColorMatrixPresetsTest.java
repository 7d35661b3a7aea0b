/*
 * Checks each preset of ColorMatrixPresets against hand-worked pixels by applying its first three
 * rows to an RGB triple with alpha 255.
 */
package com.pellerel.blender;

import static com.pellerel.blender.ColorMatrixPresets.*;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ColorMatrixPresetsTest {

    /**
     * Rounds and clamps each row to 0..255; for sepia's red row, 0.393*200 + 0.769*100 + 0.189*50
     * = 164.95, giving 165.
     */
    static int[] apply(float[] m, int... rgb) {
        int[] out = new int[3];
        for (int row = 0; row < 3; row++) {
            float v = m[row * 5] * rgb[0] + m[row * 5 + 1] * rgb[1] + m[row * 5 + 2] * rgb[2] + m[row * 5 + 3] * 255 + m[row * 5 + 4];
            out[row] = Math.max(0, Math.min(255, Math.round(v)));
        }
        return out;
    }

    @Test
    public void presetsChangeAPixelAsTheirNamesSay() {
        float[][] presets = {none(), grayscale(), sepia(), invert(), vintage(), warm(), cool(), sharpen(), negative(),
                bright(), dark(), blueTint(), redTint(), greenTint(), contrast(), saturate()};
        // Expected results follow the order of presets; saturate's red, 1.787*200 - 0.715*100 -
        // 0.072*50 = 282.3, clamps to 255.
        int[][] from200_100_50 = {{200, 100, 50}, {124, 124, 124}, {165, 147, 114}, {55, 155, 205}, {185, 135, 100},
                {240, 105, 40}, {160, 105, 60}, {215, 95, 35}, {131, 131, 131}, {250, 150, 100}, {120, 60, 30},
                {200, 100, 130}, {255, 100, 50}, {200, 180, 50}, {236, 86, 11}, {255, 82, 0}};
        for (int i = 0; i < presets.length; i++) {
            assertArrayEquals("preset " + i, from200_100_50[i], apply(presets[i], 200, 100, 50));
        }
        // Fixed points: vintage keeps its offsets on black, and contrast, sharpen and saturate
        // leave a grey unchanged, for example sharpen gives 1.2*128 - 25.5 = 128.1, which rounds
        // to 128.
        assertArrayEquals(new int[]{30, 20, 10}, apply(vintage(), 0, 0, 0));
        assertArrayEquals(new int[]{128, 128, 128}, apply(contrast(), 128, 128, 128));
        assertArrayEquals(new int[]{128, 128, 128}, apply(sharpen(), 128, 128, 128));
        assertArrayEquals(new int[]{100, 100, 100}, apply(saturate(), 100, 100, 100));
    }
}
