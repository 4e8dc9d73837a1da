/*
 * Rebuilds the word-of-the-day notification. Every call first cancels all notifications this app
 * has posted. Then, when the preference is on, it looks up the word for the chosen language and
 * posts one notification whose custom view shows the word, its type, its translation and a phrase.
 * Tapping the notification opens Main with a marker extra attached.
 */
package com.fenbevan.android.translator.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.LanguagesManager;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.Preferences;
import com.fenbevan.android.translator.TranslatorPreferences;
import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.Word;

public class NotificationManager {
	/**
	 * Clearing comes first, so turning the preference off removes a shown notification, and
	 * repeated refreshes do not stack copies.
	 */
	public static void refreshNotifications(Context context) {
		clearAllNotifications(context);
		if (Preferences.isWotdNotificationEnabled(context)) {
			showNotification(context);
		}		
	}

	private static void clearAllNotifications(Context context) {
		android.app.NotificationManager nm = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	private static void showNotification(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		// Fetch word of the day
		String lang = TranslatorPreferences.getString(context, "wotdLang",
				LanguagesManager.getDefaultLocaleShort(context));
		// The language comes from the "wotdLang" setting and falls back to the device's short
		// locale code. If no word is found, nothing is posted and the tray stays empty after the
		// clear.
		Word word = Word.getWord(context, lang, null);
		if (word != null) {
			if (Main.debug)
				Main.log("#### Widget: populateWidget: word = " + word);

			/* Update text views */
			rv.setTextViewText(R.id.fnWord, word.word);
			// The word type is wrapped in parentheses, so "noun" shows as "(noun)".
			rv.setTextViewText(R.id.fnWordType, "(" + word.wordType + ")");
			rv.setTextViewText(R.id.enWord, word.translation);
			rv.setTextViewText(R.id.fnPhrase, word.fnphrase);			
			
			// notifications
			Notification notification = new Notification(R.drawable.icon,
					word.word, System.currentTimeMillis());
			// Without auto-cancel the notification stays after it is tapped. The flags are
			// assigned, not OR-ed.
			if (!Preferences.isWotdNotificationKeep(context))
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = rv;

			Intent notificationIntent = new Intent(context, Main.class);
			notificationIntent.putExtra(Intent.EXTRA_TEXT,
					Main.NOTIFICATION);

			// The same id serves as both the notification id and the PendingIntent request code.
			int notificationId = getNotificationId();
			PendingIntent pIntent = PendingIntent.getActivity(context,
					notificationId, notificationIntent, 0);
			notification.contentIntent = pIntent;
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
	}
	
	// Time-based id, so each notification and its pending intent are distinct
	private static int getNotificationId() {
		// The long difference is cast to int, which keeps its low 32 bits.
		return (int) (System.currentTimeMillis() - 1294000000L);
	}			
}
