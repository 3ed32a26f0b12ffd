package com.lorvilio.dguard_android.adapter;

import android.app.Activity;

import com.lorvilio.dguard_android.model.LayoutCamera;

import java.util.ArrayList;

/**
 * One row per layout of the server, showing its name.
 */
public class LayoutListAdapter extends NameListAdapter<LayoutCamera>
{
	public LayoutListAdapter(ArrayList<LayoutCamera> layouts, Activity mContext)
	{
		super(mContext, android.R.layout.simple_list_item_1, layouts);
	}

	@Override
	protected String getName(LayoutCamera layout)
	{
		return layout.getName();
	}
}
