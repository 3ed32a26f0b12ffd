/*
 * Inspects each response on the image client after the request has gone through. It stores the
 * Set-Cookie header as the session when none is held and passes SessionTimeLeft and Retry-After
 * values to SessionTimeOutUtil. It also records the content type, Last-Modified and, for plain
 * text, the body in PabloPicasso.responseData under a URL key. The key always includes a port
 * number.
 */
package com.lorvilio.dguard_android.util.ui;

import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The request must proceed first, because every later step reads headers from the
        // response.
        Response response = chain.proceed(request);

        /* BEGIN - get session token */
        if(SessionManager.isEmpty()){
            // The header is stored only while no session is held, so a held session is never
            // replaced here. A response without Set-Cookie stores null, which keeps the session
            // empty.
            SessionManager.getInstance().setSession(response.header("Set-Cookie"));
        }
        /* END - get session token */

        /* BEGIN - get time left for session*/
        if(response.header("SessionTimeLeft")!=null){
            // Integer.parseInt throws NumberFormatException on a value that is not a number, and
            // that exception leaves intercept.
            SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));
        }
        /* END - get time left for session*/

        /* BEGIN - get timeout for servidor*/
        if(response.code() == 503){
            // On a 503 the Retry-After header is parsed the same way, and a missing header also
            // makes parseInt throw.
            SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));
        }
        /* END - get timeout for servidor*/

        DataResponse dataResponse = new DataResponse();

        // OkHttp matches header names without regard to case, so the lowercased name still finds
        // the header.
        dataResponse.setContentType(response.header("Content-Type".toLowerCase()));

        dataResponse.setLastModified(response.header("Last-Modified".toLowerCase()));

        if(dataResponse.isText()){
            // string() consumes the body stream, so only plain-text responses, which are not
            // images, are read here.
            dataResponse.setBodyString(response.body().string());
        }

        String url = response.request().url().toString();
        if(response.request().url().getPort() == -1 ){
           url = response.request().url().getProtocol() + "://"
                                 + response.request().url().getHost()+":"+
                                 response.request().url().getDefaultPort() +
                                 response.request().url().getPath() +
                                 "?"+response.request().url().getQuery();
        }

        // A later response for the same key replaces the earlier entry.
        PabloPicasso.responseData.put(url, dataResponse);

        // Return the response
        return response;
    }
}
