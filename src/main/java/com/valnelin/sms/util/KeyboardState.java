package com.valnelin.sms.util;

/**
 * State of the popup's soft keyboard, as last reported to a PopupResultReceiver.
 */
final class KeyboardState {
    boolean keyboardHidden;
}
