/*
 * Provides one shared Picasso image loader whose HTTP client adds caller-supplied headers and the
 * session cookie to requests and records response metadata through LoggingInterceptor. A failed
 * download reported as "401 Access Denied" starts at most one session reload at a time. The
 * listener sets the reloading flag, resets SessionManager and asks it to fetch a new token through
 * the activity from the latest with call, and SessionManager clears the flag afterwards. kill
 * shuts the loader down and clears the shared state, so the next with call builds a new loader.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PabloPicasso {

    private static Picasso instance = null;

    /**
     * The map object is replaced when a loader is built and on kill, so readers should read the
     * field each time rather than keep a reference to it.
     */
    public static HashMap<String, DataResponse> responseData = new HashMap<String, DataResponse>();

    /**
     * This flag stops several 401 failures that arrive together from each starting a reload. The
     * listener sets it and SessionManager.reloadSessionToken clears it.
     */
    private static boolean isReloading = false;
    private static int port;

    /**
     * The activity of the latest call, through which the listener reloads the session.
     */
    private static Activity lastContext;

    /**
     * A client is built on every call, but it is used only when no instance exists yet. Later
     * calls return the existing instance, so the headers from the first call stay in effect.
     */
    public static Picasso with(final Activity context, final Map<String, String> headers) {
        lastContext = context;
        OkHttpClient picassoClient = new OkHttpClient();
        // Connections must open within 1 second and reads must complete within 2 seconds.
        picassoClient.setConnectTimeout(1, TimeUnit.SECONDS);
        picassoClient.setReadTimeout(2, TimeUnit.SECONDS);

        // Interceptors run in list order, so LoggingInterceptor wraps the header interceptor below
        // and sees the response after the headers were added.
        picassoClient.interceptors().add(new LoggingInterceptor());

        picassoClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                // With null headers the request goes out unchanged, without a Cookie even when a
                // session exists.
                if(headers!=null){

                    if(!SessionManager.isEmpty()) {
                        // The Cookie is written into the caller's map itself, so the map must be
                        // mutable and keeps the latest cookie between requests.
                        headers.put("Cookie", SessionManager.getInstance().getSession());
                    }

                    for(Map.Entry<String, String> entry : headers.entrySet()) {
                        // addHeader appends rather than replaces, so any header already on the
                        // original request with the same name stays alongside the new one.
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                return chain.proceed(requestBuilder.build());
            }
        });


        if (instance != null) {
            return instance;
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Metadata gathered for an earlier loader is dropped when a new loader is built.
            responseData = new HashMap<String, DataResponse>();
            instance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(picassoClient))
                    .loggingEnabled(true)
                    .executor(Executors.newFixedThreadPool(12))
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                            if (e instanceof Downloader.ResponseException) {
                                // Only a ResponseException whose message equals this exact text
                                // triggers the reload logic.
                                if(e.getMessage().equals("401 Access Denied")) {
                                    if(!isReloading()) {
                                        // A reload runs when the session is stale, meaning it was
                                        // set 10 or more seconds ago or never set, or when it is
                                        // recent but empty. For example, a non-empty cookie set 3
                                        // seconds ago skips the reload, while one set 15 seconds
                                        // ago leads to a reload.
                                        if(SessionManager.getInstance().isFreshSession() && SessionManager.isEmpty() ||
                                            !SessionManager.getInstance().isFreshSession()) {
                                            // The flag is set before the reset so that 401s
                                            // arriving during the reload are ignored.
                                            setReloading();
                                            SessionManager.reset();
                                            SessionManager.reloadSessionToken(lastContext);
                                        }

                                    }
                                }
                            }
                        }
                    })
                    .build();
            return instance;
        }
    }

    public static void setReloading(){
        isReloading = true;
    }

    public static void stopReloading(){
        isReloading = false;
    }

    public static boolean isReloading(){
        return isReloading;
    }

    public static void kill(Context context) {
        // When no loader exists, this does nothing and leaves responseData and lastContext as they
        // are.
        if (instance != null) {
            instance.shutdown();
            instance = null;
            lastContext = null;
            responseData = new HashMap<String, DataResponse>();
        }
    }

    private PabloPicasso() {
        throw new AssertionError("No instances.");
    }

}
