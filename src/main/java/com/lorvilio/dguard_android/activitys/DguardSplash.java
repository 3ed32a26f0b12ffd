/*
 * Shows a splash image fetched from the current server, then opens DGuardMainActivity. The image
 * URL is built from the server's address and port plus the path in the url_img extra, and the
 * image is loaded with the server's headers. A successful load reveals the image and waits
 * SPLASH_TIME_OUT before moving on; a failed load moves on at once. Either way, the main activity
 * receives the server id and the app-wide alarm flag.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvilio.dguard_android.DGuardApplication;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;

/**
 * Welcome activity view
 *
 *
 */

public class DguardSplash extends Activity {
    /**
     * Five seconds in milliseconds, counted from a successful image load rather than from launch.
     */
    private static int SPLASH_TIME_OUT = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_splash_dguard);

        // This one instance supplies the URL, the request headers and, later, the server id for
        // the main activity.
        final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(this);
        final ImageView view = (ImageView) findViewById(R.id.image_dguard_splash);

        String imgURL = getIntent().getStringExtra("url_img");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Uri.Builder builder = buildURL(imgURL, servidorBusiness);

        // Both outcomes lead to the main activity: after SPLASH_TIME_OUT on success, unless the
        // splash was left by then, and at once on error.
        PabloPicasso
                .with(this, servidorBusiness.getHeaders())
                .load(builder.build())
                .noPlaceholder()
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The image is made visible only after a successful load; on error it
                        // stays as the layout defines it.
                        view.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFinishing())
                                    gotoDguardMainActivity(servidorBusiness);
                            }
                        }, SPLASH_TIME_OUT);
                    }

                    @Override
                    public void onError() {
                        gotoDguardMainActivity(servidorBusiness);
                    }
                });
    }

    @NonNull
    private Uri.Builder buildURL(String imgURL, ServidorBusiness servidorBusiness) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("http")
                .encodedAuthority(String.format("%s:%s", servidorBusiness.getServidor().getEnderecoIp(), servidorBusiness.getServidor().getPorta()));

        builder.appendPath(imgURL);
        return builder;
    }

    private void gotoDguardMainActivity(ServidorBusiness servidorBusiness) {

        Intent i = new Intent(this, DGuardMainActivity.class);
        i.putExtra("id_server", servidorBusiness.getProperties().getServerId());
        i.putExtra("alarme", DGuardApplication.isAlarmeMode());
        // Close all views before launching the main activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // finish removes the splash, so backing out of the main activity does not return here.
        finish();
    }
}
