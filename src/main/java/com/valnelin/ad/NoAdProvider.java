package com.valnelin.ad;

import android.support.annotation.Nullable;

import c.a.a.j;

/**
 * Shared provider that always yields null, so callers see no ad view.
 */
final class NoAdProvider implements j<SmartAdView>
{
    private static final NoAdProvider instance = new NoAdProvider();
    public static j getInstance() { return instance; }
    
    private NoAdProvider() { }
    
    @Nullable
    @Override
    public final SmartAdView a() { return null; }
}
