package com.pellerel.blender.cropeui;

/**
 * Interface for a callback when an item in the shape list is selected
 */
public interface OnPortraitModeListener {
    /**
     * Called whenever a shape is selected.
     *
     * @param portraitMode The selected portrait mode.
     */
    void onPortraitModeChanged(int portraitMode);

}
