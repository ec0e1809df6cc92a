/*
 * Base activity that takes its theme from the launching intent, routes lifecycle calls to helper
 * objects, and offers shared code for search, the status bar and runtime permissions. onCreate
 * applies a theme unless setTheme already ran. It then runs the beforeCreate and afterCreate hooks
 * around the platform call, and finally merges the task helper and the provided helper into
 * activityHelper. Pause, resume, activity results and destroy are forwarded to that merged helper,
 * so onCreate must have run first. Permission requests lead both the already-granted and the
 * requested case into onRequestPermissionsResult.
 */
package com.valnelin.app;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.valnelin.R;
import com.valnelin.thread.ActivityTaskHelper;
import com.valnelin.utils.ActivityHelper;
import com.valnelin.utils.AppUtils;

public abstract class BaseThemedActivity extends android.support.v7.app.AppCompatActivity {

    public boolean resumed;

    public boolean destroyed;

    private StatusBarHelper statusBarHelper;

    public ActivityTaskHelper taskHelper;

    private ActivityHelper activityHelper;

    /**
     * Set true by every setTheme call, including the one onCreate makes, so a subclass that calls
     * setTheme before super.onCreate keeps its own theme.
     */
    private boolean themeOverridden;

    public final String simpleName = getClass().getSimpleName();

    /**
     * Hook that runs after the theme is chosen and before the platform onCreate; empty here.
     */
    protected void beforeCreate() {
    }

    protected void afterCreate() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void enableHardwareAcceleration() {
        if (AppUtils.IS_HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!themeOverridden)
        {
            int theme = 0;
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra reads as 0 and falls to the default below; for example, an
                // intent without the extra ends up on Theme_Smart_Default.
                theme = intent.getIntExtra("com.valnelin.ACTIVITY_THEME", 0);
            }

            // fall back to the default theme
            if (theme <= 0) {
                theme = R.style.Theme_Smart_Default;
            }

            setTheme(theme);
        }

        beforeCreate();
        super.onCreate(savedInstanceState);
        afterCreate();

        // A new task helper for each creation, attached before the provided helper so it is merged
        // first.
        taskHelper = new ActivityTaskHelper();
        attachHelper(taskHelper, savedInstanceState);
        // The provider may return null, and attachHelper skips null helpers.
        attachHelper(ActivityHelper.Provider.get(), savedInstanceState);
    }

    // Marks the theme as already set, so onCreate keeps it
    @Override
    public void setTheme(int resid) {
        themeOverridden = true;
        super.setTheme(resid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clears the flag, so it holds only from a setTheme call until the next save or destroy.
        themeOverridden = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        resumed = false;
        activityHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        activityHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The merged helper gets the first chance; the platform default runs only when it returns
        // false.
        if (!activityHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        themeOverridden = false;
        activityHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Calls helper.onCreate before merging, so each helper sees creation before any forwarded
     * lifecycle call; a null helper is ignored.
     */
    public final void attachHelper(ActivityHelper helper, Bundle savedInstanceState) {
        if (helper != null) {
            helper.onCreate(this, savedInstanceState);
            activityHelper = ActivityHelper.ActivityHelperMerged.merge(activityHelper, helper);
        }
    }

    public final void setupSearchView(MenuItem searchItem) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if(searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
    }

    public final StatusBarHelper getStatusBarHelper() {
        if (statusBarHelper == null) {
            statusBarHelper = new StatusBarHelper(this);
        }

        return statusBarHelper;
    }

    /**
     * If the permission is already granted, the result callback runs at once with GRANTED under
     * the same callbackId, so callers handle both cases in onRequestPermissionsResult.
     */
    public final void requestPermission(String permission, int callbackId) {
        String[] permissions = new String[]{ permission };
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            Runnable request = PermissionRequest.create(this, permissions, callbackId);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionRationale(callbackId, permissions, request);
            } else {
                request.run();
            }
        } else {
            onRequestPermissionsResult(callbackId, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * The default shows nothing and proceeds at once; subclasses can override it to explain first
     * and run proceed afterwards.
     */
    public void showPermissionRationale(int requestCode, String[] permissions, Runnable proceed) {
        proceed.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The support superclass is called only on platforms with runtime permissions.
        if (AppUtils.HAS_RUNTIME_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // the result arrays are empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this,
                    getString(R.string.toast_permission_denied, permissions[0]),
                    Toast.LENGTH_LONG).show();
        }
    }
}
