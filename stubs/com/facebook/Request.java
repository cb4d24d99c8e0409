// Stand-in for the Facebook SDK 3.x com.facebook.Request: a /me request answers, on the main
// thread, with the stand-in user the session was opened for.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public void executeAsync() {
        final String id = Session.getStandInUserId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphUser() {
                    @Override
                    public String getId() {
                        return id;
                    }
                }, new Response());
            }
        });
    }
}
