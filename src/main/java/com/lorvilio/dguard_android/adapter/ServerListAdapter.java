/*
 * Binds saved Servidor entries to list rows, reusing each row's two text views through a
 * ViewHolder kept in the view tag.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter
{
	private ArrayList<Servidor> servidores;
	private Context mContext;

	private static class ViewHolder
	{
		TextView nome;
		TextView address;
		Servidor server;
	}

	public ServerListAdapter(ArrayList<Servidor> servidores, Context mContext)
	{
		this.servidores = servidores;
		this.mContext = mContext;
	}

	@Override
	public int getCount()
	{
		return servidores.size();
	}

	@Override
	public Object getItem(int position)
	{
		return servidores.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated with attachToRoot false because the ListView adds the row to its parent
			// itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.server_list_cell, parent, false);

			viewHolder.nome = (TextView) convertView.findViewById(R.id.labelModelIP);
			viewHolder.address = (TextView) convertView.findViewById(R.id.labelAddress);

			convertView.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.server = (Servidor) getItem(position);
		// The first line shows the name with the login in parentheses, and the second shows host
		// and port. For example, a server named Home with login user on port 8081 shows "Home
		// (user)" and "cam-host:8081".
		viewHolder.nome.setText(viewHolder.server.getNome() + " (" + viewHolder.server.getLogin() + ")");
		viewHolder.address.setText(viewHolder.server.getEnderecoIp() + ":" + viewHolder.server.getPorta());

		return convertView;
	}
}
