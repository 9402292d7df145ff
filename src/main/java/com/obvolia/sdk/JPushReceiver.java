/*
 * Turns JPush custom messages into a status-bar notification that opens MainActivity. For a
 * received message it reads the title, text and an extras JSON string, pulls a url field from the
 * extras, and hands it to the activity as the com.obvolia.sdk.url extra; notification-received and
 * notification-opened events do nothing.
 */
package com.obvolia.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obvolia.ringtonemanager.MainActivity;
import com.obvolia.ringtonemanager.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JPushReceiver extends BroadcastReceiver {
	
	private static final String TAG = JPushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		
		if(intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)){
			Bundle bundle = intent.getExtras();
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String url = "";
			
			Log.d(TAG, "onReceive: title = " + title);
			Log.d(TAG, "onReceive: message = " + message);
			Log.d(TAG, "onReceive: extras = " + extras);
			
			// If extras is not a JSON object or has no url key, the exception is logged and url
			// stays empty, but the notification is still posted.
			try {
				JSONTokener jsonParser = new JSONTokener(extras);
				JSONObject mainObj = (JSONObject)jsonParser.nextValue();
				url = mainObj.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "onReceive: url = " + url);
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notification;
			notification.tickerText = message;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(context, MainActivity.class);
			notificationIntent.putExtra("com.obvolia.sdk.url", url);
			// A receiver has no activity task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// url extra with the newest message's value.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(context, title, message, pendingIntent);
			
			// The fixed id 1 means each new message replaces the previous notification instead of
			// adding another.
			nm.notify(1, notification);
		} else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
			
		} else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
			
		}
		
	}

}
