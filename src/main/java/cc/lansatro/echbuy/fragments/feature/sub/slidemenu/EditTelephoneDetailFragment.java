/*
 * Edits one saved telephone number and its remark, and sends the change to the service when the
 * save button in the navigation bar is tapped. setupView takes the two input fields from the base
 * class, and getRightBtn builds the save button. The button's listener shows a wait dialog, runs
 * the update on a new thread, and posts each UI step back to the activity's UI thread. A
 * successful update returns to the previous page. A server error arrives as a JSON description,
 * which is shown in a toast.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.excetions.ResponseException;
import cc.lansatro.echbuy.modals.error.EchTelephoneError;
import cc.lansatro.echbuy.service.EchBuyService;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class EditTelephoneDetailFragment extends AbstractEditDetailFragment {
    private EditText telephone;
    private EditText remark;

    @Override
    public String getName() {
        return getString(R.string.edit_telephones);
    }

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);
        // This must come after super.setupView, which builds the fields these getters return. The
        // save listener later reads both, so they must be set before the button is used.
        telephone = getChangeItem();
        remark = getRemark();
    }

    @Override
    public View getRightBtn(Context context) {
        ImageButton i = UIFactory.createNavigationImageButton(context);
        i.setImageResource(R.drawable.ic_save);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is shown before the thread starts. The finally block dismisses
                // it on the UI thread whether the update succeeds or throws. The activity is taken
                // now, as getActivity() returns null once the user has left the page.
                final Activity activity = getActivity();
                final ProgressDialog dialog = DialogFactory.getInsatance().showPleaseWaitDialog(
                        activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends the username, the id of the number being edited, and the
                            // current text of both fields.
                            EchBuyService.getInstance().updateUserTelephone(getUsername(),
                                    getChangeItemId(),
                                    telephone.getText().toString(), remark.getText().toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Goes back to the previous page only after a successful
                                    // update, unless the user has left the page already. On
                                    // failure the page stays open with the user's input.
                                    if (isAdded()) toPre();
                                }
                            });
                        } catch (final Exception e) {
                            Log.e("SwitchFeatureFragment", "updateSelfTelephone failed", e);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a ResponseException has a server description to show.
                                    // Other exceptions leave only the log entry. EchTelephoneError
                                    // turns the JSON description into the toast text. If the
                                    // description does not parse as JSON, no message appears.
                                    if (e instanceof ResponseException) {
                                        try {
                                            EchTelephoneError telephoneError = new EchTelephoneError(
                                                    new JSONObject(
                                                            ((ResponseException) e).getError_description()));
                                            Toast.makeText(activity,
                                                    telephoneError.getValuesStr(), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {

                                        }
                                    }
                                }
                            });
                        } finally {
                            // This post is queued after the success or error post, so on the UI
                            // thread the dialog closes after toPre or the toast has run.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        return i;
    }

    @Override
    protected View getSuccessView() {
        return v;
    }

    @Override
    protected int getChangeItemNameRes(Context context) {
        return R.string.telephone;
    }
}
