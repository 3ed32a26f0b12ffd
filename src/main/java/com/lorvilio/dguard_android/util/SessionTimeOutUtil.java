package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.content.Intent;

import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.Date;

/**
 * Guarda de forma estática o tempo que falta da sessão do usuário e a data da última
 * atualização desse valor, além do servidor atual.
 */
public class SessionTimeOutUtil {
    /**
     * A value of -1 with a null date means no time left has been reported since init.
     */
    private static Integer TIMELEFT = -1;
    private static Date LAST_DATE_UPDATE = null;
    private static Activity context;

    public static String TIMEOUT = "TIMEOUT";
    public static String SHOW_POPUP = "SHOW_POPUP";
    public static Servidor server = null;

    /**
     * setTimeout dereferences context, so init must run first.
     */
    public static void init(Activity app) {
        context = app;
        TIMELEFT = -1;
        LAST_DATE_UPDATE = null;
    }

    public static void updateTimeLeft(Integer update) {
        TIMELEFT = update;
        LAST_DATE_UPDATE = new Date();
    }

    public static Integer getTimeLeft() {
        return TIMELEFT;
    }

    public static Date getLastDateUpdate() {
        return LAST_DATE_UPDATE;
    }

    /**
     * Abre a lista de servidores com a informação para que ela exiba o popup do aviso de timeout.
     */
    public static synchronized void setTimeout(Integer time) {
        // Skips the launch when the stored activity is finishing. CLEAR_TOP brings an existing
        // server list in the task to the front and drops the activities above it. The extras ask
        // it to show the timeout popup.
        if (!context.isFinishing()) {
            Intent i = new Intent(context, ServerListActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(SessionTimeOutUtil.SHOW_POPUP, true);
            i.putExtra(SessionTimeOutUtil.TIMEOUT, time);
            context.startActivity(i);
        }
    }

    public static Servidor getServer() {
        return server;
    }

    public static void setServer(Servidor servidor) {
        server = servidor;
    }
}
