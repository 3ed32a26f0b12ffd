package com.lorvilio.dguard_android.adapter;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Actions;

import java.util.ArrayList;

/**
 * One row per custom action of the server, showing its name.
 */
public class ActionsListAdapter extends NameListAdapter<Actions>
{
	public ActionsListAdapter(ArrayList<Actions> actions, Activity mContext)
	{
		super(mContext, android.R.layout.simple_list_item_1, actions);
	}

	@Override
	protected String getName(Actions action)
	{
		return action.getName();
	}
}
