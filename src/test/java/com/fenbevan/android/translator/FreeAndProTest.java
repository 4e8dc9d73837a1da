/*
 * Checks what sets free use apart from purchased use: ads, the Ad free and Get SMS menu items, the
 * upgrade prompts for Word of the Day and SMS, and the first-start Help and rate prompt. A
 * purchase is recorded with TranslatorPreferences.setPurchased. Usage counters are written
 * straight into the settings store to reach thresholds without many real uses.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.billing.AndroidIAPListener;
import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class FreeAndProTest extends AppTest {

	private static boolean showsAd(Activity activity) {
		// The ad is found by the tag AdHandler puts on its placeholder. isShown also needs every
		// parent to be visible, so a hidden container counts as no ad.
		View ad = activity.getWindow().getDecorView().findViewWithTag(AdHandler.PLACEHOLDER_TAG);
		return ad != null && ad.isShown();
	}

	@Test
	public void freeShowsAdsAndAdFreeEndsUnpaid() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launcherIntent()).setup();
		Main main = controller.get();
		assertTrue(showsAd(main));
		assertTrue(showsAd(start(WordOfTheDay.class, new Intent(main, WordOfTheDay.class))));

		selectMenuItem(main, "Ad free");
		// Choosing Ad free sets up the billing helper, but no purchase completes, so the app stays
		// free and the ad is still there after a pause and resume.
		assertNotNull(AndroidIAPListener.mHelper);
		assertTrue(!TranslatorPreferences.isProVersion(main));
		// The pause and resume cycle is what makes Main read the purchase flag again.
		controller.pause().resume();
		assertTrue(showsAd(main));

		// a purchase recorded while the screen was hidden takes the ad away on return
		TranslatorPreferences.setPurchased(main);
		controller.pause().resume();
		assertTrue(!showsAd(main));
	}

	@Test
	public void proHasNoAdsNoAdFreeAndNoPrompts() throws Exception {
		TranslatorPreferences.setPurchased(context());
		Main main = launch();
		assertTrue(!showsAd(main));
		assertTrue(!hasMenuItem(main, "Ad free") && !hasMenuItem(main, "Get SMS"));
		// These counter values lead to prompts for free use in the other tests. Here the dialog
		// count must not change and usageCount must stay at 14.
		TranslatorPreferences.saveInt(main, "usageCount", 14);
		TranslatorPreferences.saveInt(main, "WotdUsagecount", 7);
		int dialogs = dialogCount();
		translate(main, "hello");
		main.findViewById(R.id.btnWotd).performClick();
		assertEquals(dialogs, dialogCount());
		assertEquals(14, TranslatorPreferences.getInt(main, "usageCount", 0));
		WordOfTheDay wotd = start(WordOfTheDay.class, started(main, WordOfTheDay.class));
		assertTrue(!showsAd(wotd) && !hasMenuItem(wotd, "Ad free"));
	}

	@Test
	public void freeWordOfTheDayAsksForTheUpgradeEverySeventhOpening() {
		Main main = launch();
		// Starting from 6, the first tap adds no dialog and the second shows the upgrade message.
		// Both taps still open Word of the Day, and the count ends at 8, one per tap.
		TranslatorPreferences.saveInt(main, "WotdUsagecount", 6);
		int dialogs = dialogCount();
		main.findViewById(R.id.btnWotd).performClick();
		assertEquals(dialogs, dialogCount());
		started(main, WordOfTheDay.class);
		main.findViewById(R.id.btnWotd).performClick();
		assertEquals(main.getString(R.string.message_wotd_please_upgrade), message(latestDialog()));
		started(main, WordOfTheDay.class);
		assertEquals(8, TranslatorPreferences.getInt(main, "WotdUsagecount", 0));
	}

	/** The SMS inbox as the test's own provider for authority "sms". */
	public static class Inbox extends ContentProvider {
		/**
		 * The field is static and replaced by the test, so each query sees the current list. It
		 * starts empty to exercise the no-messages case.
		 */
		static List<String> bodies = Arrays.asList();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows carry only _id and body, with the list index as the id.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "body" });
			for (int i = 0; i < bodies.size(); i++) {
				cursor.addRow(new Object[] { i, bodies.get(i) });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void getSmsAsksFreeToUpgradeAndTranslatesAPickedMessageForPro() throws Exception {
		// Registers Inbox under the authority sms, so the app's queries to that authority reach
		// it.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Main main = launch();
		RoboMenu menu = menu(main); // built while free, as the menu is built once
		selectMenuItem(main, menu, "Get SMS");
		AlertDialog upgrade = latestDialog();
		assertEquals(main.getString(R.string.message_sms_premium_feature), message(upgrade));
		// The upgrade dialog's positive button opens the market page of the paid package, not this
		// one.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=" + AndroidIAPListener.PAID_PACKAGE),
				shadowOf(main).getNextStartedActivity().getData());

		TranslatorPreferences.setPurchased(main);
		selectMenuItem(main, menu, "Get SMS");
		// With an empty inbox, the list dialog holds one item, the no-messages string.
		assertEquals(Arrays.asList(main.getString(R.string.message_sms_no_found)),
				Arrays.asList(shadowOf(latestDialog()).getItems()));

		Inbox.bodies = Arrays.asList("thank you", "good morning friend");
		selectMenuItem(main, menu, "Get SMS");
		assertEquals(Inbox.bodies, Arrays.asList(shadowOf(latestDialog()).getItems()));
		// Picking the second message puts it in the text box and starts a translation from the
		// stub server, whose fixed reply is checked below.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals("good morning friend", text(main, R.id.text));
		waitForTranslation(main);
		assertEquals("좋은 아침 친구 \njoeun achim chingu ", text(main, R.id.translation));
	}

	@Test
	public void helpOnTheFirstStartOnlyAndRatePromptAtItsLaunchCount() {
		// The first launch starts Help and the second starts nothing. These two launches are
		// counts 1 and 2, which is why the loop starts at 3.
		started(launch(), Help.class);
		assertNull(shadowOf(launch()).getNextStartedActivity());
		int dialogs = dialogCount();
		// Launches 3 through 6 stay below the threshold. The launch after the loop is the seventh
		// and prompts.
		for (int launch = 3; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			launch();
		}
		assertEquals(dialogs, dialogCount());
		Main main = launch();
		AlertDialog rate = latestDialog();
		assertEquals("Rate Talking Translator", String.valueOf(shadowOf(rate).getTitle()));
		// Rate saves the stop flag, so the next launch adds no dialog and the count stays at
		// dialogs + 1.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=" + main.getPackageName()),
				shadowOf(main).getNextStartedActivity().getData());
		launch();
		assertEquals(dialogs + 1, dialogCount());
	}
}
