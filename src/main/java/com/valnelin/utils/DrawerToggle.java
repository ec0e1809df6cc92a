package com.valnelin.utils;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * The drawer toggle of DrawerHelper: draws the action bar's drawer indicator and passes every
 * drawer event on to the given listener.
 */
public class DrawerToggle extends ActionBarDrawerToggle
{
    private final DrawerLayout.DrawerListener listener;

    public DrawerToggle(Activity activity, DrawerLayout layout, int openRes, int closeRes,
                        DrawerLayout.DrawerListener listener)
    {
        super(activity, layout, openRes, closeRes);
        this.listener = listener;
    }

    @Override public void onDrawerOpened(View drawerView)
    {
        super.onDrawerOpened(drawerView);
        listener.onDrawerOpened(drawerView);
    }

    @Override public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        listener.onDrawerClosed(drawerView);
    }

    @Override public void onDrawerSlide(View drawerView, float slideOffset)
    {
        super.onDrawerSlide(drawerView, slideOffset);
        listener.onDrawerSlide(drawerView, slideOffset);
    }

    @Override public void onDrawerStateChanged(int newState)
    {
        super.onDrawerStateChanged(newState);
        listener.onDrawerStateChanged(newState);
    }
}
