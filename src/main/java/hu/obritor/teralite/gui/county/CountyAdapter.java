/*
 * ListView adapter that takes its count and items from the given FileRecord list rather than from
 * ArrayAdapter's own storage, building each row with CountyItemView.
 */
package hu.obritor.teralite.gui.county;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import hu.obritor.teralite.model.FileRecord;

import java.util.List;

public class CountyAdapter extends ArrayAdapter {

	private List<FileRecord> counties;

	public CountyAdapter(Context context, List<FileRecord> counties) {
		// No items are passed to the superclass; getCount and getItem read counties instead.
		super(context, android.R.layout.simple_list_item_1);
		this.counties = counties;
	}

	public FileRecord getCounty(int i) {
		return counties.get(i);
	}

	@Override
	public int getCount() {
		return counties.size();
	}

	@Override
	public Object getItem(int i) {
		return getCounty(i);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A new row view is built on every call; the view argument is not reused.
		return CountyItemView.create(getContext(), getCounty(i));
	}

}
