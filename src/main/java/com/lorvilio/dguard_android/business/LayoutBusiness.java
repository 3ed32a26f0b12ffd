/*
 * Loads the server's camera layouts as a key-to-value map and returns them as LayoutCamera objects
 * sorted by name.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LayoutBusiness
{
	private Servidor server;
	private Activity context;

	public LayoutBusiness(Servidor server, Activity context)
	{
		this.server = server;
		this.context = context;
	}

	public ArrayList<LayoutCamera> listAll() throws NetworkException
	{
		final String LAYOUTS_DISPONIVEIS = "layoutslist.cgi";
		HashMap<String, String> map = NetworkUtils.executeRequestMap(server, context, LAYOUTS_DISPONIVEIS, null);
		ArrayList<LayoutCamera> cameras = new ArrayList<LayoutCamera>();

		// HashMap iteration order is unspecified, so the list is sorted afterwards to give a
		// stable order.
		for (String key : map.keySet())
		{
			cameras.add(new LayoutCamera(key, map.get(key)));
		}

		// Ordenação asc by name
		Collections.sort(cameras, new Comparator<LayoutCamera>()
		{
			@Override
			public int compare(LayoutCamera lhs, LayoutCamera rhs)
			{
				// String.compareTo is case-sensitive, so "Zone" sorts before "lobby"; a null name
				// throws NullPointerException.
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return cameras;
	}
}
