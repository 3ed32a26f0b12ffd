/*
 * Lists the server's devices and sets a device's state, using plain-text responses from
 * NetworkUtils requests.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DispositivoBusiness
{
	private Servidor server;
	private Activity context;

	public DispositivoBusiness(Servidor server, Activity context)
	{
		this.server = server;
		this.context = context;
	}

	/**
	 * Entries are joined by '&'. Each needs at least four '|' fields, which may be empty, or it.next
	 * throws NoSuchElementException. Extra fields are ignored.
	 */
	public ArrayList<Dispositivo> listAll() throws NetworkException {

		ArrayList<Dispositivo> arrayDisp = new ArrayList<Dispositivo>();

		final String DISPOSITIVOS_DISPONIVEIS = "getdispositivos.cgi";

		String strDispositivos = NetworkUtils.executeRequest(server, context, DISPOSITIVOS_DISPONIVEIS);
		Iterable<String> dispositivos = NetworkUtils.ampersandSplitter.split(strDispositivos);

		for (String d : dispositivos) {
			// Each entry is name|{id}|type|state
			Iterable<String> dispositovString = Splitter.on("|").trimResults().split(d);

			Dispositivo dispositivo = new Dispositivo();

			Iterator<String> it = dispositovString.iterator();

			dispositivo.setName(it.next());
			// Braces around the id are removed, so "{12}" becomes "12"; changeState later sends
			// this bare id.
			dispositivo.setId(it.next().replace("{", "").replace("}", ""));
			dispositivo.setType(it.next());
			// The splitter trims each field, so " ON " is stored as "ON", which matters for the
			// list adapter's exact "OFF" check.
			dispositivo.setState(it.next());

			arrayDisp.add(dispositivo);
		}

		return arrayDisp;
	}

	public boolean changeState(Dispositivo dispositivo, String state) throws NetworkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", dispositivo.getId());
		// The state string is sent as given; the list adapter passes "ON" or "OFF".
		params.put("Estado", state);

		final String SET_DISPOSITIVO = "setdispositivo.cgi";
		String result = NetworkUtils.executeRequest(server, context, SET_DISPOSITIVO, params);

		// Returns true only for the exact body "OK"; any other reply returns false without
		// throwing.
		return result.equals("OK");
	}
}
