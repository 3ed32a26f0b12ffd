package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;

/**
 * Starts the connection to a stored server through the activity that shows the servers.
 */
public class ServerConnect {

    public interface OnConnectServerInterface {
        void connectServer(String id_server, Activity context);
    }

    private static ServerConnect instance;

    public static ServerConnect getInstance() {
        if (instance == null) {
            instance = new ServerConnect();
        }
        return instance;
    }

    /**
     * The activity must implement OnConnectServerInterface; it logs in and opens the server.
     */
    public void startConnectServer(String idServer, Activity activity) {
        ((OnConnectServerInterface) activity).connectServer(idServer, activity);
    }
}
