/*
 * Presents a form with old, new and confirmation password fields and a save button that changes
 * the user's password. The save click first validates on the UI thread, then runs the service call
 * on a new thread. Every UI step from that thread, including the wait dialog, goes through
 * handler. Handler runs its queue in posting order, so the dismiss always comes after the result
 * toast. On success the page goes back and a toast confirms; on any exception the error is logged
 * and an error toast is shown.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.service.EchBuyService;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class ChangePasswordFragment extends AccountBasicFragment
{

    private final String TAG = "ChangePasswordFragment";

    private View v;

    private LinearLayout forms;

    private TextView old_password;

    private TextView new_password;

    private TextView confirm_password;

    /**
     * Built once in setupView and reused by every save.
     */
    private ProgressDialog dialog;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built this fragment;
     * both the worker thread and the validators use it for toasts and dialog calls.
     */
    private Handler handler = new Handler();

    @Override
    protected void setupView(Activity activity)
    {
        v = View.inflate(getActivity(), R.layout.change_password, null);
        super.setupView(activity);
        dialog = DialogFactory.getInsatance().creatPleaseWaitDialog(activity);
        forms = (LinearLayout) v.findViewById(R.id.forms);
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        // Each field sits between horizontal lines; the name shown in an empty-field toast is
        // taken from the field's hint.
        old_password = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.old_password, R.string.old_password, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        new_password = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.new_password, R.string.new_password, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        confirm_password = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.confirm_password, R.string.confirm_password, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reports a page path such as /user/abc/change-password/ for user abc.
        EchBuyService.getInstance().sendTracker("/user/" + getUsername() + "/change-password/");
    }


    @Override
    protected View getSuccessView()
    {
        return v;
    }

    @Override
    public String getName()
    {
        return getString(R.string.change_password);
    }

    @Override
    public View getRightBtn(Context context)
    {
        ImageButton imageButton = UIFactory.createNavigationImageButton(context);
        imageButton.setImageResource(R.drawable.ic_save);
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The && short-circuits, so the match check runs only when no field is empty, and
                // the user sees at most one validation toast per click.
                if (!checkPasswordIsEmpty(old_password, new_password, confirm_password) &&
                    !checkConfirmNotTheSame(new_password, confirm_password))
                {
                    // The service call runs off the UI thread. Every dialog, toast and navigation
                    // step is posted back through handler. The activity is taken now, as the page
                    // may be left before the call ends.
                    final Activity activity = getActivity();
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dialog.show();
                                }
                            });
                            try
                            {
                                // The confirmation is passed to the service as well, besides the
                                // local match check; the field texts are read here on the worker
                                // thread.
                                EchBuyService.getInstance().changePassword(getUsername(), old_password.getText().toString(),
                                                                           new_password.getText().toString(), confirm_password.getText().toString());
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (isAdded()) toPre(); // unless the user has left the page already
                                        Toast.makeText(activity, activity.getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "change password failed", e);
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(activity, activity.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            finally
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
        return imageButton;
    }

    /**
     * Checks the fields in the given order and stops at the first empty one, so with old filled
     * and new empty only the new field gets a toast, built from its hint plus the no_empty text.
     * Returns true when any field is empty.
     */
    private boolean checkPasswordIsEmpty(final TextView... passwords)
    {
        for (final TextView password : passwords)
        {
            if (TextUtils.isEmpty(password.getText()))
            {
                // The toast is posted rather than shown directly, so it appears after the click
                // handler has returned.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getActivity(), password.getHint() + " " + getString(R.string.no_empty), Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
        }
        return false;
    }

    private boolean checkConfirmNotTheSame(final TextView new_passwords, final TextView confirm_password)
    {
        // Exact, case-sensitive comparison of the full strings, so abc and abc followed by a space
        // count as different.
        if (!new_passwords.getText().toString().equals(confirm_password.getText().toString()))
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getActivity(), getString(R.string.new_password_not_matched), Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }


}
