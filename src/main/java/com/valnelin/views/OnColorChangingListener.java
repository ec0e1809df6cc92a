package com.valnelin.views;

/**
 * Told of the colour under the finger of a ColorPickerView and of the colour finally picked.
 */
public interface OnColorChangingListener {
    void onColorChanging(int color);

    void onColorSelected(int color);
}
