/*
 * On click, replaces the dictionary root frame with a result fragment whose arguments (dictionary
 * file path, index short name, search token) are fixed at construction. beforeShow runs first, and
 * the replacement goes on the back stack so Back returns to the host's view.
 */
package app.dictionary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenbevan.android.translator.enkr.b.R;

import java.io.File;

import results.DictionaryResultFragment;

public class DictionaryOpener implements OnClickListener {
	
	private DictionaryResultFragment resultFragment;
	private Fragment hostFragment;
	
	public DictionaryOpener(Fragment hostFragment, File dictionaryFile, String index, String token) {
		super();
		this.hostFragment = hostFragment;
		
		// The result fragment is created once here, so every click shows the same instance.
		resultFragment = new DictionaryResultFragment();
		Bundle args = new Bundle();
		args.putString("dictFile", dictionaryFile.getAbsolutePath());
		args.putString("indexShortName", index);
		args.putString("searchToken", token);
		resultFragment.setArguments(args);
	}
	
	private void showResults() {
		beforeShow();
		FragmentManager fm = hostFragment.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.root_frame_dictionary, resultFragment).addToBackStack(null).commit();		
	}

	/**
	 * Hook for subclasses, called before the result fragment is shown.
	 */
	protected void beforeShow() {};	

	/**
	 * Shows the result fragment when this is attached to a button or similar
	 * element 
	 */
	@Override
	public void onClick(View v) {
		// Any exception, including one from beforeShow, is printed rather than passed back to the
		// click dispatcher.
		try {
			showResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
