// Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog (a Dialog in the SDK): there is
// no Facebook site here, so show() says the feed dialog cannot be presented (log and toast) and
// reports that to the listener as a FacebookException.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    private final Context context;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }

    private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        this.context = context;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        Log.w("WebDialog", "cannot present the feed dialog for " + parameters + ": no Facebook here");
        Toast.makeText(context, "Facebook sharing is not available", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onComplete(null, new FacebookException("The feed dialog cannot be presented here"));
        }
    }
}
