package com.lorvilio.dguard_android.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A camera of the server. Managed instances are io.realm.CameraRealmProxy; plain ones travel in
 * intents and fragment arguments, hence Serializable.
 */
public class Camera extends RealmObject implements Serializable {

    private String id;
    private String name;
    private String quality;
    private String resolution;

    public Camera() {
    }

    public Camera(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A plain copy of the camera, detached from Realm, so it can be used on any thread.
     */
    public static Camera getNormalInstance(Camera camera) {
        Camera normal = new Camera(camera.getId(), camera.getName());
        normal.setQuality(camera.getQuality());
        normal.setResolution(camera.getResolution());
        return normal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
