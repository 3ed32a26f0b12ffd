/*
 * Stores the settings of one server in Realm, matched to that server by serverId.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Per-server settings: cameras per page and the selected cameras. Managed instances are
 * io.realm.ServidorPropertiesRealmProxy.
 */
public class ServidorProperties extends RealmObject {

    private String serverId;
    private int amountOfCameras;
    /**
     * On a managed instance the list lives in the Realm and its Camera entries are managed too; on
     * a new plain instance it is null until setSelectedCameras.
     */
    private RealmList<Camera> selectedCameras;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getAmountOfCameras() {
        return amountOfCameras;
    }

    public void setAmountOfCameras(int amountOfCameras) {
        this.amountOfCameras = amountOfCameras;
    }

    public RealmList<Camera> getSelectedCameras() {
        return selectedCameras;
    }

    public void setSelectedCameras(RealmList<Camera> selectedCameras) {
        this.selectedCameras = selectedCameras;
    }
}
