// Stand-in for the Facebook SDK 3.x com.facebook.SessionState: the states a stand-in Session
// goes through (see Session).
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
