/*
 * Shares a link on Facebook. If the native share dialog can be shown, it is used, and the caller's
 * UiLifecycleHelper tracks the pending call. Otherwise a web feed dialog is shown, and a session
 * is opened first when none is already open. When the feed dialog finishes, the session is closed
 * unless the user is signed in to the app with Facebook.
 */
package cc.lansatro.echbuy.service;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cc.lansatro.echbuy.service.factories.signs.FacebookSign;
import cc.lansatro.echbuy.service.factories.signs.SignService;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class SocialNetWorkShareUtils {

    /**
     * The fragment is used only to open an existing session that is neither opened nor closed. The
     * activity hosts every dialog.
     */
    public static void facebookShare(final String url, final UiLifecycleHelper uiHelper, final Fragment fragment, final Activity activity){
        if(FacebookDialog.canPresentShareDialog(activity,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
            Log.d("SHARE","have facebook");
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                    .setLink(url)
                    .build();
            // The pending call is handed to the helper so it can deliver the dialog's result when
            // control returns to the activity.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Log.d("SHARE","doesnot have facebook");
            final Session session = Session.getActiveSession();

            if(session != null && session.isOpened()){
                publishFeedDialog(url, session, activity);

            } else {
                // This callback runs on each session state change. Only an opened state leads on,
                // and the feed dialog is shown after the /me request completes, whatever that
                // request's response.
                Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
                    @Override
                    public void call(final Session session, SessionState sessionState, Exception e) {
                        if (sessionState.isOpened()){
                            Request.newMeRequest(session, new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    publishFeedDialog(url, session, activity);
                                }
                            }).executeAsync();
                        }
                    }
                };

                // At this point a non-null session is never opened. A missing or closed session is
                // replaced by a new active session that may show the login UI. A session in any
                // other state is opened for read with the two permissions.
                if (session == null || session.isOpened() || session.isClosed()) {
                    Log.d("SHARE","doesnot have facebook 2");
                    Session.openActiveSession(activity, true, mFacebookCallback);
                } else {
                    Log.d("SHARE","doesnot have facebook 1");
                    session.openForRead(new Session.OpenRequest(fragment)
                            .setPermissions(Arrays.asList("public_profile", "user_status"))
                            .setCallback(mFacebookCallback));
                }

            }
        }

    }

    private static void publishFeedDialog(String url, final Session session, final Activity activity) {


        Bundle params = new Bundle();

        params.putString("link", url);

        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity,
                session,
                params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // This runs whether the share succeeded, was cancelled or failed. The
                        // session stays open only when Facebook is the signed-in method, because
                        // FacebookSign.isLogined reads that same active session.
                        if (!SignService.getInstance().isLogin(FacebookSign.EXTENSION_ID)){
                        session.close();
                        }
                    }

                })
                .build();
        feedDialog.show();
    }
}
