package com.valnelin.sms.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;

/**
 * Home-screen widget with the number of unread messages; a tap opens the app. UpdateUnreadWidgetReceiver asks for
 * an update when messages arrive or change.
 */
public final class UnreadMessageWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int count;
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			count = manager.acquire().getUnreadMessages().size();
		} finally {
			manager.release();
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_unread);
		views.setTextViewText(R.id.unreadCount, String.valueOf(count));
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			views.setOnClickPendingIntent(R.id.widgetRoot, PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
