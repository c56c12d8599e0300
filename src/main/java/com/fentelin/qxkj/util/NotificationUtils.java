/*
 * Builds and posts status-bar notifications from a NotificationBean, and cancels them either by id
 * or all at once. The bean's notification id is used both as the notify id and as the
 * PendingIntent request code. A second message with the same id therefore replaces the first one,
 * and FLAG_UPDATE_CURRENT gives its tap intent the new extras.
 */
package com.fentelin.qxkj.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.user.NotificationBean;

public class NotificationUtils {
	public static void createNotification(Context context, NotificationBean msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
				.setContentTitle(msg.getTitle())
				.setTicker(msg.getTicker())
				.setContentText(msg.getContent());

		Intent intent = null;
		// Without a target class no intent is built, so the extras are skipped and the
		// notification gets no tap action. It still shows its title, ticker and text.
		if (msg.getIntentClass() != null) {
			intent = new Intent(context, msg.getIntentClass());
		}

		if (intent != null && msg.getIntentExtr() != null) {
			intent.putExtras(msg.getIntentExtr());
		}
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// In silent ringer mode only vibration is requested, while every other mode adds the
		// default sound.
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}else{
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, msg.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
				
		NotificationManager nm  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown updates that notification instead of adding a
		// new one.
		nm.notify(msg.getNotificationId(), builder.build());
	}
	
	public static void removeNotification(Context context, int notificationId){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}
	
	public static void removeAll(Context context){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
