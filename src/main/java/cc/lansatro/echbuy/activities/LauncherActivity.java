/*
 * Runs the splash screen at launch: it shows the server URL and an icon, then decides how to start
 * the app. Debuggable builds go straight to background initialization. Other builds start
 * UpdateChecker, whose callbacks either show a download dialog when a newer version is found or
 * fall through to the same initialization. Initialization prepares push and the service off the
 * main thread. It then opens GcmLauncherActivity with the launch URI if there is one, or MainPane
 * otherwise, and finishes this activity.
 */
package cc.lansatro.echbuy.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.GcmIntentService;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;

public class LauncherActivity extends Activity implements UpdateCheckerResult {
    private final String TAG = "Launcher";
    private EchBuyService service;

    public LauncherActivity() {
        super();
        // Singleton taken at construction; its init() runs later on a background thread.
        service = EchBuyService.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        TextView companyUrl = (TextView) findViewById(R.id.company_url);
        companyUrl.setText(EchBuyService.SERVER_URL);

        // The icon side is two thirds of the screen width, multiplied before dividing so integer
        // math keeps precision: a 1080 px wide screen gives 2160 / 3 = 720 px.
        int ImageSize = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setLayoutParams(new LinearLayout.LayoutParams(ImageSize, ImageSize));

        // The application context is set before init() so the service has it when initialization
        // starts.
        EchBuyService.setContext(getApplicationContext());
        init();
    }

    private void init() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (debuggable) {
            InitInBackground();
        } else {
            // The activity is both the context and the result listener, so one of the callbacks
            // below receives the outcome.
            new UpdateChecker(this, this);
            UpdateChecker.setSuccessfulChecksRequired(2);
            UpdateChecker.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exits the process after the default back handling; the download button in guide also
        // ends up here.
        System.exit(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Initializes the service in background, then opens the push target
     * screen if a URI was given, or the main pane otherwise.
     */
    private void InitInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The push registration id must be set before init() registers the device.
                GcmIntentService.init(getApplicationContext());
                service.init();
                try {
                    // Keeps the splash visible for at least two seconds after initialization; an
                    // interrupt just ends the wait early.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so starting the next activity here is
                // allowed; the launch intent's URI is forwarded unchanged.
                Uri uri = getIntent().getData();
                Intent intent;
                if (uri != null) {
                    intent = new Intent(LauncherActivity.this, GcmLauncherActivity.class);
                    intent.setData(uri);
                } else {
                    intent = new Intent(LauncherActivity.this, MainPane.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        }.execute();
    }

    @Override
    public void foundUpdateAndShowIt(final String versionDownloadable) {
        show("Update available\nVersion downloadable: " + versionDownloadable + "\nVersion installed: " + getVersionInstalled());

        // When an update is found, initialization is not started; the app only goes on through the
        // dialog.
        guide();
    }

    @Override
    public void foundUpdateAndDontShowIt(final String versionDownloadable) {
        show("Already Shown\nVersion downloadable: " + versionDownloadable + "\nVersion installed: " + getVersionInstalled());
        guide();
    }

    @Override
    public void returnUpToDate(final String versionDownloadable) {
        show("Updated\nVersion downloadable: " + versionDownloadable + "\nVersion installed: " + getVersionInstalled());
        InitInBackground();
    }

    @Override
    public void returnMultipleApksPublished() {
        show("Error #1");
        InitInBackground();
    }

    @Override
    public void returnNetworkError() {
        show("Network Error");
        InitInBackground();
    }

    @Override
    public void returnAppUnpublished() {
        show("App unpublished");
        InitInBackground();
    }

    @Override
    public void returnStoreError() {
        show("Store Error");
        InitInBackground();
    }

    public String getVersionInstalled() {
        String versionInstalled = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionInstalled = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Null when the package lookup fails.
        return versionInstalled;
    }

    private void show(String s) {
        // Results are only logged, never shown to the user.
        Log.d(TAG, "message : \n" + s);
    }

    private void guide() {
        Dialog dialog = DialogFactory.getInsatance().createAlertDialog(this,
                "", getString(R.string.echbuy_have_new_version_etc),
                getString(R.string.download), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String appPackageName = getPackageName();
                        try {
                            // Tries the store app's market scheme first, and falls back to the web
                            // page when no activity handles that scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                        onBackPressed();
                    }
                }, null);
        // Not cancelable, so the download button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
