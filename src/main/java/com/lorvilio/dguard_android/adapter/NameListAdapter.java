/*
 * Base for the name lists: ArrayAdapter inflates or reuses the row, then withName overwrites its
 * text with getName, so rows never show the item's toString. Both the closed view and a spinner's
 * drop-down rows go through withName.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per item, showing the item's name. The row layout must be a TextView.
 */
abstract class NameListAdapter<T> extends ArrayAdapter<T>
{
	NameListAdapter(Context context, int rowLayout, List<T> items)
	{
		super(context, rowLayout, items);
	}

	protected abstract String getName(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return withName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return withName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Throws ClassCastException if the row's root view is not a TextView.
	 */
	private View withName(View row, int position)
	{
		((TextView) row).setText(getName(getItem(position)));
		return row;
	}
}
