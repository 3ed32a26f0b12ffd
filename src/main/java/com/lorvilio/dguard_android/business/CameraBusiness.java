/*
 * Fetches camera lists from the server, either all cameras or those of a named layout, by parsing
 * an ampersand-separated list of key=value pairs into Camera objects. It also copies Realm-held
 * cameras into new plain objects and builds the image URL for one camera.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraBusiness
{
    private Servidor server;
    private Activity context;

    public CameraBusiness(Servidor server, Activity context)
    {
        this.server = server;
        this.context = context;
    }

    public ArrayList<Camera> listAll() throws NetworkException
    {
        final String CAMERAS_DISPONIVEIS = "camerasnomes.cgi";
        return listAll(CAMERAS_DISPONIVEIS, null);
    }

    private ArrayList<Camera> listAll(final String url, Map<String, String> params) throws NetworkException
    {
        String map = NetworkUtils.executeRequest(server, context, url, params);
        ArrayList<Camera> cameras = new ArrayList<Camera>();

        // An empty or null response gives an empty list rather than an exception.
        if (!TextUtils.isEmpty(map))
        {
            List<String> tripa = NetworkUtils.ampersandSplitter.splitToList(map);

            if (tripa != null && !tripa.isEmpty())
            {
                for (String pair : tripa)
                {
                    List<String> splitted = NetworkUtils.equalSignSplitter.splitToList(pair);

                    // Pairs that do not split into exactly two parts are skipped, so
                    // "1=Gate&2&3=Yard" gives two cameras.
                    if (splitted.size() == 2)
                    {
                        cameras.add(new Camera(splitted.get(0), splitted.get(1)));
                    }
                }
            }
        }

        return cameras;
    }

    public ArrayList<Camera> listByLayoutName(String name) throws NetworkException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("layoutname", name);

        final String CAMERAS_DISPONIVEIS_LAYOUT = "getcameraslayout.cgi";
        return listAll(CAMERAS_DISPONIVEIS_LAYOUT, params);
    }


    /**
     * Copies only id and name into newly created Camera objects, so the returned list holds none
     * of the Realm list's instances.
     */
    public ArrayList<Camera> realmToList(RealmList<Camera> cameras)
    {
        ArrayList<Camera> cam = new ArrayList<>();

        Camera c;
        for (Camera ca : cameras)
        {
            c = new Camera();
            c.setId(ca.getId());
            c.setName(ca.getName());

            cam.add(c);
        }

        return cam;
    }


    public String getURL(Camera camera)
    {
        Map<String, String> params = new HashMap<>();
        params.put("camera", camera.getId());
        params.put("canrepeatimages", "false");
        // A nanoTime value makes every URL distinct, so each call fetches a fresh image instead of
        // a cached one.
        params.put("nocache", "" + System.nanoTime());

        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, "camera.cgi"), params);
    }
}
