/*
 * Edits the current user's profile: real name, email, birthday, gender and introduction, prefilled
 * in setupView from the service's current user. The birthday and gender fields are not typed into;
 * a tap opens a date picker or ChooseSexActivity. Their choices land in calendar and gender_flag
 * through onDateSet and onActivityResult. The save button sends the fields, calendar's time and
 * the gender string for gender_flag to updateUserInfoByUsername on a worker thread, then goes back
 * on success. Name, email and introduction are read straight from their edit texts at save time.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.ChooseSexActivity;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.service.EchBuyService;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class ChangeUserInfoFragment extends AccountBasicFragment implements CalendarDatePickerDialog.OnDateSetListener
{

    private View v;

    private LinearLayout forms;

    private EditText realName;

    private EditText email;

    private EditText birth;

    private EditText gender;

    /**
     * Gender index shown in the gender field: -1 means not shown, 0 male, any other value female,
     * per setGenderFlag; save maps it back to a string with EchBuyService.getGender.
     */
    private int gender_flag;

    private EditText introduction;

    /**
     * Request code that onActivityResult matches to recognise the result of the gender pick.
     */
    private static final int PICK_GENDER_REQUESTCODE = 0;

    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

    private static final String TAG = "SwitchFeatureFragment";

    /**
     * Child fragment manager the date pickers are shown in; it is assigned at the end of
     * setupView, which works because the birth click listener only reads it when tapped.
     */
    private FragmentManager fm;

    private CalendarDatePickerDialog calendarDatePickerDialog;

    private EchBuyService service = EchBuyService.getInstance();

    /**
     * Holds the chosen birthday and is always the date sent on save. It starts at the time the
     * fragment is built, so if the user has no stored birthday and picks none, that time is what
     * gets sent.
     */
    private Calendar calendar = (Calendar) Calendar.getInstance().clone();

    @Override
    protected View getSuccessView()
    {
        return v;
    }

    @Override
    public String getName()
    {
        return getString(R.string.change_information);
    }

    @Override
    protected void setupView(Activity activity)
    {
        // Inflated before super.setupView so v is already set if the base class reads
        // getSuccessView during its setup.
        v = View.inflate(activity, R.layout.change_user_info, null);
        super.setupView(activity);
        forms = (LinearLayout) v.findViewById(R.id.forms);
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        realName = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.real_name, R.string.real_name, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        email = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.email, R.string.email, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        birth = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.birthday, R.string.birthday, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        gender = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.gender, R.string.gender, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        introduction = EchbuyCommonUIFactory.addSimpleEditView(activity, R.string.introduction, R.string.introduction, forms).getEditText();
        EchbuyCommonUIFactory.addHorizontalLine(activity, forms);
        // The form is prefilled from the service's current user, and the lines below read that
        // user without a null check.
        EchUser user = service.getCurrentUser().getInfo();
        realName.setText(user.getReal_name());
        email.setText(user.getEmail());
        // Not focusable, so a tap fires the click listener without bringing up the keyboard; the
        // date only changes through the picker.
        birth.setFocusable(false);
        birth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });

        Date date = user.getDate_of_birth();
        if (date != null)
        {
            //save value.
            calendar.setTime(date);
            // Formatted as year-month-day, for example 1990-03-05; onDateSet uses the same pattern
            // after a pick.
            birth.setText(new SimpleDateFormat("yyyy-MM-dd").format(user.getDate_of_birth()));
        }
        // Captured once at setup, so the click below always passes this original gender as the
        // last choice, even after the user has picked another one.
        final String user_gender = user.getGender();
        // getGenderIndex turns the stored string into the index that setGenderFlag displays.
        setGenderFlag(EchBuyService.getGenderIndex(user_gender));
        gender.setFocusable(false);
        gender.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ChooseSexActivity.class);
                intent.putExtra(ChooseSexActivity.LAST_CHOOSE_ID, user_gender);
                ChooseSexActivity.show(ChangeUserInfoFragment.this, intent, PICK_GENDER_REQUESTCODE);
            }
        });
        introduction.setText(user.getAbout_me());
        fm = getChildFragmentManager();
        // The picker opens at calendar's date, which is the stored birthday or the creation time
        // when there is none; the month is zero-based, as in Calendar.
        calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The years offered run from 0 to the current year.
        calendarDatePickerDialog.setYearRange(0, Calendar.getInstance().get(Calendar.YEAR));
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
                // The dialog is shown on the UI thread before the worker starts. The finally block
                // always dismisses it, on success or failure. The activity is taken now, as
                // getActivity() returns null once the user has left the page.
                final Activity activity = getActivity();
                final ProgressDialog progressDialog = DialogFactory.getInsatance().showPleaseWaitDialog(activity);
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            String gender_str = EchBuyService.getGender(gender_flag);
                            // An empty gender string is logged as the word null.
                            Log.d("gender_str", "".equals(gender_str) ? "null" : gender_str);
                            // The edit texts are read on the worker thread at save time, and the
                            // birthday sent is calendar's full time, including its time of day.
                            service.updateUserInfoByUsername(getUsername(), "", realName.getText().toString(), introduction.getText().toString(), "", "", calendar.getTime(), gender_str, email.getText().toString());
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded()) toPre(); // unless the user has left the page already
                                    Toast.makeText(activity, "更新成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(activity, "更新失敗", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e(TAG, "updateSelfInfo failed", e);
                        }
                        finally
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        return imageButton;
    }

    /**
     * Accepts only a date strictly before now. selectedCalendar keeps the current time of day and
     * is built after currCalendar, so picking today makes it a few milliseconds later and is
     * rejected.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
    {
        Calendar currCalendar = Calendar.getInstance();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(year, monthOfYear, dayOfMonth);

        // Example: picking yesterday passes, while today or any later day fails and opens the
        // alert below.
        if (currCalendar.getTime().after(selectedCalendar.getTime()))
        {
            // Only the date fields of calendar change; its time of day stays as it was set before.
            calendar.set(year, monthOfYear, dayOfMonth);
            birth.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }
        else
        {
            // The alert names today's date as the limit. Confirm reopens a fresh picker at the
            // stored birthday, and cancel just closes the alert.
            DialogFactory.getInsatance().showAlertDialog(getActivity(), getString(R.string.date_error), getString(R.string.please_choose_date, new SimpleDateFormat("yyyy-MM-dd").format(currCalendar.getTime())),
                                                         getString(R.string.confirm), getString(R.string.cancel),
                                                         new DialogInterface.OnClickListener()
                                                         {
                                                             @Override
                                                             public void onClick(DialogInterface dialogInterface, int which)
                                                             {
                                                                 // A new picker instance is created each time here;
                                                                 // the calendarDatePickerDialog field still holds the
                                                                 // one built in setupView.
                                                                 CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(ChangeUserInfoFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                                                                 calendarDatePickerDialog.setYearRange(0, Calendar.getInstance().get(Calendar.YEAR));
                                                                 calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
                                                             }
                                                         }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            dialogInterface.dismiss();
                        }
                    }
            );
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case PICK_GENDER_REQUESTCODE:
                // Only a confirmed pick changes the gender; a cancelled activity leaves
                // gender_flag and the field as they were.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The chosen value comes back under the same LAST_CHOOSE_ID key that was used
                    // to send the previous choice.
                    String gender = data.getStringExtra(ChooseSexActivity.LAST_CHOOSE_ID);
                    setGenderFlag(EchBuyService.getGenderIndex(gender));
                }
                break;
        }
    }

    private void setGenderFlag(int gender_flag)
    {
        this.gender_flag = gender_flag;
        // Example: -1 shows do_not_show, 0 shows male, and 1 or any other index shows female.
        String s = gender_flag == -1 ? getString(R.string.do_not_show) : (gender_flag == 0 ? getString(R.string.male) : getString(R.string.female));
        gender.setText(s);
    }
}
