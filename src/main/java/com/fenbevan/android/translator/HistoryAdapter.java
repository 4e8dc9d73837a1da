/*
 * List adapter that shows HistoryManager entries as rows, either every entry in order or only the
 * entry indices given in an index list. Each row displays the source and translated text in
 * Main.typeFace and has a remove button that deletes its entry from the manager.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevan.android.translator.enkr.b.R;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private Context _context;
	private HistoryManager _historyManager;
	private List<Integer> _indexList;

	public HistoryAdapter(Context context, HistoryManager historyManager, List<Integer> indexList) {
		// The superclass gets an array of nulls of the right length, because the overrides below
		// fetch every row from the manager instead.
		super(context, R.layout.history, new String[indexList == null ? historyManager.getSize() : indexList.size()]);
		_context = context;
		_indexList = indexList;
		_historyManager = historyManager;
	}

	@Override
	public int getCount() {
		if(_indexList != null)
			return _indexList.size();
		return _historyManager.getSize();
	}

	@Override
	public String getItem(int position) {
		position = getRealPosition(position);
		return _historyManager.getTranslatedText(position);
	}

	@Override
	public long getItemId(int position) {
		return getRealPosition(position);
	}

	private int getRealPosition(int position) {
		// Maps a row position to the manager's entry index. An empty index list makes getCount
		// return 0, so the mapping is only needed when the list has items.
		return (_indexList!= null && _indexList.size() > 0) ? _indexList.get(position) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_row, null);
		}
		position = getRealPosition(position);
		
		TextView tvTextToTranslate = (TextView) convertView.findViewById(R.id.item_name);
		tvTextToTranslate.setText(_historyManager.getTextToTranslate(position) );
		tvTextToTranslate.setTypeface(Main.typeFace);
		
		TextView tvTranslated = (TextView) convertView.findViewById(R.id.item_quantity);
		tvTranslated.setText( _historyManager.getTranslatedText(position) );
		tvTranslated.setTypeface(Main.typeFace);
		
		Button btnRemove = (Button)convertView.findViewById(R.id.btnRemove);
	    // The button is made non-focusable so that taps on the row itself still reach the
	    // ListView's item click listener.
	    btnRemove.setFocusableInTouchMode(false);
	    btnRemove.setFocusable(false);
	    btnRemove.setOnClickListener(this);
	    // The tag holds the real entry index, not the row position, so onClick removes the right
	    // entry even in a filtered list.
	    btnRemove.setTag(position);

		return convertView;
	}

	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		_historyManager.remove(index);
		// After a removal the stored indices no longer match the shifted entries, so the filter is
		// dropped and the full list is shown.
		if(_indexList != null) {
			_indexList = null;
		}
		notifyDataSetChanged();
	}

}
