/*
 * Refreshes the unread-message widgets when the app broadcasts an event of type 2 or 8; other
 * types are ignored. Type 8 is the value the other receivers pass to MessageUtils.notifyChange.
 * The refresh is the standard widget update broadcast aimed at UnreadMessageWidget with all its
 * current ids.
 */
package com.valnelin.sms.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.widget.UnreadMessageWidget;

/**
 * This is {@link BroadcastReceiver} used to refresh the unread message widgets
 */
public final class UpdateUnreadWidgetReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valnelin.sms.ACTION_BROADCAST_EVENT".equals(action)) {
			switch (intent.getIntExtra("com.valnelin.sms.EXTRA_BROADCAST_TYPE", 0)) {
			case 2:
			case 8:
				
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, UnreadMessageWidget.class));
		        // With no widgets placed, no update is sent.
		        if(appWidgetIds.length > 0) { 
					Intent updateIntent = new Intent(context, UnreadMessageWidget.class);
			        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			        // The id list tells the widget provider which instances to redraw; here that
			        // is every instance.
			        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
					context.sendBroadcast(updateIntent);
		        }
		        
		        break;
			default:
				break;
			}
		}
	}
}
