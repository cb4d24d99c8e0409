// Stand-in for the Facebook SDK 3.x com.facebook.FacebookException: the error the stand-in dialogs
// report when they cannot present.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
