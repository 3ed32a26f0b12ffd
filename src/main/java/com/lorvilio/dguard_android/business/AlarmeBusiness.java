/*
 * Reads and sets the server's alarm-armed flag through NetworkUtils requests, comparing the raw
 * response text.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.HashMap;

public class AlarmeBusiness
{
	private Servidor server;
	private Activity context;

	public AlarmeBusiness(Servidor server, Activity context)
	{
		this.server = server;
		this.context = context;
	}

	public boolean isEnabled() throws NetworkException
    {
		final String ALARM_ARMED = "getAlarmArmed.cgi";

		String result = NetworkUtils.executeRequest(server, context, ALARM_ARMED);
		// Only the exact body "true" counts as armed; "TRUE" or "true\n" read as disarmed.
		return result.equals("true");
	}

	public boolean changeState(boolean state) throws NetworkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent as "true" or "false". The method returns true only when the body is exactly "OK".
		params.put("armed", "" + state);

		final String SET_ALARM = "setAlarmArmed.cgi";
		String result = NetworkUtils.executeRequest(server, context, SET_ALARM, params);

		return result.equals("OK");
	}
}
