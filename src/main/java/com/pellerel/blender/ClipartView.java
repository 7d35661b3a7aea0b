/*
 * A movable, resizable and rotatable image sticker that sits in a RelativeLayout parent and is
 * placed only through its leftMargin and topMargin layout params. Touches on the body drag it, the
 * scale and rotate buttons resize it and turn it about its centre, and the click buttons delete
 * it, restack it among its siblings or mirror the image. The three touch handlers share the
 * dragOffset, centre, start-size and start-margin fields, and each gesture overwrites them on its
 * own ACTION_DOWN, so its moves only make sense after the down of that same gesture. The frozen
 * flag set through setFreeze stops drag, scale, rotate, delete and restacking, but showControls
 * still runs on every body touch.
 */
package com.pellerel.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ClipartView extends RelativeLayout {

    public LayoutInflater inflater;
    RelativeLayout parentLayout;

    Context context;

    RelativeLayout root;
    RelativeLayout.LayoutParams layoutParams;

    ImageView clipartImage;
    ImageView frameImage;
    ImageButton deleteButton;
    ImageButton toFrontButton;
    ImageButton toBackButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton flipButton;

    /**
     * When true, drag, scale, rotate, delete and restack input is ignored; it is changed only
     * through setFreeze.
     */
    boolean frozen = false;

    /**
     * Meaning depends on the gesture: finger minus margins for a body drag, the raw touch-down
     * point for scaling, and the start vector from the centre for rotating.
     */
    int dragOffsetX;
    int dragOffsetY;

    /**
     * Centre of the sticker in parent coordinates, captured when a rotation starts and used by
     * every move of that rotation.
     */
    int centerX;
    int centerY;
    float startRotation;

    /**
     * Size and margins at the start of a scale gesture; each move recomputes from these, so the
     * result depends only on the total drag and not on earlier moves.
     */
    int originalWidth;
    int originalHeight;
    int startLeftMargin;
    int startTopMargin;

    public ClipartView(final Context context, Bitmap clipartBitmap) {
        super(context);
        this.context = context;

        root = this;
        this.dragOffsetX = 0;
        this.dragOffsetY = 0;
        this.centerX = 0;
        this.centerY = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipart, this, true);

        deleteButton = findViewById(R.id.del);
        toFrontButton = findViewById(R.id.to_front);
        toBackButton = findViewById(R.id.to_back);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        flipButton = findViewById(R.id.flip);
        frameImage = findViewById(R.id.image);
        // The sticker starts at 250 by 250 pixels, and the drag handler edits the margins of this
        // same params object.
        layoutParams = new LayoutParams(250, 250);
        root.setLayoutParams(layoutParams);

        clipartImage = findViewById(R.id.clipart);
        clipartImage.setImageBitmap(clipartBitmap);

        setOnTouchListener(new View.OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // This runs before the frozen check, so even a frozen sticker shows its handles
                // when it is touched.
                showControls();

                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();
                            gestureDetector.onTouchEvent(event);
                            root.performClick();
                            // Store where inside the sticker the finger landed, so a move can set
                            // margin = raw position - offset and keep the grab point under the
                            // finger.
                            dragOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            dragOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();

                            // Clamp so about a third of the sticker stays inside the parent: with
                            // a width of 250 and a parent width of 1000, a left margin is taken
                            // only if it lies between -166 and 917, and otherwise the old margin
                            // is kept.
                            if (x_cord - dragOffsetX > -(root.getWidth() * 2 / 3)) {
                                if (x_cord - dragOffsetX < (parentLayout.getWidth() - root.getWidth() / 3)) {
                                    layoutParams.leftMargin = x_cord - dragOffsetX;
                                }
                            }

                            if ((y_cord - dragOffsetY) > -(root.getHeight() * 2 / 3)) {
                                if ((y_cord - dragOffsetY) < (parentLayout.getHeight() - root.getHeight() / 3)) {
                                    layoutParams.topMargin = y_cord - dragOffsetY;
                                }
                            }

                            layoutParams.rightMargin = -9999999;
                            layoutParams.bottomMargin = -9999999;
                            root.setLayoutParams(layoutParams);

                            break;
                    }
                }

                // Returning true consumes every event, which is what keeps the move events of a
                // gesture arriving after its down.
                return true;
            }
        });

        scaleButton.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (frozen){
                    return frozen;
                }

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                // The params are read back from the view on every event and then edited in place.
                layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        // The raw touch-down point; each move is measured as a delta from it.
                        dragOffsetX = X;
                        dragOffsetY = Y;

                        originalWidth = root.getWidth();
                        originalHeight = root.getHeight();

                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int x = X - dragOffsetX;
                        int y = Y - dragOffsetY;
                        // The drag direction is taken in 0 to 360 degrees and then measured
                        // against the sticker's rotation, so a drag of (30, 40) on an unrotated
                        // sticker has length 50 and projects to mid_x 30 and mid_y 40.
                        float angle = (float) Math.toDegrees(Math.atan2(y, x));
                        if (angle < 0) {
                            angle += 360.0f;
                        }
                        // Project the drag onto the view's rotated axes
                        int mid_x = (int) (Math.sqrt(x * x + y * y) * Math.cos(Math.toRadians(angle - root.getRotation())));
                        // At a rotation of 90 the same (30, 40) drag gives an angle difference of
                        // -36.87 degrees, so mid_x becomes 40 and mid_y becomes -30.
                        int mid_y = (int) (Math.sqrt(x * x + y * y) * Math.sin(Math.toRadians(angle - root.getRotation())));

                        // Each axis grows by twice the projected drag while its margin moves back
                        // by the drag, so the sticker grows evenly about its centre: mid_x 30 on a
                        // width of 250 gives a width of 310 and a left margin of start - 30.
                        int width = mid_x * 2 + originalWidth;
                        int height = mid_y * 2 + originalHeight;

                        // If the new size is 150 or less, that axis keeps its last size and margin
                        // while the other axis can still change.
                        if (width > 150) {
                            layoutParams.width = width;
                            layoutParams.leftMargin = startLeftMargin - mid_x;
                        }

                        if (height > 150) {
                            layoutParams.height = height;
                            layoutParams.topMargin = startTopMargin - mid_y;
                        }
                        root.setLayoutParams(layoutParams);
                        // This notifies whatever long-click listener is registered on the sticker
                        // after every resize step.
                        root.performLongClick();
                        break;
                }
                return true;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (frozen){
                    return frozen;
                }

                layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                parentLayout = (RelativeLayout) getParent();

                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);

                // Raw screen coordinates are shifted by the parent's screen position into parent
                // space, the same space as the margins and the centre.
                int x = (int) event.getRawX() - location[0];
                int y = (int) event.getRawY() - location[1];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        startRotation = root.getRotation();
                        // The centre is computed from the margins and size, which rotation does
                        // not change.
                        centerX = layoutParams.leftMargin + (root.getWidth() / 2);
                        centerY = layoutParams.topMargin + (root.getHeight() / 2);
                        dragOffsetX = x - centerX;
                        // The y difference is flipped so the angles below use the usual maths
                        // orientation, with y pointing up.
                        dragOffsetY = centerY - y;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Start angle minus current angle gives a clockwise turn: a start vector
                        // (100, 0) at 0 degrees with the finger moved straight below the centre at
                        // -90 degrees gives 90. A negative result is moved into 0 to 359.
                        int new_angle = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX)) - Math.toDegrees(Math.atan2(centerY - y, x - centerX)));
                        if (new_angle < 0)
                            new_angle += 360;
                        // The modulo keeps the sum below 360 when the start rotation is not
                        // negative, so 300 + 90 becomes 30.
                        root.setRotation((startRotation + new_angle) % 360);
                        return true;
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen){
                    // The parent gets a click before the sticker is taken out of it.
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    parentLayout.removeView(root);
                }


            }
        });

        toBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen){
                    // Restacking hides the handles straight away, and they come back on the next
                    // body touch.
                    sendToBack(root);
                    hideControls();
                }

            }
        });

        toFrontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen){
                    // bringToFront moves the sticker to the end of its parent's child list, so it
                    // is drawn above its siblings.
                    root.bringToFront();
                    hideControls();
                }

            }
        });

        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image is mirrored, not the frame or the buttons; any scaleX other than
                // exactly 1 is reset to 1.
                if (clipartImage.getScaleX() == 1) {
                    clipartImage.setScaleX(-1);
                }else {
                    clipartImage.setScaleX(1);
                }

            }
        });
    }

    /**
     * Removing the child and adding it again at index 0 makes the parent draw it first, beneath
     * every sibling; a child without a parent is left as it is.
     */
    public static void sendToBack(View child) {
        ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        flipButton.setVisibility(INVISIBLE);
        frameImage.setVisibility(INVISIBLE);
        toFrontButton.setVisibility(INVISIBLE);
        toBackButton.setVisibility(INVISIBLE);
    }

    /**
     * The handles and frame are shown again in a single call, the reverse of hideControls.
     */
    public void showControls(){
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        flipButton.setVisibility(VISIBLE);
        frameImage.setVisibility(VISIBLE);
        toBackButton.setVisibility(VISIBLE);
        toFrontButton.setVisibility(VISIBLE);
    }

    Drawable getClipartDrawable() {
        return clipartImage.getDrawable();
    }

    public ImageView getImageView() {
        return clipartImage;
    }

    /**
     * This is the image view's alpha, from 0 (transparent) to 1 (opaque), and not a property of
     * the bitmap.
     */
    public float getOpacity() {
        return clipartImage.getAlpha();
    }

    /**
     * The matrix sets each output channel to about a third of R+G+B plus that channel of newColor
     * and keeps alpha: a grey pixel of 90 tinted with pure red (255, 0, 0) gives about 89 + 255
     * for red, which is clamped to 255, and about 89 for green and blue. The colour is also stored
     * as the view's tag, and a long click is sent.
     */
    public void setColor(int newColor) {
        clipartImage.getDrawable().setColorFilter(null);

        float rScale = 0.33f;
        float gScale = 0.33f;
        float bScale = 0.33f;

        float[] mat = new float[]{
                rScale, rScale, rScale, 0f, Color.red(newColor),
                gScale, gScale, gScale, 0f, Color.green(newColor),
                bScale, bScale, bScale, 0f, Color.blue(newColor),
                0f, 0f, 0f, 1f, 0f
        };
        clipartImage.getDrawable().setColorFilter(new ColorMatrixColorFilter(mat));
        clipartImage.setTag(newColor);
        root.performLongClick();
    }

    /**
     * Freezing only sets the flag that the handlers check on each event, and it does not hide the
     * handles.
     */
    public void setFreeze(boolean freeze){
        frozen = freeze;
    }

    public void setProgress(int progress) {

    }

}
