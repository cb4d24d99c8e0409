// Stand-in for the Facebook SDK 3.x com.facebook.widget.FacebookDialog: there is no Facebook app
// here, so the share dialog can never be presented; present() says so (log and toast).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * canPresentShareDialog here is false for any features, whereas the SDK answers true when an
 * installed Facebook app supports them.
 */
public class FacebookDialog {
    private final Activity activity;
    private final String link;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        PendingCall() {
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, link);
        }
    }

    private FacebookDialog(Activity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        Log.w("FacebookDialog", "cannot present the share dialog for " + link + ": no Facebook app here");
        Toast.makeText(activity, "Facebook sharing is not available", Toast.LENGTH_SHORT).show();
        return new PendingCall();
    }
}
