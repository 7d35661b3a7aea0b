/*
 * A draggable, resizable and rotatable text label that sits in a RelativeLayout parent and is
 * placed through its leftMargin and topMargin, with handles to delete it and to edit its text in a
 * full-screen dialog. Body touches drag it and raise it above its siblings, and the scale and
 * rotate buttons resize it and turn it about its centre. These handlers share the dragOffset,
 * centre and start-size fields, which each gesture rewrites on its ACTION_DOWN before its moves
 * read them. Deleting removes the label from its parent, changes the icon of the ImageView passed
 * in and hides the delete button. setFreeze blocks drag, scale, rotate and delete, while
 * showControls still runs on every body touch.
 */
package com.pellerel.blender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TextClipartView extends RelativeLayout {

    public LayoutInflater inflater;
    RelativeLayout parentLayout;

    Context context;
    Activity activity;

    RelativeLayout root;
    RelativeLayout.LayoutParams layoutParams;

    TextView textView;
    ImageView frameImage;
    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton editButton;

    /**
     * When true, the drag, scale, rotate and delete handlers return without acting.
     */
    boolean frozen = false;

    /**
     * On a body drag this is the finger minus the margins; scaling reuses it for the raw
     * touch-down point, and rotating reuses it for the start vector from the centre.
     */
    int dragOffsetX;
    int dragOffsetY;

    int centerX;
    int centerY;
    float startRotation;

    /**
     * The size and margins captured when a scale gesture starts, from which every move of that
     * gesture is recomputed.
     */
    int originalWidth;
    int originalHeight;
    int startLeftMargin;
    int startTopMargin;

    /**
     * Field initialisers run after the superclass constructor, so getResources() already has a
     * context here.
     */
    int accentColor = getResources().getColor(R.color.colorAccent);

    float shadowRadius = 0;
    float shadowDx = 6;
    float shadowDy = 6;

    public TextClipartView(final Context context, final Activity activity, String text, View parent, final ImageView image) {
        super(context);
        this.context = context;
        this.activity = activity;

        root = this;
        this.dragOffsetX = 0;
        this.dragOffsetY = 0;
        this.centerX = 0;
        this.centerY = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_clipart, this, true);

        deleteButton = findViewById(R.id.del);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        editButton = findViewById(R.id.edit);
        frameImage = findViewById(R.id.image);
        // The label starts at 500 by 500 pixels, and the drag handler edits the margins of these
        // same params.
        layoutParams = new LayoutParams(500, 500);
        root.setLayoutParams(layoutParams);
        // Vertical centring keeps the text in the middle of the box as it is resized.
        root.setGravity(Gravity.CENTER_VERTICAL);

        textView = findViewById(R.id.clipart);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTag(Color.TRANSPARENT);


        setOnTouchListener(new View.OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // This runs before the frozen check, so a frozen label still shows its handles
                // when touched.
                showControls();

                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();
                            gestureDetector.onTouchEvent(event);
                            // Each touch-down raises the label above its siblings before the drag
                            // begins.
                            root.bringToFront();
                            root.performClick();
                            // The offset is the finger minus the margins, so that on each move the
                            // margin = raw position - offset and the point under the finger stays
                            // put.
                            dragOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            dragOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();

                            // At least about a third of the label stays in view: at a width of 500
                            // in a parent 1080 wide, the left margin must lie between -333 and
                            // 914, and a move outside that range leaves the margin unchanged.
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

                // Consuming the down event is what keeps the following move events arriving at
                // this listener.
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
                // The params are read back from the view on each event and edited in place.
                layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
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
                        // The drag vector is projected onto the label's rotated axes: on a label
                        // rotated by 90, a drag straight down of (0, 50) has an angle difference
                        // of 0, so mid_x is 50 and mid_y is 0, and the label grows 100 wider.
                        float angle = (float) Math.toDegrees(Math.atan2(y, x));
                        if (angle < 0) {
                            angle += 360.0f;
                        }
                        // Project the drag onto the view's rotated axes
                        int mid_x = (int) (Math.sqrt(x * x + y * y) * Math.cos(Math.toRadians(angle - root.getRotation())));
                        int mid_y = (int) (Math.sqrt(x * x + y * y) * Math.sin(Math.toRadians(angle - root.getRotation())));

                        // Both sides grow by the projected drag, so the label grows evenly about
                        // its centre, and the margins shift back by the same amount.
                        int width = mid_x * 2 + originalWidth;
                        int height = mid_y * 2 + originalHeight;

                        // If a new size is 150 or less, that axis is left as it was, while the
                        // other axis may still change.
                        if (width > 150) {
                            layoutParams.width = width;
                            layoutParams.leftMargin = startLeftMargin - mid_x;
                        }

                        if (height > 150) {
                            layoutParams.height = height;
                            layoutParams.topMargin = startTopMargin - mid_y;
                        }
                        root.setLayoutParams(layoutParams);
                        // A long click is sent to the label's own listener after every resize
                        // step.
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

                // Raw screen coordinates minus the parent's screen position put the finger into
                // the same space as the margins.
                int x = (int) event.getRawX() - location[0];
                int y = (int) event.getRawY() - location[1];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        startRotation = root.getRotation();
                        centerX = layoutParams.leftMargin + (root.getWidth() / 2);
                        // The centre comes from the margins and size, which rotation leaves
                        // unchanged.
                        centerY = layoutParams.topMargin + (root.getHeight() / 2);
                        dragOffsetX = x - centerX;
                        // With y flipped so that up is positive, atan2 gives ordinary maths
                        // angles.
                        dragOffsetY = centerY - y;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // A start vector straight up (90 degrees) with the finger moved to the
                        // right (0 degrees) gives 90, a clockwise quarter turn. Moving from 0 to
                        // 45 degrees gives -45, which is wrapped to 315.
                        int new_angle = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX)) - Math.toDegrees(Math.atan2(centerY - y, x - centerX)));
                        if (new_angle < 0)
                            new_angle += 360;
                        // The turn is added to the rotation from the touch-down, not to the last
                        // move, and the modulo keeps it below 360.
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
                    parentLayout = (RelativeLayout) getParent();
                    // The parent gets a click before the label is taken out of it.
                    parentLayout.performClick();
                    parentLayout.removeView(root);

                    // The ImageView passed to the constructor gets its icon changed once the label
                    // is gone.
                    image.setImageResource(R.drawable.ic_add_text_on);

                    // v is the delete button itself, which is removed from the layout after a
                    // delete.
                    v.setVisibility(View.GONE);
                }
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });

    }

    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        editButton.setVisibility(INVISIBLE);
        frameImage.setVisibility(INVISIBLE);
    }

    /**
     * Opens a full-screen dialog with the current text filled in; the label changes only when a
     * non-empty text is saved.
     */
    public void showEditDialog(){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_edit_text);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.editText);
        editText.setText(textView.getText());

        ImageView cancelEdit = dialog.findViewById(R.id.cancelEdit);
        cancelEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only clears the field, and the dialog stays open.
                editText.setText("");
            }
        });

        ImageView saveEdit = dialog.findViewById(R.id.saveEdit);
        saveEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before the empty check, so text made
                // only of spaces counts as empty.
                String newText = editText.getText().toString().trim();
                // On empty input the dialog stays open and the label keeps its old text.
                if (newText.length() == 0) {
                    e.a.a.e_2.i(context, "New text can't be empty", Toast.LENGTH_SHORT, false).show();
                }else {
                    textView.setText(newText);
                    dialog.cancel();
                }



            }
        });
    }

    public void showControls(){
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        editButton.setVisibility(VISIBLE);
        frameImage.setVisibility(VISIBLE);
    }

    /**
     * Returns the text as currently shown, including any edit saved from the dialog.
     */
    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Only the flag checked by the touch and delete handlers changes; the handles' visibility is
     * left as it is.
     */
    public void setFreeze(boolean freeze){
        frozen = freeze;
    }

}
