/*
 * Lists contacts with a check image per person and reports the selection to a callback. Tapping
 * the image flips the contact's select flag through setChekde, adds or removes the contact in the
 * select list, rebinds the rows and hands select to OnItemCheked. getCount pads short lists to
 * fifteen rows, and getView hides rows past the data. getPositionForSection maps a letter to the
 * first contact whose name starts with it.
 */
package com.galdalor.ruitian.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.View.RoundAngleImageView;
import com.galdalor.ruitian.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 人员的数据适配器.
 * 
 */
public class ChooseMemberAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContactBean> list = null;
	private List<ContactBean> select = new ArrayList<ContactBean>();
	private Context mContext;
	private OnItemCheked onItemCheked ;

	public ChooseMemberAdapter(Context mContext, List<ContactBean> list,OnItemCheked onItemCheked) {
		this.list = list;
		this.mContext = mContext;
		this.onItemCheked = onItemCheked ;
	}

	public int getCount() {
		// Never reports fewer than 15 rows: with 4 contacts it returns 15 and positions 4 to 14
		// become hidden filler views, with 20 contacts it returns 20.
		if (15 <= list.size()) {
			return list.size();
		} else {
			return 15;
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		final ViewHolder mHolder;
		if (view == null) {
			mHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_group, null);
			mHolder.Name = (TextView) view.findViewById(R.id.choose_groupname);
			mHolder.Title = (TextView) view.findViewById(R.id.choose_catalog);
			mHolder.Chekbox = (ImageView) view.findViewById(R.id.choose_select_img);
			mHolder.Line = view.findViewById(R.id.choose_line);
			mHolder.NoLine = view.findViewById(R.id.choose_line_no);
			mHolder.choose_person_img = (RoundAngleImageView) view.findViewById(R.id.choose_person_img);
			// The avatar is hidden once at inflation, and no bind step shows it again.
			mHolder.choose_person_img.setVisibility(View.GONE);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		if (position < list.size()) {
			view.setVisibility(View.VISIBLE);
			if(list.get(position).isLine()){
				mHolder.Line.setVisibility(View.GONE);
				mHolder.NoLine.setVisibility(View.VISIBLE);
			}else{
				mHolder.Line.setVisibility(View.VISIBLE);
				mHolder.NoLine.setVisibility(View.GONE);
			}
			// Group entries get no check image, so they can't be toggled from the row.
			if(list.get(position).isIsgroup()){
				mHolder.Chekbox.setVisibility(View.GONE);
			}else{
				mHolder.Chekbox.setVisibility(View.VISIBLE);
			}
			mHolder.Title.setText(list.get(position).getName());
			mHolder.Title.setVisibility(View.GONE);
			mHolder.Name.setText(this.list.get(position).getName());
			if(list.get(position).isSelect()){
				mHolder.Chekbox.setImageResource(R.drawable.plan_selcet);
			}else{
				mHolder.Chekbox.setImageResource(R.drawable.plan_notselect);
			}
			mHolder.Chekbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deselecting removes only the first entry in select whose ID matches the
					// tapped contact.
					if (list.get(position).isSelect()) {
						setChekde(position, false);
						for (int i=0;i<select.size();i++) {
							if(select.get(i).getID() == list.get(position).getID()) {
								select.remove(i);
								break;
							}
						}
					} else {
						setChekde(position, true);
						select.add(list.get(position));
					}
					// Rebinding refreshes the check images; the callback receives the live select
					// list, the same object getSelects returns.
					notifyDataSetChanged();
					onItemCheked.onItemCheked(select);
					 
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}
		return view;

	}

	/**
	 * Sets the flag on the stored object, then removes and reinserts it at the same index, so list
	 * order and size stay unchanged.
	 */
	private void setChekde(int selectNum, boolean isSelect) {
		ContactBean groupModel = list.get(selectNum);
		groupModel.setSelect(isSelect);
		list.remove(selectNum);
		list.add(selectNum, groupModel);
	}
	public List<ContactBean> getSelects(){
		return select ;
	}
	static class ViewHolder {
		public TextView Title;
		public TextView Name;
		public View Line;
		public View NoLine;
		public ImageView Chekbox;
		public RoundAngleImageView choose_person_img;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Compares the section value with each name's uppercased first character, e.g. section 65
		// matches a name starting with a or A; returns the first such index or -1, and an empty
		// name throws.
		for (int i = 0; i < list.size(); i++) {
			ContactBean groupModel = list.get(i);
			String l = groupModel.getName();
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	public interface OnItemCheked {
		public void onItemCheked(List<ContactBean> selects);
	}
}
