package com.lorvilio.dguard_android.adapter;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

/**
 * One checkable row per camera of the server, showing its name; the list view keeps the checks.
 */
public class CameraListAdapter extends NameListAdapter<Camera>
{
	public CameraListAdapter(ArrayList<Camera> cameras, Activity mContext)
	{
		super(mContext, android.R.layout.simple_list_item_multiple_choice, cameras);
	}

	@Override
	protected String getName(Camera camera)
	{
		return camera.getName();
	}
}
