// Stand-in for the Facebook SDK 3.x com.facebook.Session: no Facebook here. Opening a session
// makes the local access token "FB-" + a stand-in user id (setStandInUserId, default "fbuser"),
// keeps it in preferences as the token cache, and reports each state change to the session's
// status callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final String TOKEN = "access_token";
    private static String standInUserId = "fbuser";
    private static Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Fragment fragment) {
        }

        /** No Facebook grants permissions here: they are not kept. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Facebook user id the next opened session stands for. */
    public static void setStandInUserId(String userId) {
        standInUserId = userId;
    }

    static String getStandInUserId() {
        return standInUserId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The active session opened with the cached token, or null when no token is cached. */
    public static Session openActiveSessionFromCache(Context context) {
        String token = preferences(context).getString(TOKEN, null);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.OPENED;
        setActiveSession(session);
        return session;
    }

    /** Without the login UI a session opens only from a cached token (else null). */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI && preferences(activity).getString(TOKEN, null) == null) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    private void open(StatusCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        accessToken = "FB-" + standInUserId;
        preferences(context).edit().putString(TOKEN, accessToken).commit();
        setState(SessionState.OPENED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void close() {
        if (state != SessionState.CLOSED) {
            setState(SessionState.CLOSED);
        }
    }

    public void closeAndClearTokenInformation() {
        preferences(context).edit().remove(TOKEN).commit();
        close();
    }

    /** No login activity is started here, so no result belongs to a session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState newState) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                new Handler(Looper.getMainLooper()).post(call);
            }
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
    }
}
