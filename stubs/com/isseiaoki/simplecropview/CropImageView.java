// Stand-in for the crop library's view (com.isseiaoki.simplecropview.CropImageView): it loads and
// shows a picture with the outline of the crop shape, turns it, crops it to the shape pixel by
// pixel and saves the result as PNG.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends View {

    /**
     * Crop modes.
     */
    public enum h { FREE, STAR, HEART, POLYGONE, SHAPES, TEXT, CIRCLE, BLUR_CIRCLE }

    /**
     * Quarter turns: right, left.
     */
    public enum i { ROTATE_90D, ROTATE_M90D }

    /**
     * The portrait mode last chosen. A new view starts with it.
     */
    public static int w0;

    private static final String TAG = "CropImageView";
    /** Longest side a picture is scaled down to when the load allows it. */
    private static final int MAX_LOAD_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private h cropMode = h.FREE;
    private int starNumber = 5;
    private int cornerRadius = 0;
    private int portetMode = w0;
    private boolean debug;

    private Bitmap picture;
    private Uri sourceUri;
    /** The frame, in picture coordinates. */
    private RectF frame;
    private Bitmap maskPreview;
    private String maskPreviewAsset;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        maskPaint.setAlpha(128);
    }

    /**
     * Sets the crop mode. The frame goes back to the mode's default.
     */
    public void setCropMode(h mode) {
        cropMode = mode;
        frame = defaultFrame();
        invalidate();
    }

    /**
     * Points of the star, or sides of the polygon.
     */
    public void setStar_numbre(int starNumber) {
        this.starNumber = starNumber;
    }

    /**
     * Corner radius of the star and the polygon, in hundredths of the shape's outer radius.
     */
    public void setCorner_raduis(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Number N of the mask asset, shapes/pN.png or aphabet/pN.png, for SHAPES and TEXT.
     */
    public void setPortetMode(int portetMode) {
        this.portetMode = portetMode;
    }

    /**
     * Debug mode only logs the loads, crops and saves.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Turns the loaded picture a quarter turn. The frame goes back to the mode's default.
     */
    public void x0(i degrees) {
        if (picture == null) return;
        picture = rotate(picture, degrees == i.ROTATE_90D);
        frame = defaultFrame();
        invalidate();
    }

    /**
     * The frame in picture coordinates, or null with no picture.
     */
    public RectF getActualCropRect() {
        return frame == null ? null : new RectF(frame);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * A request that loads the picture at the uri.
     */
    public b_2 j0(Uri uri) {
        return new b_2(this, uri);
    }

    /**
     * A request that crops the loaded picture, which was read from the uri, to the frame and the
     * crop mode.
     */
    public CropRequest H(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    /**
     * A request that saves the bitmap.
     */
    public SaveRequest z0(Bitmap bitmap) {
        return new SaveRequest(this, bitmap);
    }

    void load(Uri uri, RectF initialFrame, boolean useThumbnail, com.isseiaoki.simplecropview.f.c_2 callback) {
        mainHandler.post(() -> {
            Bitmap loaded;
            try {
                loaded = decode(uri, useThumbnail);
            } catch (IOException | RuntimeException e) {
                // Nothing is shown after a failed load.
                picture = null;
                sourceUri = null;
                frame = null;
                invalidate();
                if (debug) Log.d(TAG, "load failed: " + uri, e);
                callback.c(e);
                return;
            }
            picture = loaded;
            sourceUri = uri;
            // A given frame is kept if it lies on the picture.
            RectF bounds = new RectF(0, 0, loaded.getWidth(), loaded.getHeight());
            boolean fits = initialFrame != null && !initialFrame.isEmpty() && bounds.contains(initialFrame);
            frame = fits ? new RectF(initialFrame) : defaultFrame();
            invalidate();
            if (debug) Log.d(TAG, "loaded " + uri + " " + loaded.getWidth() + "x" + loaded.getHeight());
            callback.b();
        });
    }

    void crop(Uri uri, com.isseiaoki.simplecropview.f.b_2 callback) {
        mainHandler.post(() -> {
            Bitmap cropped;
            try {
                cropped = cropPicture();
            } catch (IOException | RuntimeException e) {
                if (debug) Log.d(TAG, "crop failed: " + uri, e);
                callback.c(e);
                return;
            }
            if (debug) Log.d(TAG, "cropped " + cropMode + " " + cropped.getWidth() + "x" + cropped.getHeight());
            callback.a(cropped);
        });
    }

    void save(Bitmap bitmap, Uri uri, com.isseiaoki.simplecropview.f.d_2 callback) {
        mainHandler.post(() -> {
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + uri);
                }
            } catch (IOException | RuntimeException e) {
                if (debug) Log.d(TAG, "save failed: " + uri, e);
                callback.c(e);
                return;
            }
            if (debug) Log.d(TAG, "saved " + uri);
            callback.d(uri);
        });
    }

    private Bitmap decode(Uri uri, boolean useThumbnail) throws IOException {
        if (uri == null) throw new FileNotFoundException("No picture uri");
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("Cannot decode " + uri);
        int factor = 1;
        while (useThumbnail && Math.max(bitmap.getWidth(), bitmap.getHeight()) / factor > MAX_LOAD_SIZE) {
            factor *= 2;
        }
        return factor == 1 ? bitmap : scaleDown(bitmap, factor);
    }

    /**
     * The whole picture for FREE, the largest centred square for the other modes.
     */
    private RectF defaultFrame() {
        if (picture == null) return null;
        float width = picture.getWidth(), height = picture.getHeight();
        if (cropMode == h.FREE) return new RectF(0, 0, width, height);
        float side = Math.min(width, height);
        float left = (width - side) / 2, top = (height - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    private Bitmap cropPicture() throws IOException {
        if (picture == null) throw new IllegalStateException("No picture loaded");
        Rect area = new Rect();
        frame.round(area);
        if (!area.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            throw new IllegalStateException("Empty frame");
        }
        int width = area.width(), height = area.height();
        int[] alpha = Shapes.mask(getContext(), cropMode, width, height, starNumber, cornerRadius, portetMode);
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, area.left, area.top, width, height);
        for (int k = 0; k < pixels.length; k++) {
            int a = ((pixels[k] >>> 24) * alpha[k] + 127) / 255;
            pixels[k] = a == 0 ? 0 : (a << 24) | (pixels[k] & 0xFFFFFF);
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cropped.setPixels(pixels, 0, width, 0, 0, width, height);
        return cropped;
    }

    /**
     * A quarter turn, right when clockwise, left otherwise.
     */
    private static Bitmap rotate(Bitmap source, boolean clockwise) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] turned = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The turned picture is height wide and width high.
                int tx = clockwise ? height - 1 - y : y;
                int ty = clockwise ? x : width - 1 - x;
                turned[ty * height + tx] = pixels[y * width + x];
            }
        }
        Bitmap result = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        result.setPixels(turned, 0, height, 0, 0, height, width);
        return result;
    }

    /**
     * Keeps one pixel in factor along each side.
     */
    private static Bitmap scaleDown(Bitmap source, int factor) {
        int width = source.getWidth(), height = source.getHeight();
        int smallWidth = Math.max(1, width / factor), smallHeight = Math.max(1, height / factor);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] small = new int[smallWidth * smallHeight];
        for (int y = 0; y < smallHeight; y++) {
            for (int x = 0; x < smallWidth; x++) {
                small[y * smallWidth + x] = pixels[y * factor * width + x * factor];
            }
        }
        Bitmap result = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(small, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
        float left = (getWidth() - picture.getWidth() * scale) / 2;
        float top = (getHeight() - picture.getHeight() * scale) / 2;
        canvas.drawBitmap(picture, null,
                new RectF(left, top, left + picture.getWidth() * scale, top + picture.getHeight() * scale), picturePaint);
        RectF box = new RectF(left + frame.left * scale, top + frame.top * scale,
                left + frame.right * scale, top + frame.bottom * scale);
        switch (cropMode) {
            case FREE:
                canvas.drawRect(box, outlinePaint);
                break;
            case CIRCLE:
            case BLUR_CIRCLE:
                canvas.drawCircle(box.centerX(), box.centerY(), Math.min(box.width(), box.height()) / 2, outlinePaint);
                break;
            case SHAPES:
            case TEXT:
                Bitmap mask = maskPreview();
                if (mask != null) canvas.drawBitmap(mask, null, box, maskPaint);
                canvas.drawRect(box, outlinePaint);
                break;
            default:
                float[] points = Shapes.outline(cropMode, box, starNumber, cornerRadius);
                Path path = new Path();
                path.moveTo(points[0], points[1]);
                for (int k = 2; k < points.length; k += 2) {
                    path.lineTo(points[k], points[k + 1]);
                }
                path.close();
                canvas.drawPath(path, outlinePaint);
                break;
        }
    }

    /**
     * The current mask asset for drawing, kept until the asset changes; null if it cannot be read.
     */
    private Bitmap maskPreview() {
        String asset = Shapes.maskAsset(cropMode, portetMode);
        if (!asset.equals(maskPreviewAsset)) {
            maskPreviewAsset = asset;
            try (InputStream stream = getContext().getAssets().open(asset)) {
                maskPreview = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                maskPreview = null;
            }
        }
        return maskPreview;
    }
}
