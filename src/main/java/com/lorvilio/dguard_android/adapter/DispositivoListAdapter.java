/*
 * Binds a list of Dispositivo objects to list rows, reusing each row's views through a ViewHolder
 * stored as the view tag. Rows of type "Sensor" show a coloured state label. Every other type
 * shows a switch. Clicking the switch sends the new state to the server on a BackgroundExecutor
 * thread while a progress dialog shows on the UI thread. On success the model's state is updated;
 * on NetworkException an error dialog is shown and the switch is set back.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

public class DispositivoListAdapter extends BaseAdapter
{
	/**
	 * Kept as the caller's list, and positions index straight into it.
	 */
	private ArrayList<Dispositivo> dispositivos;
	private Activity mContext;

	private static class ViewHolder
	{
		TextView nome;
		TextView status;
		Switch switchCompat;

		/**
		 * Reassigned on every bind, so a recycled row and its switch listener act on the device
		 * the row currently shows.
		 */
		Dispositivo dispositivo;
	}

	public DispositivoListAdapter(ArrayList<Dispositivo> dispositivos, Activity mContext)
	{
		this.dispositivos = dispositivos;
		this.mContext = mContext;
	}

	@Override
	public int getCount()
	{
		return dispositivos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dispositivos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cell_dispositivos, parent, false);

			viewHolder.nome = (TextView) convertView.findViewById(R.id.textView_label);
			viewHolder.status = (TextView) convertView.findViewById(R.id.textView_status);
			viewHolder.switchCompat = (Switch) convertView.findViewById(R.id.switch_status);

			viewHolder.switchCompat.setAnimation(null);

			convertView.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.dispositivo = (Dispositivo) getItem(position);
		viewHolder.nome.setText(viewHolder.dispositivo.getName());
		viewHolder.status.setText(viewHolder.dispositivo.getState());
		// Type and state are matched exactly, so any state other than "OFF" (for example "ON" or
		// "on") is treated as on.
		if(viewHolder.dispositivo.getType().equals("Sensor")) {
			if(viewHolder.dispositivo.getState().equals("OFF")) {
				viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.off));
			}else {
				viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.on));
			}
			viewHolder.status.setVisibility(View.VISIBLE);
		}else {
			if(viewHolder.dispositivo.getState().equals("OFF")) {
				viewHolder.switchCompat.setChecked(false);
			}else {
				viewHolder.switchCompat.setChecked(true);
			}
			// A new listener replaces the old one on each bind. It fires after the switch has
			// toggled, so isChecked inside the task reads the state the user asked for.
			viewHolder.switchCompat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MiscUtil.showProgressDialog(mContext.getString(R.string.lbl_action_load), mContext);

						}
					});

					BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
						@Override
						public void execute() {

							final String state;
							if (viewHolder.switchCompat.isChecked()) {
								state = "ON";
							} else {
								state = "OFF";
							}

							try {
								ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(mContext);
								DispositivoBusiness dispositivoBusiness = new DispositivoBusiness(servidorBusiness.getServidor(), mContext);


								dispositivoBusiness.changeState(viewHolder.dispositivo, state);

								// Reached only after changeState returns without throwing, so the
								// model keeps its old state when the request fails.
								viewHolder.dispositivo.setState(state);

								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MiscUtil.dismissProgressDialog();
									}
								});
							} catch (final NetworkException e) {

								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MiscUtil.alertDialogMaterialErro(e.getMessage(), mContext);
										// Sets the switch to the opposite of what was requested: a
										// failed "ON" unchecks it, and a failed "OFF" checks it.
										viewHolder.switchCompat.setChecked(!"ON".equals(state));
									}
								});

							}

						}
					};

					BackgroundExecutor.execute(task);
				}
			});

			viewHolder.switchCompat.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
