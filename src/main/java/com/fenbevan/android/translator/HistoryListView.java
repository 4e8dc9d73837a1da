/*
 * Activity that lists either the translation history or the favorites, chosen by an intent extra,
 * and returns the index of the tapped entry as its result. A search box rebuilds the list on every
 * change, keeping only entries whose source or translated text contains the typed text. The
 * options menu clears the list (gated by upgrade status and usage count) or opens help.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenbevan.android.translator.enkr.b.R;

import java.util.ArrayList;

/**
 * Implements Translator History list, along with filter and search functionality.
 * 
 */
public class HistoryListView extends Activity {

	/**
	 * Extra keys shared with the caller: one reads the chosen entry's index, the other tells
	 * history (0) from favorites.
	 */
	public static final String HistoryIndex = "historyIndex";
	public static final String HistoryOrFavorites = "historyOrFavorites";

	private static final int MENU_CLEAR_HISTORY = 0;
	/**
	 * Entry indices that match the current filter, reused and cleared on each keystroke.
	 */
	private ArrayList<Integer> arr_sort = new ArrayList<Integer>();
	private EditText filterText = null;
	private ListView list;
	private HistoryAdapter adapter;
	private HistoryManager _historyManager = null;
	private int historyOrFavorites = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		// The soft keyboard stays hidden when the screen opens, until the search box is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		setupHistoryManager();
		list= ((ListView)findViewById(R.id.ListView01));
		list.setClickable(true);
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent resultIntent = new Intent();
				// id is the entry's index in the history, also when the list is filtered
				resultIntent.putExtra(HistoryIndex, (int) id);
				resultIntent.putExtra(HistoryOrFavorites, historyOrFavorites);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		// A null index list shows every entry, unfiltered.
		adapter = new HistoryAdapter(this, _historyManager, null);
		list.setAdapter(adapter);
	}

	private void setupHistoryManager() {
		Intent intent = this.getIntent();
		historyOrFavorites = intent.getIntExtra(HistoryOrFavorites, 0);
		// Any nonzero extra selects the favorites manager; a missing extra defaults to 0 and the
		// history.
		_historyManager =  historyOrFavorites == 0 ? HistoryManager.getHistory(this) : HistoryManager.getFavorites(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_CLEAR_HISTORY, 0, getString(R.string.menu_clear_history));
		menu.add(1, Main.MENU_HELP, 0, getString(R.string.menu_help));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		case MENU_CLEAR_HISTORY:
			clearHistory();
			handled = true;
			break;
		case Main.MENU_HELP:
			Main.showHelp();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Pro users always clear. Other users whose usageCount is above 10 get an upgrade alert and
	 * nothing is cleared; otherwise the list is cleared.
	 */
	private void clearHistory() {
		if(TranslatorPreferences.isProVersion(this)) {
			_historyManager.clear();
			// A fresh adapter is set so the list reflects the now-empty manager.
			adapter = new HistoryAdapter(this, _historyManager, null);
			list.setAdapter(adapter);
		}
		else {
			int usageCount = TranslatorPreferences.getInt(this, "usageCount", 0);
			if(usageCount > 10) {
				String message = getString(R.string.message_clear_history_please_upgrade);
				Main.THIS.showUpgradeAlert(message, true);
			}
			else {
				if(usageCount > 25) {
					String message = getString(R.string.message_clear_history_please_upgrade2);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				_historyManager.clear();
				adapter = new HistoryAdapter(this, _historyManager, null);
				list.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher is detached so the EditText no longer calls back into this finished
		// activity.
		filterText.removeTextChangedListener(filterTextWatcher);
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		// Matching is case-sensitive substring search, in entry order. For example, with entry 0
		// having source "cat" and translation "gato", typing "a" matches both texts but addUnique
		// records index 0 only once. An empty filter matches every entry.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			arr_sort.clear();
			for(int idxIndex = 0; idxIndex < _historyManager.getSize(); ++idxIndex)
			{
				String textToTranslate = _historyManager.getTextToTranslate(idxIndex);
				if(textToTranslate.contains(s))
					addUnique(idxIndex);
				String textTranslated = _historyManager.getTranslatedText(idxIndex);
				if(textTranslated.contains(s)) {
					addUnique(idxIndex);
				}
			}
			// The new adapter holds arr_sort itself, which the next keystroke clears and refills
			// before a newer adapter replaces it.
			adapter = new HistoryAdapter(HistoryListView.this, _historyManager, arr_sort);
			list.setAdapter(adapter);
		};
		private void addUnique(int idxIndex) {
			if(!arr_sort.contains(idxIndex))
				arr_sort.add(idxIndex);
		}
	};
}
