package com.valnelin.sms.common;

/**
 * Marks a component that hosts items the user can swipe away.
 */
public interface ItemSwipeHost {
}
