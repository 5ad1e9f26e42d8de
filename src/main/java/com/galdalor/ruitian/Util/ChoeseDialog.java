/*
 * Shows a multi-select dialog as soon as it is constructed. The dialog is a grid of the given
 * strings: tapping a cell toggles it in or out of the selection and recolours it, and OK writes
 * the selection back into the supplied EditText as one comma-joined string. initData must run
 * before the adapter is set, because it builds the adapter and seeds the selection from the
 * EditText's current text. The selection list is shared by the adapter, which colours each cell
 * when it is drawn, and by the click listener, which changes it. Close dismisses the dialog
 * without touching the EditText.
 */
package com.galdalor.ruitian.Util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoeseDialog {
	public Context context;
	private EditText editText;
	private MyGridView gridView;
	private List<String> items;
	/**
	 * Labels currently selected, in the order they were added; OK joins them in that order, so
	 * entries seeded from the text come before ones tapped later.
	 */
	private List<String> editcontex = new ArrayList<>();
	private BaseAdapter gridViewAdapter;
	private String title ;

	public ChoeseDialog(Context con, final List<String> items,
			final EditText editText, String title) {
		this.context = con;
		this.items = items;
		this.editText = editText;
		this.title = title;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.choesedialog, null);
		gridView = (MyGridView) view.findViewById(R.id.mgrivdview);
		TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		tv_title.setText(title);
		initData();
		gridView.setAdapter(gridViewAdapter);
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggle the selection and its highlight
				if (editcontex.contains(items.get(position))) {
					// remove(Object) drops only the first equal entry, so a label seeded twice
					// from the text stays selected after one tap.
					editcontex.remove(items.get(position));
					// The tapped cell is recoloured directly, so the change shows without
					// notifying the adapter.
					view.findViewById(R.id.item).setBackgroundColor(
							Color.parseColor("#797979"));
				} else {
					editcontex.add(items.get(position));
					view.findViewById(R.id.item).setBackgroundColor(
							Color.parseColor("#00a3e6"));
				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				// Joins with a comma between entries and none after the last: ["A","B"] gives
				// "A,B", and an empty selection gives "", which clears the field.
				for (int i = 0; i < editcontex.size(); i++) {
					if (i == editcontex.size() - 1) {
						sb.append("" + editcontex.get(i));
					} else {
						sb.append(editcontex.get(i) + ",");
					}
				}
				editText.setText(sb + "");
				dialog.dismiss();
			}
		});

	}
	
	void initData() {
		String goods = editText.getText().toString();
		if (goods != null && !goods.isEmpty()) {
			// Pre-select entries already in the text, split on ASCII or full-width comma
			String[] materials = goods.split(",|，");
			// Pieces are kept exactly as split, so "A, B" seeds " B", which never matches an item
			// "B". Pieces that match no item stay selected and are written back on OK.
			editcontex.addAll(Arrays.asList(materials));
		}
		gridViewAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each cell's colour comes only from the shared selection list, so a redraw
				// matches what the click listener last stored.
				View view = LayoutInflater.from(context).inflate(
						R.layout.choesedialog_item, null);
				TextView textView = (TextView) view.findViewById(R.id.item);
				textView.setText(items.get(position));
				if (editcontex.contains(items.get(position))) {
					textView.setBackgroundColor(Color.parseColor("#00a3e6"));
				} else {
					textView.setBackgroundColor(Color.parseColor("#797979"));
				}

				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return items.get(position);
			}
			
			@Override
			public int getCount() {
				return items.size();
			}
		};
	}
}
