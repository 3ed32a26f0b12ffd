/*
 * Gets the days on which a camera has recorded images, and builds request URLs for fetching one
 * recorded image or the next one. Only getDaysWithImages contacts the server, and it lets
 * NetworkException reach its caller. The URL methods only assemble the camera and quality
 * parameters, plus date and time for a single image. They hand these to NetworkUtils.getUrl
 * together with the server-prefixed CGI name.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PesquisaBusiness {

    private Servidor server;
    private Activity mContext;

    public PesquisaBusiness(Servidor server, Activity mContext) {
        this.server = server;
        this.mContext = mContext;
    }

    public List<String> getDaysWithImages(Camera camera) throws NetworkException {
        List<String> retorno = new ArrayList<String>();

        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());

        String DIAS_COM_IMAGENS="player/getdiascomimagens.cgi";
        String days = NetworkUtils.executeRequest(server, mContext, DIAS_COM_IMAGENS, param);

        // Each ampersand-separated piece of the reply is one day entry, copied into a mutable list
        // for the caller.
        for (String s : NetworkUtils.ampersandSplitter.split(days)) {
            retorno.add(s);
        }
        return retorno;
    }

    public String getUrlForImageDownload(Camera camera, String date, String resolution, String time) {
        String GET_IMAGEM="player/getimagem.cgi";
        return getURL(camera, date, resolution, time, GET_IMAGEM);
    }

    /**
     * The argument order differs from getUrlForImageDownload: here resolution comes before date.
     */
    public String getUrlForProximaImageDownload(Camera camera, String resolution, String date, String time){
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("qualidade", resolution.replace("%", ""));
        String GET_PROXIMA="player/getproxima.cgi";
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, GET_PROXIMA), param);
    }

    /**
     * Normalises values for the query: "75%" becomes 75, slashes in the date become dashes, and
     * "10:30:15" becomes 10-30-15.
     */
    private String getURL(Camera camera, String date, String resolution, String time, String cgiName) {
        HashMap<String, String> param = new HashMap<>();
        param.put("camera", camera.getId());
        param.put("qualidade", resolution.replace("%", ""));
        param.put("data", date.replace("/", "-"));
        param.put("hora", time.replace(":", "-"));
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, cgiName), param);
    }
}
