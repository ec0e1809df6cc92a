package com.valnelin.sms.activity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lib.collection.ItemList;
import lib.common.collect.ArrayItemList;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.adapters.PopupPagerAdapter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.receiver.ClearAllLocksReceiver;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.service.SpeakMessageService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.sms.util.ReplySender;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.WakeLockHelper;
import com.valnelin.views.SmartViewPager;

import java.util.HashSet;
import java.util.Set;

public final class MessagePopupNotificationActivity extends FragmentActivity implements
        ReplySender.Listener {

    Preferences settings;
    ContactLookup contacts;
    View replyButton;
    int selectedPosition = -1;

    EditText quickReplyField;
    View quickReplyView;
    SmartViewPager pager;
    com.viewpagerindicator.CirclePageIndicator pageIndicator;
    BroadcastReceiver receiver;
    PopupPagerAdapter pagerAdapter;

    final ArrayItemList<Message> messages = new ArrayItemList<>();
    final Set<Integer> seenPositions = new HashSet<>();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        settings = Preferences.getInstance();

        setTheme(settings.getStore("_popup").readInt("popup_style") == 1 ? R.style.SmartNotificationPopup_Light
                : R.style.SmartNotificationPopup_Dark);
        // Window flags follow the bits of the global notification type
        boolean turnScreenOn = false;
        boolean dismissKeyguard = false;
        if ((settings.getInt("globalNotificationType") & 2) == 2) {
            turnScreenOn = true;
        }
        if ((settings.getInt("globalNotificationType") & 6) == 6) {
            dismissKeyguard = true;
        }
        int flags = turnScreenOn ? WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON : 0;
        flags |= dismissKeyguard ? WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD : 0;

        getWindow().addFlags(flags);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_popup_notification);

        contacts = ContactLookup.getInstance();
        pager = (SmartViewPager) findViewById(R.id.viewPager);
        pageIndicator = (com.viewpagerindicator.CirclePageIndicator) findViewById(R.id.pageIndicator);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                selectedPosition = position;
                seenPositions.add(selectedPosition);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        findViewById(R.id.delete).setOnClickListener(view -> deleteCurrentMessage());
        findViewById(R.id.todo).setOnClickListener(view -> DatabaseManager.execute(new MarkAllReadTask(this, this)));
        findViewById(R.id.close).setOnClickListener(view -> finish());
        findViewById(R.id.view).setOnClickListener(view -> { startActivity(ConversationIntents.forThread(this, messages.get(selectedPosition).threadId)); finish(); });
        replyButton = findViewById(R.id.reply);
        if (settings.getBoolean("quickReplyInPopup")) {
            replyButton.setOnClickListener(view -> showQuickReply());
        } else {
            replyButton.setVisibility(View.GONE);
        }

        reloadMessages();

        if (savedInstanceState != null && !isFinishing()) {
            // The messages are still loading; their onResult shows this page.
            selectedPosition = savedInstanceState.getInt("Notify:Selected");
            if (savedInstanceState.containsKey("Notify:Draft")) {
                showQuickReply();
                quickReplyField.setText(savedInstanceState.getString("Notify:Draft"));
            }
        }

        if (getIntent().getLongExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", -1L) > -1L) {
            showQuickReply();
        }

        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.valnelin.sms.ACTION_BROADCAST_EVENT".equals(action)) {
                    reloadMessages();
                } else if ("com.valnelin.sms.ACTION_NOTIFICATION_DISMISSED".equals(action)) {
                    finish();
                } else if ("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED"
                        .equals(action)) {
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valnelin.sms.ACTION_BROADCAST_EVENT");
        intentFilter.addAction("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED");
        intentFilter.addAction("com.valnelin.sms.ACTION_NOTIFICATION_DISMISSED");
        MessageUtils.registerLocalReceiver(this, receiver, intentFilter);

    }

    final void showQuickReply() {
        if (quickReplyView == null) {
            quickReplyView = ((ViewStub) findViewById(R.id.quick_reply)).inflate();
            quickReplyField = (EditText) quickReplyView.findViewById(R.id.editText);
            new ReplySender(this, this, false, settings.getStore("_popup"));
        } else {
            quickReplyView.setVisibility(View.VISIBLE);
        }

        AppUtils.getInstance().setKeyboardVisible(this, quickReplyField, true);
        AppUtils.getInstance().setBackground(replyButton,
                AppUtils.getInstance().getDrawable(this, R.drawable.button_clicked));
    }

    final void hideQuickReply() {
        if (quickReplyView != null) {
            quickReplyView.setVisibility(View.GONE);
        }
        AppUtils au = AppUtils.getInstance();
        au.setBackground(replyButton,
                AppUtils.getInstance().getDrawable(this, R.drawable.button_selector));
        au.setKeyboardVisible(this, quickReplyField, false);
    }

    @Override
    protected final void onPause() {
        saveDraft(false);
        SmartSMSApplication.getInstance().popupVisible = false;
        super.onPause();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        outState.putInt("Notify:Selected", selectedPosition);
        if (quickReplyView != null && quickReplyField.getVisibility() == View.VISIBLE) {
            outState.putString("Notify:Draft", quickReplyField.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        reloadMessages();
    }

    @Override
    protected final void onResume() {
        SmartSMSApplication.getInstance().popupVisible = true;
        super.onResume();
    }

    @Override
    protected final void onDestroy() {
        MessageUtils.unregisterLocalReceiver(this, receiver);
        SpeakMessageService.stop(this);
        super.onDestroy();
    }

    @Override
    public final void finish() {
        super.finish();
        String exitAnim = settings.getStore("_popup").getString("popup_exitAnim");
        if (exitAnim != null) {
            overridePendingTransition(0, settings.getResourceId("anim", exitAnim));
        }
    }

    final void reloadMessages() {
        DatabaseManager
                .execute(new DatabaseManager.DatabaseTask(this) {

                    @Override
                    protected final void onResult(Object result) {
                        ItemList<Message> unreadMessages = (ItemList<Message>) result;
                        messages.clear();
                        messages.addAll(unreadMessages.asList());
                        showPage(selectedPosition != -1 ? selectedPosition : messages.count() - 1);
                        ClearAllLocksReceiver.clearLocks(context);
                    }

                    @Override
                    public final void run(Object db) {
                        DatabaseHelper helper = (DatabaseHelper) db;
                        MessagePopupNotificationActivity activity = MessagePopupNotificationActivity.this;
                        boolean turnScreenOn = false;
                        boolean wakeDimmed = false;
                        boolean dismissKeyguard = false;
                        if ((activity.settings.getInt("globalNotificationType") & 2) == 2) {
                            turnScreenOn = true;
                        }
                        if ((activity.settings.getInt("globalNotificationType") & 1) == 1) {
                            wakeDimmed = true;
                        }
                        if ((activity.settings.getInt("globalNotificationType") & 6) == 6) {
                            dismissKeyguard = true;
                        }
                        // Wake the screen fully or dimmed depending on the notification type
                        int wakeLockFlags = PowerManager.PARTIAL_WAKE_LOCK;
                        if (turnScreenOn) {
                            wakeLockFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK;
                        } else if (wakeDimmed) {
                            wakeLockFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK;
                        }
                        WakeLockHelper.acquire(activity, wakeLockFlags);
                        WakeLockHelper.release();
                        if (dismissKeyguard) {
                            WakeLockHelper.disableKeyguard(activity);
                        }
                        setResult(helper.getUnreadMessages());
                    }
                });
    }

    @Override
    public final void sendMessage(final ReplySender.Request details) {
        if (selectedPosition >= 0 && selectedPosition < messages.count()) {
            final View progress = findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
            final Message message = messages.get(selectedPosition);
            String body = details.getText();
            if (details.appendSignature()) {
                body = MessageUtils.formatForContact(contacts.getContact(message.address), body);
            }
            final TextMessage reply = DatabaseManager.createOutgoing(message.threadId,
                    message.address, body);
            details.done();
            saveDraft(false);
            if (settings.getBoolean("closePopupWhenSending")) {
                final long threadId = message.threadId;
                SpeakMessageService.stop(this);
                DatabaseManager
                        .execute(new DatabaseManager.DatabaseTask(this) {

                            @Override
                            public final void run(Object db) {
                                DatabaseHelper helper = (DatabaseHelper) db;
                                for (int i = 0; i < messages.count(); i++) {
                                    if (seenPositions.contains(i)) {
                                        helper.markAsRead(messages.get(i));
                                    }
                                }
                                seenPositions.clear();
                                MessageUtils.clearNotifications(context, 31, threadId);
                                new MessageNotifier(context).notifyNewMessages();
                                AndroidUpdaterService.markConversation(context, threadId);
                                setResult(null);
                            }

                            @Override
                            protected final void onResult(Object result) {
                                reloadMessages();
                            }
                        });
            } else {
                SpeakMessageService.stop(this);
                final Message current = messages.get(selectedPosition);
                seenPositions.remove(selectedPosition);
                DatabaseManager
                        .execute(new DatabaseManager.DatabaseTask(this) {

                            @Override
                            public final void run(Object db) {
                                DatabaseHelper helper = (DatabaseHelper) db;
                                helper.markAsRead(current);
                                MessageUtils.clearNotifications(context,
                                        31,
                                        current.threadId);
                                new MessageNotifier(context).notifyNewMessages();
                                if (!current.isLocal()) {
                                    AndroidUpdaterService.updateMessage(context,
                                            current.toTextMessage());
                                }
                                setResult(null);
                            }

                            @Override
                            protected final void onResult(Object result) {
                                removeCurrentMessage();
                            }
                        });
            }
            DatabaseManager.execute(new DatabaseManager.DatabaseTask(
                    this) {

                @Override
                public final void run(Object db) {
                    DatabaseHelper helper = (DatabaseHelper) db;
                    helper.insertMessage(reply, DatabaseHelper.OPTION_FIND_THREAD);
                    SendMessageSMSService.send(context, reply);
                    if (!isFinishing()) {
                        setResult(null);
                    }
                }

                @Override
                protected final void onResult(Object result) {
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    final void saveDraft(boolean hideQuickReply) {
        if (quickReplyField != null && selectedPosition >= 0 && selectedPosition < messages.count()) {
            final Message message = messages.get(selectedPosition);
            final String draft = quickReplyField.getText().toString();
            DatabaseManager
                    .execute(new DatabaseManager.DatabaseTask(this) {

                        @Override
                        public final void run(Object db) {
                            DatabaseHelper helper = (DatabaseHelper) db;
                            if (TextUtils.isEmpty(draft)) {
                                helper.deleteDraft(message.threadId);
                            } else {
                                helper.saveDraft(message.threadId, draft, message.address);
                            }
                        }
                    });
            if (hideQuickReply) {
                hideQuickReply();
            }
        }
    }

    final void deleteCurrentMessage() {
        Message current = messages.get(selectedPosition);
        if (settings.getBoolean("askConfirmOnDeletion")) {
            DialogBuilder.createQuestion(this).setMessage(R.string.popup_ask_delete)
                    .setPositiveListener(new DeleteMessageListener(this, current)).show();
        } else {
            DatabaseManager.execute(new DeleteMessageWithUndoTask(this, this, current));
        }
    }

    final void removeCurrentMessage() {
        Message current = messages.get(selectedPosition);
        messages.remove(current);
        showPage(Math.max(0, Math.min(messages.count(), selectedPosition) - 1));
    }

    final void showPage(int position) {
        if (messages.isEmptyList()) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            finish();
        } else {
            selectedPosition = position;
            seenPositions.add(selectedPosition);
            pagerAdapter = new PopupPagerAdapter(this) {

                @Override
                protected final ItemList<Message> getMessages() {
                    return messages;
                }
            };
            pageIndicator.setViewPager(pager, selectedPosition);
            pageIndicator.setVisibility(messages.hasMoreThan(1) ? View.VISIBLE : View.GONE);
        }
    }

}
