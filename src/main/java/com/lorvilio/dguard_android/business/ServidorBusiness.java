/*
 * Tracks the currently chosen server and its per-server display settings stored in Realm. A static
 * server id, set through setCurrentInstance, is shared by every instance. getCurrentInstance looks
 * up that server's Servidor, and getProperties, saveAmountOfCameras and saveSelectedCameras read
 * or write the ServidorProperties row with the same id. getProperties creates that row on first
 * use, so it must run before either save method. getHeaders supplies the User-Agent and, when a
 * session exists, its cookie.
 */
package com.lorvilio.dguard_android.business;

import android.content.Context;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.network.SessionManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.Map;

public class ServidorBusiness{




    public static final String USER_AGENT_HEADER_NAME = "User-Agent";

    public static final String USER_AGENT_HEADER_VALUE = "DGuard-Lorvilio-ANDROID";

    private Servidor servidor;

    /**
     * Static, so every ServidorBusiness sees the last id passed to setCurrentInstance, not a value
     * fixed when it was built.
     */
    private static String id_server;

    public Servidor getServidor() {
        return servidor;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private Context applicationContext;

    public ServidorBusiness(Context applicationContext) {
        this.applicationContext = applicationContext;
    }


    /**
     * Builds a fresh instance on each call. refresh brings the Realm up to the latest committed
     * data before the lookup of the Servidor whose id matches id_server.
     */
    public static ServidorBusiness getCurrentInstance(Context context){
        ServidorBusiness servidorBusiness = new ServidorBusiness(context);
        Realm realm = Realm.getInstance(servidorBusiness.getApplicationContext());
        realm.refresh();
        servidorBusiness.servidor = realm.where(Servidor.class).equalTo("id", id_server).findFirst();

        return servidorBusiness;
    }

    public static void setCurrentInstance(String id_serverTMP) {

        id_server = id_serverTMP;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> map = new HashMap<>();
        map.put(USER_AGENT_HEADER_NAME,USER_AGENT_HEADER_VALUE);
        // The Cookie header is added only when SessionManager holds a session, so requests made
        // without one carry just the User-Agent.
        if(!SessionManager.isEmpty()){
            map.put("Cookie", SessionManager.getInstance().getSession());
        }
        return map;
    }

    public ServidorProperties getProperties(){
        Realm realm=null;
        try{
            realm = Realm.getInstance(applicationContext);
            ServidorProperties serverBD = realm.where(ServidorProperties.class).equalTo("serverId", id_server).findFirst();

            // The first call for a server creates default properties inside a transaction: eight
            // cameras and an empty selection.
            if(serverBD==null) {
                realm.beginTransaction();
                ServidorProperties properties = realm.createObject(ServidorProperties.class);
                properties.setAmountOfCameras(8);
                properties.setServerId(id_server);
                properties.setSelectedCameras(new RealmList<Camera>());
                realm.commitTransaction();
                return properties;
            }
            return serverBD;
        }finally {
            if(realm!=null)
                realm.close();
        }
    }

    public void saveAmountOfCameras(int amountOfCameras){
        Realm realm = Realm.getInstance(applicationContext);

        // Expects the row to exist already, since getProperties creates it; if none exists,
        // serverBD is null and the setter throws.
        ServidorProperties serverBD = realm.where(ServidorProperties.class).equalTo("serverId", id_server).findFirst();
        realm.beginTransaction();
        serverBD.setAmountOfCameras(amountOfCameras);

        realm.commitTransaction();
        realm.close();
    }

    public void saveSelectedCameras(RealmList<Camera> onlyThisCameras) {
        Realm realm  = Realm.getInstance(applicationContext);

        ServidorProperties serverBD = realm.where(ServidorProperties.class).equalTo("serverId", id_server).findFirst();
        realm.beginTransaction();

        // Clearing first makes the save replace the selection instead of appending to it.
        serverBD.getSelectedCameras().clear();

        for(Camera c : onlyThisCameras){
            // Each camera is copied into a new Realm Camera holding only id and name, rather than
            // adding the passed object; a camera listed twice is stored twice.
            Camera camTMP = realm.createObject(Camera.class);
            camTMP.setId(c.getId());
            camTMP.setName(c.getName());
            serverBD.getSelectedCameras().add(camTMP);
        }

        realm.commitTransaction();
        realm.close();
    }

}
