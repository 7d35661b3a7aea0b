// Stand-in for the colour slider library's bar: a hue gradient with a thumb. Dragging along it
// picks the colour under the thumb.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int color = positionToColor(0);
    private a listener;

    public interface a {
        void a(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(a listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Red, yellow, green, cyan, blue, magenta and back to red, evenly across the width.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        barPaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        canvas.drawRect(0, height / 3, getWidth(), height * 2 / 3, barPaint);

        // The thumb is a white disc with the picked colour in its middle.
        float x = (float) position * getWidth() / MAX_POSITION;
        float radius = height / 2;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, radius, radius, thumbPaint);
        thumbPaint.setColor(color);
        canvas.drawCircle(x, radius, radius * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        position = Math.round(x * MAX_POSITION / getWidth());
        color = positionToColor(position);
        invalidate();
        if (listener != null) {
            // There is no alpha bar, so its position is always 0. The colour is fully opaque.
            listener.a(position, 0, color);
        }
        return true;
    }

    private static int positionToColor(int position) {
        return Color.HSVToColor(new float[]{position * 360f / MAX_POSITION, 1f, 1f});
    }
}
