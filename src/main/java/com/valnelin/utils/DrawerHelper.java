package com.valnelin.utils;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.valnelin.sms.free.R;

/**
 * The navigation drawer of an activity whose layout holds R.id.drawer_layout, with its action bar
 * toggle.
 */
public final class DrawerHelper
{
    public final Activity activity;
    public ActionBarDrawerToggle drawerToggle;

    public DrawerHelper(Activity activity) { this.activity = activity; }

    public DrawerLayout getDrawerLayout() { return (DrawerLayout) activity.findViewById(R.id.drawer_layout); }

    public boolean isDrawerOpen() { return getDrawerLayout().isDrawerOpen(GravityCompat.START); }

    public void openDrawer() { getDrawerLayout().openDrawer(GravityCompat.START); }

    public void syncState() { if (drawerToggle != null) drawerToggle.syncState(); }

    public void onConfigurationChanged()
    {
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(activity.getResources().getConfiguration());
    }
}
