/*
 * Fills a RadioGroup with one full-width radio row per list entry, and checks the row whose label
 * equals checkText. Each row is a 40dp-tall button with 10dp left and 15dp right padding, followed
 * by a 1-pixel divider line in the accent colour. The constructor does this for Unit entries
 * labelled by getUnit_Name and keeps the group, list and context in its fields. The two static
 * methods build the same rows for other entry types and attach each entry to its button. Rows are
 * appended after any children the group already has.
 */
package com.galdalor.ruitian.Util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galdalor.ruitian.model.CompeteProductList;
import com.galdalor.ruitian.model.Order_GoodsList;
import com.galdalor.ruitian.model.Unit;

import java.util.List;

public class AutoRadioBUtill {
	RadioGroup group;
	List<Unit> strings;
	Context context;
	public AutoRadioBUtill(RadioGroup group,List<Unit> strings,Context context,String checkText){
		this.group = group;
		this.strings = strings;
		this.context = context;
		for (int i = 0; i < strings.size(); i++) {
			RadioButton tempButton = new RadioButton(context);
			tempButton.setPadding(DensityUtils.dip2px(context, 10), 0,DensityUtils.dip2px(context, 15), 0);
			tempButton.setText(strings.get(i).getUnit_Name());
			tempButton.setGravity(Gravity.LEFT);
			tempButton.setGravity(Gravity.CENTER_VERTICAL);
			// The button must be added to the group before the check call below, since check looks
			// the button up by its id among the group's children.
			group.addView(tempButton, LayoutParams.MATCH_PARENT,DensityUtils.dip2px(context, 40));
			group.setGravity(Gravity.LEFT);
			group.setGravity(Gravity.CENTER_VERTICAL);
			// The divider is a plain View with a height of 1 raw pixel, not 1dp, so its thickness
			// varies with screen density.
			View view = new View(context);
			view.setBackgroundColor(Color.parseColor("#00a3e6"));
			view.setPadding(10, 0, 10, 0);
			group.addView(view, LayoutParams.MATCH_PARENT, 1);
			// A null checkText matches nothing, but a null unit name throws here. If several units
			// share the label, each match is checked in turn and the group keeps only the last one
			// checked.
			if (strings.get(i).getUnit_Name().equals(checkText)) {
				group.check(tempButton.getId());
			}
		}
	}
	
	/**
	 * Same layout as the constructor, and each button's label and the checked row both use
	 * getName(). Each button carries its Order_GoodsList entry as its tag.
	 */
	public static void showProduct(RadioGroup group, List<Order_GoodsList> strings,Context context,String checkText){
		for (int i = 0; i < strings.size(); i++) {
			RadioButton tempButton = new RadioButton(context);
			tempButton.setPadding(DensityUtils.dip2px(context, 10), 0,DensityUtils.dip2px(context, 15), 0);
			tempButton.setText(strings.get(i).getName());
			tempButton.setTag(strings.get(i));
			tempButton.setGravity(Gravity.LEFT);
			tempButton.setGravity(Gravity.CENTER_VERTICAL);
			group.addView(tempButton, LayoutParams.MATCH_PARENT,DensityUtils.dip2px(context, 40));
			group.setGravity(Gravity.LEFT);
			group.setGravity(Gravity.CENTER_VERTICAL);
			View view = new View(context);
			view.setBackgroundColor(Color.parseColor("#00a3e6"));
			view.setPadding(10, 0, 10, 0);
			group.addView(view, LayoutParams.MATCH_PARENT, 1);
			if (strings.get(i).getName().equals(checkText)) {
				group.check(tempButton.getId());
			}
		}
	}
	
	/**
	 * Builds the same rows as showProduct for CompeteProductList entries, labelled by getName,
	 * with each entry stored as its button's tag so a listener can read back the chosen object.
	 */
	public static void showComepeteProduct(RadioGroup group, List<CompeteProductList> strings,Context context,String checkText){
		for (int i = 0; i < strings.size(); i++) {
			RadioButton tempButton = new RadioButton(context);
			tempButton.setPadding(DensityUtils.dip2px(context, 10), 0,DensityUtils.dip2px(context, 15), 0);
			tempButton.setText(strings.get(i).getName());
			tempButton.setTag(strings.get(i));
			tempButton.setGravity(Gravity.LEFT);
			tempButton.setGravity(Gravity.CENTER_VERTICAL);
			group.addView(tempButton, LayoutParams.MATCH_PARENT,DensityUtils.dip2px(context, 40));
			group.setGravity(Gravity.LEFT);
			group.setGravity(Gravity.CENTER_VERTICAL);
			View view = new View(context);
			view.setBackgroundColor(Color.parseColor("#00a3e6"));
			view.setPadding(10, 0, 10, 0);
			group.addView(view, LayoutParams.MATCH_PARENT, 1);
			if (strings.get(i).getName().equals(checkText)) {
				group.check(tempButton.getId());
			}
		}
	}
}
