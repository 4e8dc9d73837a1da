/*
 * Schedules a repeating daily PendingIntent through AlarmManager. Each firing starts this
 * IntentService, whose worker thread calls NotificationManager.refreshNotifications. startAlarm
 * and stopAlarm build equal PendingIntents, so cancel removes exactly what was set, and setting it
 * again replaces the old alarm.
 */
package com.fenbevan.android.translator.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Wakes once a day at 9 AM to refresh the Word of the Day notification.
 */
public class AlarmService extends IntentService {
	private static final int HOUR_OF_NOTIFICATION = 9;

	public AlarmService() {
		super("AlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager.refreshNotifications(this);
	}

	/**
	 * Sets, or sets again, the daily alarm from the next 9 AM on.
	 */
	public static void startAlarm(Context context) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, HOUR_OF_NOTIFICATION);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// From 9:00:00 on, today's slot has passed, so the first firing moves to tomorrow. At 8:59
		// it stays today.
		if (!next.after(Calendar.getInstance())) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		// RTC does not wake a sleeping device. The alarm is delivered when the device next wakes.
		getAlarmManager(context).setRepeating(AlarmManager.RTC, next.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, getPendingIntent(context));
	}

	public static void stopAlarm(Context context) {
		getAlarmManager(context).cancel(getPendingIntent(context));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context) {
		return PendingIntent.getService(context, 0, new Intent(context, AlarmService.class), 0);
	}
}
