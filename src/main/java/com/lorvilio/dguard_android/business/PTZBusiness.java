/*
 * Sends pan, tilt, zoom, preset and stop commands for one camera to the server, and reads back
 * which PTZ functions and presets that camera has. Each method builds a parameter map that starts
 * with the camera id, then passes it with the stored server and activity to NetworkUtils. Each
 * method catches NetworkException itself, so no call reports a failure to its caller. The three
 * command methods share one CGI name, and the two list methods each use their own.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PTZBusiness {

    public final static String PAN = "pan";
    public final static String TILT = "tilt";
    public final static String ZOOM = "zoom";
    public final static String PRESET = "preset";
    private static String CONTROLE_PTZ = "controleptz.cgi";

    /**
     * Each constant pairs a request parameter name (PAN, TILT or ZOOM) with the value sent for it,
     * so move needs no switch over the actions.
     */
    public enum PTZAction {
        LEFT(PAN, "esquerda"), RIGHT(PAN, "direita"), UP(TILT, "acima"), DOWN(TILT, "abaixo"), ZOOM_IN(ZOOM, "mais"), ZOOM_OUT(ZOOM, "menos");

        String key;

        String value;

        PTZAction(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private Servidor server;
    private Activity context;

    public PTZBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    /**
     * Sends one movement step by adding the action's key and value as a single parameter beside
     * the camera id; for example, ZOOM_IN adds zoom=mais.
     */
    public void move(PTZAction action, Camera camera) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put(action.key, action.value);
        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, param);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    public void move(Preset preset, Camera camera) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("preset", preset.getId());
        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, param);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    public Iterable<String> listPtz(Camera camera) {
        // request starts empty, so when the request fails the split below still runs on a string
        // rather than on null.
        String request = "";
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("camera", camera.getId());
            String GET_PTZ = "getptzfunctions.cgi";
            request = NetworkUtils.executeRequest(server, context, GET_PTZ, param);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        // Splits the reply on any whitespace, so functions separated by spaces, tabs or newlines
        // come out as separate entries; Guava's Splitter returns a lazy Iterable that splits only
        // when iterated.
        Splitter whiteSpaceSplitter = Splitter.on(CharMatcher.WHITESPACE);
        return whiteSpaceSplitter.split(request);
    }

    public List<Preset> listPresets(Camera camera) {

        HashMap<String, String> retorno = new HashMap<>();
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("camera", camera.getId());
            String GET_PRESET = "getpresetsnames.cgi";
            retorno = NetworkUtils.executeRequestMap(server, context, GET_PRESET, param);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        List<Preset> presets = new ArrayList<>();

        // Reply keys become preset ids and reply values become names; HashMap iteration has no
        // fixed order, which is why the list is sorted below.
        for (String key : retorno.keySet()) {
            presets.add(new Preset(key, retorno.get(key)));
        }

        Collections.sort(presets, new Comparator<Preset>() {
            @Override
            public int compare(Preset lhs, Preset rhs) {
                // Ids are compared as integers, not strings, so "2" sorts before "10", where
                // string order would put "10" first. Every id must parse as an integer, or new
                // Integer throws NumberFormatException.
                return new Integer(lhs.getId()).compareTo(new Integer(rhs.getId()));
            }
        });
        return presets;
    }

    /**
     * Stop uses the same CGI as move and differs only by sending parar=sim in place of a
     * direction.
     */
    public void stop(Camera camera) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("parar", "sim");
        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, param);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }
}
