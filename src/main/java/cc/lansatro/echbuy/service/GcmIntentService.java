package cc.lansatro.echbuy.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.LauncherActivity;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.GCMHandler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Handles incoming GCM messages and keeps the GCM registration ID.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private static NotificationCompat.Builder builder;
    private static SharedPreferences preferences;
    private final static EchBuyService echBuyService = EchBuyService.getInstance();

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";



    private static String regid;
    private static GoogleCloudMessaging gcm;
    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Must run before any registration lookup or store, because the preferences used by both are
     * only set here.
     */
    public static void init(Context context) {
        builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_echbuy)
                .setContentTitle(context.getResources().getString(R.string.app_name));
        preferences =context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            // An empty result means there is no stored ID or the app version changed, so
            // registration runs again.
            regid = getRegistrationId(context);
            if (regid.isEmpty()) {
                registerInBackground(context);//register GCM
            }
            // If registration failed, regid is still the empty string from the lookup, and that is
            // what gets passed on.
            echBuyService.setPushNotificationId(regid);
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // This local instance shadows the static field.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Messages with no extras are dropped whatever their type.
        if (!extras.isEmpty()) {
            /*
             * Filter messages based on message type; message types that are
             * not recognized are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString(), null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString(), null);

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                sendNotification("Received: " + extras.toString(), extras.getString(GCMHandler.URI));
            }
        }
    }

    // Shows the message; opening it starts LauncherActivity with the message's link (if any) as
    // data. Built here, since the service may run in a fresh process where init never ran.
    private void sendNotification(String msg, String link) {
        Log.d("GcmIntentService", "Received: " + msg);
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link), this, LauncherActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_echbuy).setContentTitle(getString(R.string.app_name))
                        .setContentText(msg).setContentIntent(contentIntent).setAutoCancel(true).build());
    }

    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS disables GCM, and the user is not prompted to fix it.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    private static void registerInBackground(Context context) {
        String msg = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            // Blocks until GCM answers or throws IOException. On failure nothing is stored, so the
            // next init tries again.
            regid = gcm.register(SENDER_ID);
            msg = "id : " + regid;

            // Persist the regID - no need to register again.
            storeRegistrationId(context, regid);

        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }

        // 顯示訊息到Log上
        Log.d("registerInBackground", " msg: " + msg);
    }

    /**
     * 儲存 registraion ID 並且根據 app version
     * （因為如果 app 有更新，需要清除所有 registration ID）
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences();

    // The version code is stored with the ID so getRegistrationId can discard it after an app
    // update.
    int appVersion = getInfo(context).versionCode;
    Log.i(TAG, "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PROPERTY_REG_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    // commit writes synchronously before returning.
    editor.commit();
    }

    /**
     * 取出 Registration ID, 如果沒有 ID 則回傳空字串
     *
     * @param context
     *            app content
     * @return Registration ID，如果沒有則空字串 or app 有更新 也會回傳空字串
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        Log.d(TAG, "registrationId : " + registrationId);

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        PackageInfo packageInfo = getInfo(context);
        int currentVersion = packageInfo.versionCode;
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getGCMPreferences() {
        return preferences;
    }

    private static PackageInfo getInfo(Context context) {
        final PackageManager m = context.getPackageManager();

        try {
            return m.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so this lookup is treated as unable to fail.
            throw new AssertionError();
        }

    }
}
