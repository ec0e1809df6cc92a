/*
 * A single shared supplier whose get always returns null; AdViewHelper uses it before onCreate, so
 * its callbacks find no view.
 */
package com.valnelin.ad;

import android.support.annotation.Nullable;

import java.util.function.Supplier;

final class NoAdProvider implements Supplier<SmartAdView>
{
    private static final NoAdProvider instance = new NoAdProvider();
    public static Supplier<SmartAdView> getInstance() { return instance; }
    
    private NoAdProvider() { }
    
    @Nullable
    @Override
    public final SmartAdView get() { return null; }
}
