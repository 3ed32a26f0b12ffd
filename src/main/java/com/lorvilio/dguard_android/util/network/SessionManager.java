/*
 * Holds the HTTP session cookie in one lazily created instance and records when it was last set,
 * so callers can ask whether a session is present and whether it is recent. isEmpty treats a
 * missing instance, a null session and an empty string alike. reloadSessionToken uses that test to
 * start a background camera listing only when no session is held. It then clears PabloPicasso's
 * reloading flag, which ties this class to the image loader's 401 handling.
 */
package com.lorvilio.dguard_android.util.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import java.util.Date;

public class SessionManager {

    private static SessionManager instance = null;

    private String session;

    private Date updateSessionDate;

    /**
     * Creation goes through reset, so the first call and any later reset both leave an instance
     * with a null session and no timestamp.
     */
    public static synchronized SessionManager getInstance(){
        if(instance == null){
            reset();
        }
        return instance;
    }

    public static void reset(){
        instance = new SessionManager();
    }

    public static void reloadSessionToken(final Activity context) {
        try{
            if(SessionManager.isEmpty()) {
                // AsyncTask.execute runs the runnable on AsyncTask's serial background executor,
                // so the network listing never blocks the calling activity's thread.
                AsyncTask.execute(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            CameraBusiness cs = new CameraBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(), context);
                            cs.listAll();
                            // stopReloading is reached only when listAll returns without throwing.
                            PabloPicasso.stopReloading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception e){
            // This outer handler covers failures before the task is queued, such as in isEmpty or
            // execute, and clears the reloading flag so a later 401 can try again.
            e.printStackTrace();
            PabloPicasso.stopReloading();
        }
    }

    public static boolean isEmpty(){
        return (instance == null ||
                instance != null && instance.getSession() == null ||
                instance != null && instance.getSession() != null &&
                        instance.getSession().equals(""));

    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        // The timestamp is refreshed on every call, even when the new value is null, and
        // isFreshSession measures from it.
        updateSessionDate = new Date();
        this.session = session;
    }

    public boolean isFreshSession(){
        boolean retorno = false;
        if(this.updateSessionDate!=null) {
            Date now = new Date();
            // Integer division truncates to whole seconds: 9,999 ms gives 9 and counts as fresh,
            // while 10,000 ms gives 10 and does not. A session that was never set is never fresh.
            long diff =  (now.getTime() - this.updateSessionDate.getTime())/1000;

            if (diff < 10) // 10 seconds
                retorno = true;
        }
        return retorno;
    }

}
