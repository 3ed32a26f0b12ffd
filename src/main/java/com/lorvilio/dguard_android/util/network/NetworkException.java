package com.lorvilio.dguard_android.util.network;

/**
 * A failed server call; the message is ready to be shown to the user.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
