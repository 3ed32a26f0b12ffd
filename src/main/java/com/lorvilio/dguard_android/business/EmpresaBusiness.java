/*
 * Fetches the server's company information and maps its JSON body onto an Empresa with Gson.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.gson.Gson;
import com.lorvilio.dguard_android.model.Empresa;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

public class EmpresaBusiness {
    private Servidor server;
    private Activity context;

    public EmpresaBusiness(Servidor server, Activity context)
    {
        this.server = server;
        this.context = context;
    }



    public Empresa getCompanyInfo() throws NetworkException {

        final String GET_COMAPNY_INFO = "getcompanyinfo.cgi";
        String map = NetworkUtils.executeRequest(server, context, GET_COMAPNY_INFO, null);
        Empresa empresa = null;

        // An empty reply or a body Gson cannot parse leaves empresa null. Callers must handle a
        // null result here rather than an exception.
        if( map != null && !map.isEmpty()) {

            try {
                empresa = new Gson().fromJson(map, Empresa.class);
            }catch (Exception e) {}
        }

        return empresa;
    }
}
