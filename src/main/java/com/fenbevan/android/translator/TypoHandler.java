/*
 * Offers the typo suggestion held on the main activity in a yes/no dialog. Nothing is shown when
 * there is no suggestion. Choosing yes strips the bold-italic markup from the suggestion, puts it
 * into the source text field and runs the translation again.
 */
package com.fenbevan.android.translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.fenbevan.android.translator.enkr.b.R;

public class TypoHandler {
	/**
	 * Markup wrapped around the suggested word, rendered as formatting in the dialog and removed
	 * before the text goes into the edit field.
	 */
	private static final String B_I = "<b><i>";
	private static final String B_I_END = "</i></b>";

	public static void handleTypos(final Main main) {
		if (main.typoSuggestion == null || main.typoSuggestion.length() == 0) return;
		
		// The message is passed through Html.fromHtml, so the suggestion's tags appear as bold
		// italic text rather than as raw tags.
		String message = main.getResources().getString(R.string.translation_did_you_mean) + main.typoSuggestion;
		showDialog(main, message);
	}
	
	private static void showDialog(final Main main, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setMessage(Html.fromHtml(message))
			.setCancelable(true)
			.setNegativeButton(main.getResources().getString(R.string.dialog_no),
               new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setPositiveButton(main.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					replaceTranslation(main);
					dialog.dismiss();
				}
			});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Removes only those exact tag sequences: "<b><i>hello</i></b> world" becomes "hello world",
	 * which replaces the source text before the translation reruns.
	 */
	private static void replaceTranslation(Main main) {
		main.typoSuggestion = main.typoSuggestion.replace(B_I, "");
		main.typoSuggestion = main.typoSuggestion.replace(B_I_END, "");
		
		main._sourceEditView.setText(main.typoSuggestion);
		main.performTranslation();
	}
}
