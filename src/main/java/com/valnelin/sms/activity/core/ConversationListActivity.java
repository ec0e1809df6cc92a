/*
 * Runs the main conversation-list screen: a navigation drawer chooses what the content area shows,
 * and the chosen fragment is swapped into fragment_root. Inbox, private and archive are list modes
 * 0, 1 and 2 of one shared ConversationListFragment. The trash entry replaces that fragment with a
 * TrashFragment and sets conversationFragment to null, and the options menu, back key and setMode
 * all branch on that null. Start-up dialogs wait until onConversationsLoaded reports the first
 * list load. Results of password, settings and default-SMS requests come back through
 * onActivityResult, and a lock broadcast can push the private list back to the inbox.
 */
package com.valnelin.sms.activity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valnelin.ThemeUtils;
import com.valnelin.adapters.MenuAdapter;
import com.valnelin.list.Recycling;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.Features;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.core.fragment.ConversationListFragment;
import com.valnelin.sms.activity.core.fragment.TrashFragment;
import com.valnelin.sms.activity.prefs.MessagePreferencesActivity;
import com.valnelin.sms.activity.support.AboutActivity;
import com.valnelin.sms.activity.support.StatisticsActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.ContentProviderListenerService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.DrawerHelper;
import com.valnelin.utils.DrawerToggle;
import com.valnelin.utils.IntentUtils;
import com.valnelin.views.list.SmartListView;

public final class ConversationListActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver lockStatusReceiver;
    DrawerHelper drawerHelper;
    /**
     * Null before the first fragment is created and while the trash fragment is shown; menu
     * building and back handling rely on this.
     */
    public ConversationListFragment conversationFragment;
    /**
     * True while the one-time tutorial overlay is still pending; it holds back the changelog,
     * drawer hint and rate prompt.
     */
    boolean showTutorial;
    /** Set until the first list load, which then runs the start-up dialogs. */
    public boolean waitingForLoad = true;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result picks the layout, so the tutorial views below exist only when it is true.
        showTutorial = prefs.shouldShowOnce(4, 4);
        setContentView(showTutorial ? R.layout.main_tutorial : R.layout.main_conversations);

        if (showTutorial) {
            // The overlay stays hidden until showStartupDialogs reveals it after the first load;
            // its close button clears the flag and reruns the dialogs.
            findViewById(R.id.tutorial).setVisibility(View.GONE);
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTutorial = false;
                    findViewById(R.id.tutorial).setVisibility(View.GONE);

                    // With showTutorial now false this call takes the other branch, so the drawer
                    // hint and rate check run after the tutorial is dismissed.
                    showStartupDialogs();
                }
            });
        }

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by the same tag replaceFragment uses; otherwise getConversationFragment would build a
        // second instance.
        if (savedInstanceState != null)
            conversationFragment = (ConversationListFragment) getSupportFragmentManager().findFragmentByTag("FragmentConversation");

        // Receive broadcasts about lock status change
        lockStatusReceiver = new LockStatusReceiver();
        MessageUtils.registerReceiver(this, lockStatusReceiver, new IntentFilter("com.valnelin.sms.ACTION_LOCK_STATUS_CHANGED"));
        // Keeps the app's database following the Android store's changes while the app runs.
        startService(new Intent(this, ContentProviderListenerService.class));

        //Use drawer
        drawerHelper = new DrawerHelper(this);
        DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // A selection action mode is ended so its bar does not stay active behind the open
                // drawer.
                if (conversationFragment != null)
                    conversationFragment.finishActionMode();
                // onCreateOptionsMenu builds a different menu while the drawer is open, so it is
                // rebuilt on every open and close.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View dv) {
                supportInvalidateOptionsMenu();
            }
        };
        // The toggle receives drawerListener and is itself installed as the layout's listener, so
        // the open and close callbacks above run through it.
        drawerHelper.drawerToggle = new DrawerToggle(drawerHelper.activity, drawerHelper.getDrawerLayout(),
                com.valnelin.R.string.app_name, com.valnelin.R.string.app_name, drawerListener);
        drawerHelper.getDrawerLayout().setDrawerListener(drawerHelper.drawerToggle);
        View drawer = drawerHelper.getDrawerLayout();

        //Primary menu
        SmartListView primaryDrawerListView = (SmartListView) drawer.findViewById(R.id.primaryDrawerListView);

        // The trash label is added only when trashEnabled is set, so row 3 exists only in that
        // case; the private label can be renamed through the privateLabel preference.
        String[] items = prefs.getBoolean("trashEnabled") ? new String[]{
                getString(R.string.drawer_inbox),
                getString(R.string.drawer_archive),
                prefs.getString("privateLabel", getString(R.string.drawer_private)),
                getString(R.string.drawer_trash)
        } : new String[]{
                getString(R.string.drawer_inbox),
                getString(R.string.drawer_archive),
                prefs.getString("privateLabel", getString(R.string.drawer_private))
        };

        MenuAdapter primaryAdapter = new MenuAdapter(items) {

            @Override
            protected Recycling.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routed through createHolder so every row, however created, gets the fixed 48dp
                // height set below.
                return createHolder(parent, viewType);
            }

            @Override
            protected MenuHolder createHolder(ViewGroup parent, int viewType) {
                MenuHolder holder = super.createHolder(parent, viewType);
                int height = (int) AppUtils.dpToPx(getResources(), 48);
                holder.view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return holder;
            }

            @Override
            protected void onItemClick(View view, int position) {
                // Rows map to list modes: inbox sets 0, archive sets 2, and the private row sets 1
                // only after the password checks in requestPrivateAccess.
                switch (position) {
                    case 0:
                        showInbox();
                        break;
                    case 1:
                        prefs.setViewState(2);
                        setMode(2);
                        break;
                    case 2:
                        requestPrivateAccess();
                        break;
                    case 3:
                        if (prefs.getBoolean("trashEnabled")) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_root, new TrashFragment(), "FragmentTrash")
                                    .commit();
                            // Clearing the reference marks that the trash is shown; a later
                            // setMode calls replaceFragment, which builds a fresh conversation
                            // fragment.
                            conversationFragment = null;
                            supportInvalidateOptionsMenu();
                            break;
                        }
                        DialogBuilder.createLicenseError(ConversationListActivity.this, getString(R.string.trash_description)).show();
                        break;
                }
                // The drawer closes after every primary choice, including the private row whose
                // password screen may follow.
                drawerHelper.getDrawerLayout().closeDrawers();
            }
        };

        primaryDrawerListView.setRecyclingAdapter(primaryAdapter);

        //Additional menu
        View secondaryDrawer = drawer.findViewById(R.id.secondaryDrawer);
        secondaryDrawer.setVisibility(View.VISIBLE);

        SmartListView secondaryDrawerListView = (SmartListView) drawer.findViewById(R.id.secondaryDrawerListView);

        String[] secondaryItems = new String[]{
                getString(R.string.menu_settings),
                getString(R.string.menu_about),
                getString(R.string.menu_exit)
        };
        MenuAdapter secondaryAdapter = new MenuAdapter(secondaryItems) {

            // Indexed by row position, so the order must match secondaryItems.
            private final int[] menuIcons = new int[]{
                    R.attr.ic_action_settings,
                    R.attr.ic_action_about,
                    R.attr.ic_content_discard
            };

            @Override
            protected int getItemLayout() {
                return R.layout.view_secondary_menu;
            }

            @Override
            protected Drawable getIcon(int position) {
                // Each icon is a theme attribute resolved against the current theme, so it follows
                // the active theme's drawable.
                return AppUtils.getInstance().getDrawable(ConversationListActivity.this, ThemeUtils.resolveAttribute(ConversationListActivity.this, menuIcons[position]));
            }

            @Override
            protected void onItemClick(View view, int position) {
                drawerHelper.getDrawerLayout().closeDrawers();
                switch (position) {
                    case 0:
                        // Request code 3 comes back to onActivityResult, where the adapter is
                        // reloaded so changed display settings apply at once.
                        startActivityForResult(new Intent(ConversationListActivity.this, MessagePreferencesActivity.class), 3);
                        break;

                    case 1:
                        startActivity(new Intent(ConversationListActivity.this, AboutActivity.class));
                        break;

                    case 2:
                        DialogBuilder.createLicenseError(ConversationListActivity.this, null).show();
                        break;
                }
            }
        };

        secondaryDrawerListView.setRecyclingAdapter(secondaryAdapter);
    }

    @Override
    protected final void onContentReady() {
        // The conversation fragment is attached here, reusing an instance restored in onCreate
        // when there is one.
        replaceFragment();
    }

    @Override
    protected final int getThemeMode() {
        return super.getThemeMode();
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer's restored open or closed state.
        drawerHelper.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerHelper.onConfigurationChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The schedule item's enabled state depends on default-SMS status, which can change while
        // the activity is in the background, so the menu is rebuilt.
        supportInvalidateOptionsMenu();
    }

    public void showStartupDialogs() {
        // The changelog is skipped while the tutorial is pending.
        if (prefs.shouldShowOnce(1, 351)) {
            if (!showTutorial)
                new AboutActivity.ChangeLogFragment().show(getSupportFragmentManager(), "ChangeLog");
        }

        if (showTutorial) {
            findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
        } else {

            // When the one-time check passes, the drawer is opened to show the user where the
            // lists live.
            if (prefs.shouldShowOnce(5, 1)) {
                drawerHelper.openDrawer();
            }


            //The rate dialog
            if (prefs.getStore("Preferences").contains("timeToRateApp")) {
                // The stored value is a time in milliseconds; once it has passed the prompt
                // appears. Rate now and never store Long.MAX_VALUE, which the clock never reaches,
                // so the prompt stops for good; later moves the time five days ahead.
                if (prefs.getStore("Preferences").getLong("timeToRateApp") <= System.currentTimeMillis()) {
                    DialogBuilder builder = DialogBuilder.createDefault(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.rate_message);
                    final Preferences preferences = Preferences.getInstance();
                    builder.setPositiveButton(R.string.rate_now).setPositiveListener(dialog -> {
                        Context c = dialog.getContext();
                        String packageName = c.getPackageName();
                        IntentUtils.startActivity(c, IntentUtils.createMarketIntent(packageName));
                        preferences.getStore("Preferences").openEditor().writeLong("timeToRateApp", Long.MAX_VALUE).apply();
                    });
                    builder.setNeutralButton(R.string.rate_later).setNeutralListener(dialog ->
                            preferences.getStore("Preferences").openEditor().writeLong("timeToRateApp", MessageUtils.daysFromNow(5)).apply());
                    builder.setNegativeButton(R.string.rate_never).setNegativeListener(dialog ->
                            preferences.getStore("Preferences").openEditor().writeLong("timeToRateApp", Long.MAX_VALUE).apply());
                    builder.setTitleIcon(android.R.drawable.star_on);
                    builder.show();
                }
            } else {
                // No time stored yet: schedule when the rate dialog will be shown
                prefs.getStore("Preferences").openEditor().writeLong("timeToRateApp", MessageUtils.daysFromNow(7)).apply();
            }
        }
    }

    public void onConversationsLoaded() {
        // Cleared before the dialogs so the start-up sequence starts only on the first load.
        waitingForLoad = false;
        showStartupDialogs();
    }

    public void onListEmptied() {
        // An emptied archive or private list falls back to the inbox view.
        showInbox();
    }

    public final ConversationListFragment getConversationFragment() {
        // Created lazily; the null check lets replaceFragment reuse an existing or restored
        // instance.
        if (conversationFragment == null)
            conversationFragment = new ConversationListFragment();
        return conversationFragment;
    }

    @Override
    public final void onBackPressed() {
        if (drawerHelper.isDrawerOpen()) {
            drawerHelper.getDrawerLayout().closeDrawers();
        } else {
            // Back from archive, private or trash (null fragment) returns to the inbox first; only
            // from the inbox does it leave the activity.
            if (conversationFragment == null || conversationFragment.listMode != 0)
                showInbox();
            else
                super.onBackPressed();
        }
    }

    @Override
    protected final void onDestroy() {
        // Matches the registration in onCreate.
        MessageUtils.unregisterReceiver(this, lockStatusReceiver);
        super.onDestroy();
    }

    public void showInbox() {
        prefs.setViewState(2);
        setMode(0);
    }

    public void requestPrivateAccess() {
        // Three stages: no stored password asks the user to create one, a locked private list asks
        // for entry, and otherwise private mode 1 is shown directly.
        if (!prefs.getStore("Preferences").contains("encryptedPrivatePassword")) {
            ConversationIntents.requestPasswordCreation(this, null);
        } else if (prefs.privateLocked) {
            ConversationIntents.requestPasswordEntry(this);
        } else {
            setMode(1);
        }
    }

    final void setMode(int mode) {
        // With the trash shown or nothing attached yet, replaceFragment creates and attaches a
        // conversation fragment before its mode is set.
        if (conversationFragment == null)
            replaceFragment();
        ConversationListFragment fragment = conversationFragment;
        // The list is refreshed only when the mode really changes, so tapping the current entry
        // again does not reload it.
        if (fragment.listMode != mode) {
            fragment.listMode = mode;
            fragment.refreshList();
        }
    }

    private void replaceFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_root, getConversationFragment(), "FragmentConversation")
                .commitAllowingStateLoss();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean ret;
        // The drawerHelper check keeps menu creation from failing if it runs before the drawer is
        // set up.
        boolean drawerOpen = drawerHelper != null && drawerHelper.isDrawerOpen();
        // Open drawer gives the base menu, a conversation fragment gives the conversation menu
        // with search, and the trash gives an empty menu.
        if (drawerOpen) {
            ret = super.onCreateOptionsMenu(menu);
        } else if (conversationFragment != null) {
            getMenuInflater().inflate(R.menu.menu_conversation, menu);
            ret = true;

            MenuItem searchItem = menu.findItem(R.id.menu_search);
            setupSearchView(searchItem);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = drawerHelper != null && drawerHelper.isDrawerOpen();

        if (conversationFragment != null && !drawerOpen) {
            // Scheduling is offered only while this app is the default SMS app.
            boolean enabled = MessageUtils.isDefaultSmsApp(this);
            menu.findItem(R.id.menu_schedule).setEnabled(enabled);
            // The toolbar compose item is hidden when the floating compose button is enabled, so
            // there is only one compose entry.
            if (prefs.getBoolean("composeFloatingButton"))
                menu.findItem(R.id.menu_compose).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (drawerHelper.isDrawerOpen()) {
                drawerHelper.getDrawerLayout().closeDrawers();
            } else {
                drawerHelper.openDrawer();
            }
        } else if (itemId == R.id.menu_compose) {
            if (MessageUtils.isDefaultSmsApp(this)) {
                startActivity(ConversationIntents.createComposeIntent(this));
            } else {
                // Request code 20 returns to case 20 below, which opens the composer once default
                // status is granted.
                requestDefaultSmsApp(this, 20);
            }
        } else if (itemId == R.id.menu_schedule) {
            startActivity(new Intent(this, ScheduledMessagesListActivity.class));
        } else if (itemId == R.id.menu_backup) {
            startActivityForResult(new Intent(this, BackupRestoreActivity.class), 4);
        } else if (itemId == R.id.menu_stats) {
            startActivity(new Intent(this, StatisticsActivity.class));
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only result code 3 triggers a refresh here.
                if (resultCode == 3)
                    getConversationFragment().refreshList();
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // On success the database is refreshed on the database task's worker; onResult
                    // then has the fragment verify its conversations against the refreshed data.
                    DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
                        @Override
                        public final void run(Object helper) {
                            ((DatabaseHelper) helper).refresh();
                            setResult(null);

                        }

                        @Override
                        protected final void onResult(Object result) {
                            getConversationFragment().verifyConversations();
                        }
                    });
                }

                break;
            case 3: // Open messages UI settings
                if (conversationFragment != null)
                    conversationFragment.adapter.reload(true);
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    // commit writes synchronously, so the password is already stored when the
                    // fall-through calls requestPrivateAccess, which checks for it.
                    prefs.getStore("Preferences").openEditor().writeString("encryptedPrivatePassword", data.getStringExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE")).commit();
                    prefs.privacyEnabled = true;
                }
                // Falls through: after the password is created the private list is opened
            case 7:
                if (resultCode == RESULT_OK) {
                    // Unlocking before requestPrivateAccess makes it reach setMode(1) instead of
                    // asking for the password again.
                    prefs.privateLocked = false;
                    requestPrivateAccess();
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    startActivity(ConversationIntents.createComposeIntent(this));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void finish() {
        super.finish();
        // The zoom-out exit animation is applied only when transition animations are enabled, and
        // only after super.finish.
        if(Features.transitionAnimations) overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Reacts to the lock-status broadcast registered in onCreate.
     */
    final class LockStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valnelin.sms.ACTION_LOCK_STATUS_CHANGED".equals(action)) {
                // If the private list locks while it is on screen (mode 1), the view falls back to
                // the inbox so private conversations are not left visible.
                if (prefs.privateLocked && conversationFragment != null && conversationFragment.listMode == 1) {
                    showInbox();
                }
            }
        }
    }
}
