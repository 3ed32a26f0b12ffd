/*
 * Talks to the server's custom-event endpoints. listAll parses a JSON array of name and guid
 * objects into Actions, and invokeAction fires one event by guid and reports the outcome in a
 * MaterialDialog. Both build a one-off OkHttpClient with body-level logging. invokeAction shows a
 * progress dialog before the call, and openDialog, reached from every callback path, dismisses it
 * on the UI thread before showing the result.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.view.View;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Actions;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the server's custom events on the caller's thread and triggers them through asynchronous
 * OkHttp calls.
 */
public class ActionsBusiness {

    /**
     * Used to build every request URL; set once in the constructor.
     */
    private Servidor server;

    public ActionsBusiness(Servidor server) {
        this.server = server;
    }


    /**
     * Runs the request on the caller's thread, which must not be the UI thread, and returns the
     * parsed list. A failed request throws NetworkException with its cause's message.
     */
    public ArrayList<Actions> listAll() throws NetworkException
    {
        HashMap<String, String> param = new HashMap<>();
        String url = NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, "customevents/getcustomevents.cgi"), param);

        final ArrayList<Actions> actions = new ArrayList<>();


        // Level.BODY logs full request and response bodies, including the returned event list.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(loggingInterceptor);



        Request request = new Request.Builder()
                .url(url)
                .build();

        String res;
        try {
            Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status, so an error page also reaches the JSON
            // parser below.
            res = response.body().string();
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }

        // A parse error is only printed. Entries added before it stay in the list, so a malformed
        // body yields an empty or partial result instead of an exception.
        try {
            final JSONArray jsonArray = new JSONArray(res);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Actions action = new Actions();

                // optString yields an empty string when a key is missing, so an entry without name
                // or guid is still added.
                action.setName(jsonObject.optString("name"));
                action.setGuid(jsonObject.optString("guid"));

                actions.add(action);
            }
        } catch (final Exception e) {
            e.printStackTrace();

        }



        return actions;

    }


    public void invokeAction(String guid, final Activity activity)
    {
        MiscUtil.showProgressDialog(activity.getString(R.string.lbl_action_load), activity);

        HashMap<String, String> param = new HashMap<>();
        // Drops the first and last character, so "{abc}" is sent as "abc". A guid shorter than two
        // characters makes substring throw.
        param.put("guid", guid.substring(1, guid.length() - 1));
        String url = NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, "customevents/triggercustomevent.cgi"), param);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(loggingInterceptor);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once. OkHttp runs the callbacks on its own worker thread, which is
        // why each one goes through openDialog to reach the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                openDialog(activity, R.string.lbl_error, R.string.error_server_connection_unavailable);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();


                // The body must match exactly. Only "OK" counts as success, and "reNoActionsFound"
                // gets its own message. Anything else, including "OK" with a trailing newline, is
                // reported as a connection error.
                switch (res) {
                    case "OK":
                        openDialog(activity, R.string.msg_actions_running_title, R.string.msg_actions_running_description);
                        break;
                    case "reNoActionsFound":
                        openDialog(activity, R.string.lbl_error, R.string.error_actions_running_notfound);
                        break;
                    default:
                        openDialog(activity, R.string.lbl_error, R.string.error_server_connection_unavailable);
                        break;
                }
            }
        });
    }

    private void openDialog(final Activity activity, final int title, final int description) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiscUtil.dismissProgressDialog();
                // Stored in the shared MiscUtil field so the close button's listener can dismiss
                // the same dialog.
                MiscUtil.mMaterialDialog = new MaterialDialog(activity)
                        .setTitle(activity.getString(title))
                        .setMessage(activity.getString(description))
                        .setNegativeButton(activity.getString(R.string.lbl_action_close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MiscUtil.mMaterialDialog.dismiss();
                            }
                        });

                MiscUtil.mMaterialDialog.show();
            }
        });
    }
}
