/*
 * Builds a remittance slip form for an order and submits it. setupView creates the whole view tree
 * in code, onCreateView hands it over, and a tap on either the toolbar save button or the bottom
 * submit button sends it. Each input except the remark is a RequiredEditText whose isConform
 * decides whether the form may be sent. addEditText records every input in the required list, and
 * requiredCheckIsPass walks that list in screen order. The chosen date is kept in the calendar
 * field, written by onDateSet and read at submit time, and submission runs on a new thread that
 * posts every UI change back through handler.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.EchbuyEditView;
import cc.lansatro.echbuy.service.EchBuyService;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.eltafen.common.ui.app.Items.RequiredEditText;
import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

/**
 * 填寫匯款單
 */
public class FillRemittanceListFragment extends BasicSwitchFeatureFragment
        implements TextWatcher, CalendarDatePickerDialog.OnDateSetListener, View.OnClickListener {


    /**
     * Holds the remittance date sent on submit; it starts at the moment the fragment is created,
     * and onDateSet replaces only year, month and day, so the time of day from creation stays in
     * the submitted value.
     */
    private Calendar calendar = (Calendar) Calendar.getInstance().clone();

    /**
     * Built once at the end of setupView with the starting date; the date field's click listener
     * shows this same instance each time.
     */
    private CalendarDatePickerDialog calendarDatePickerDialog;
    /**
     * Child fragment manager of this fragment, used both for the first picker and for any picker
     * reopened after a refused date.
     */
    private FragmentManager fm;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    /**
     * Argument key under which the caller must supply the order id; onClick reads it from
     * getArguments when submitting.
     */
    public static final String ORDER_ID = "order_id";


    /**
     * Init View
     */
    private LinearLayout layout;
    private RequiredEditText remittance_date;
    private RequiredEditText remittance_account;
    private RequiredEditText payment_amount;
    private RequiredEditText shipping_name;
    private RequiredEditText shipping_phone;
    private RequiredEditText shipping_address;
    private EditText remarks;

    private ScrollView scrollView;

    /**
     * Every input passed to addEditText, in the order added, which is also the order on screen, so
     * requiredCheckIsPass reports the topmost failing field.
     */
    private final List<EditText> required = new ArrayList<EditText>();
    /**
     * Pixel size read from the list_padding dimension at the start of setupView and applied to all
     * four sides of the outer layout.
     */
    private int padding = 0;
    /**
     * Created on the thread that constructs the fragment; the submit thread posts toasts,
     * navigation and dialog dismissal here so they leave the worker thread.
     */
    private Handler handler = new Handler();


    @Override
    public String getName() {
        return getString(R.string.fill_remittance_list);
    }

    @Override
    public View getRightBtn(Context context) {
        // The toolbar save button shares this fragment's onClick with the bottom submit button, so
        // both start the same submission.
        ImageButton rightBtn = UIFactory.createNavigationImageButton(context);
        rightBtn.setImageResource(R.drawable.ic_save);
        rightBtn.setOnClickListener(this);
        return rightBtn;
    }


    @Override
    protected void setupView(Activity activity) {
        this.padding = (int) activity.getResources().getDimension(R.dimen.list_padding);
        super.setupView(activity);


        EchBuyService echbuyService = EchBuyService.getInstance();

        this.layout = new LinearLayout(getActivity());
        this.layout.setPadding(padding, padding, padding, padding);
        this.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.layout.setOrientation(LinearLayout.VERTICAL);


        // Weight 1 gives the scroll area the height left over, so the submit button added after it
        // stays below the scrolling fields.
        this.scrollView = new ScrollView(getActivity());
        this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));


        LinearLayout infoLayout = new LinearLayout(getActivity());
        infoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setBackgroundResource(android.R.color.white);

        // date
        remittance_date = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                return !isEmpty();
            }
        };
        // With focus off and no input type, the date cannot be typed; the picker opened on click
        // is the only way to change it, and it writes back through onDateSet.
        remittance_date.setFocusable(false);
        remittance_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
        remittance_date.setInputType(InputType.TYPE_NULL);

        remittance_date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        remittance_date.setWarningText(getString(R.string.remittance_date) + " " + getString(R.string.no_empty));

        // Shows the same day the calendar field holds, so the displayed and submitted dates agree
        // until onDateSet changes both together.
        remittance_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        addEditText(activity, R.string.remittance_date, 0, remittance_date, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // Remittance Account
        remittance_account = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                // Accepts any content, so requiredCheckIsPass never stops on this field; the
                // watcher below only rewrites its warning text.
                return true;
            }
        };
        remittance_account.setInputType(InputType.TYPE_CLASS_NUMBER);
        remittance_account.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        remittance_account.setHint(getString(R.string.remittance_account_last_five_number_etc));
        TextWatcher remittance_accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String warningText = "";
                // An empty field gets the must-not-be-empty message; any other content gets the
                // length message with 5 filled in.
                if (charSequence.length() == 0) {
                    warningText = getString(R.string.remittance_account) + " " + getString(R.string.no_empty);
                } else {
                    warningText = getString(R.string.remittance_account) + " " + String.format(getString(R.string.length_have_to_equals_), "5");
                }

                remittance_account.setWarningText(warningText);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        remittance_account.addTextChangedListener(remittance_accountWatcher);
        remittance_account.setWarningText(getString(R.string.remittance_account) + " " + getString(R.string.no_empty));
        addEditText(activity, R.string.remittance_account, 0, remittance_account, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // payment_amount
        payment_amount = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                String price = payment_amount.getText().toString().replace(",", "");
                // Commas added by onTextChanged are stripped first, e.g. "1,234" parses to 1234
                // and passes, while "0" fails and brings up the must-be-positive warning.
                return Integer.parseInt(price) > 0;
            }
        };
        payment_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Set before this fragment is registered as a watcher, so the starting "0" is not
        // reformatted; onTextChanged afterwards puts "0" back whenever the field is cleared.
        payment_amount.setText("0");
        payment_amount.addTextChangedListener(this);

        payment_amount.setWarningText(getString(R.string.payment_amount) + " " + getString(R.string.have_to_bigger_than_zero));
        payment_amount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addEditText(activity, R.string.payment_amount, 0, payment_amount, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // shipping_name
        shipping_name = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                return !isEmpty();
            }
        };
        shipping_name.setInputType(InputType.TYPE_CLASS_TEXT);
        // Name, phone and address are prefilled from the current user's info and can be edited
        // before sending.
        shipping_name.setText(echbuyService.getCurrentUser().getInfo().getReal_name());
        shipping_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shipping_name.setWarningText(getString(R.string.shipping_name) + " " + getString(R.string.no_empty));
        addEditText(activity, R.string.shipping_name, 0, shipping_name, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // shipping_phone
        shipping_phone = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                return !isEmpty();
            }
        };
        shipping_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        String phone = echbuyService.getCurrentUser().getInfo().getPrimary_telephone();
        shipping_phone.setText(phone);
        shipping_phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shipping_phone.setWarningText(getString(R.string.shipping_phone) + " " + getString(R.string.no_empty));
        addEditText(activity, R.string.shipping_phone, 0, shipping_phone, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // shipping_address
        shipping_address = new RequiredEditText(getActivity()) {
            @Override
            public boolean isConform() {
                return !isEmpty();
            }
        };
        shipping_address.setInputType(InputType.TYPE_CLASS_TEXT);
        shipping_address.setText(echbuyService.getCurrentUser().getInfo().getPrimary_address());
        shipping_address.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shipping_address.setWarningText(getString(R.string.shipping_address) + " " + getString(R.string.no_empty));
        addEditText(activity, R.string.shipping_address, 0, shipping_address, infoLayout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, infoLayout);


        // Remarks
        remarks = new EditText(getActivity());
        remarks.setInputType(InputType.TYPE_CLASS_TEXT);
        remarks.setText("");
        remarks.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addEditText(activity, R.string.remark, 0, remarks, infoLayout);


        Button sendBtn = new Button(activity);
        sendBtn.setTextColor(activity.getResources().getColor(android.R.color.white));
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setText(R.string.submit);
        sendBtn.setBackgroundResource(R.color.echbuy_normal_orange);
        sendBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sendBtn.setOnClickListener(this);


        // The fields scroll inside scrollView, while the submit button sits outside it at the
        // bottom of the outer layout.
        scrollView.addView(infoLayout);
        layout.addView(scrollView);
        layout.addView(sendBtn);


        this.fm = getChildFragmentManager();
        // The picker opens on the calendar's current day, and setYearRange keeps years from going
        // past the current year.
        calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarDatePickerDialog.setYearRange(0, Calendar.getInstance().get(Calendar.YEAR));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  增加次到貨單填寫的統計
        // Tracks opening of the form. The submit event is sent from onClick.
        EchBuyService.getInstance().sendTracker("/remittance-slip/?op=new");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the layout built in setupView, which stays null until setupView has run.
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the amount watcher that setupView registered.
        payment_amount.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Groups the payment amount in thousands with commas.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Existing commas are stripped so the grouping is worked out again from the bare digits.
        String text = s.toString().replace(",", "");

        int commaCount = 0;
        // Digits in groups of three from the right need one comma fewer than there are groups:
        // "123456" has 6 digits and gets 1 comma, while "1234567" gets 7 / 3 = 2. An empty string
        // gives -1, and the loop then does nothing.
        if (text.length() % 3 == 0) {
            // 剛剛好
            commaCount = (text.length() / 3) - 1;
        } else {
            commaCount = text.length() / 3;
        }
        StringBuffer buf = new StringBuffer(text);
        for (int i = 0; i < commaCount; i++) {
            // Commas go in from the right. For "1234567" the first lands at index 4, giving
            // "1234,567", then at index 1, giving "1,234,567". Each insert lies left of the one
            // before, so the positions measured on the unchanged text stay valid.
            buf.insert(text.length() - (i + 1) * 3, ",");
        }


        // The watcher is taken off before setText and put back after, because otherwise setText
        // would call onTextChanged again on the text just written.
        payment_amount.removeTextChangedListener(this);
        //如果第一个数字为0，则删除开头的0
        String input_str = null;
        // A leading zero before other digits is removed, and this pass does no grouping. A lone
        // "0" stays and a cleared field is reset to "0", so the submit-time parseInt still sees a
        // number.
        if (s.length() > 1 && '0' == s.charAt(0)) {
            input_str = s.toString().substring(1);
        } else if (s.length() == 0) {
            input_str = "0";
        } else {
            input_str = buf.toString();
        }
        Log.d("onTextChanged", input_str);
        payment_amount.setText(input_str);
        // The whole text was replaced, so the cursor is moved to the end to keep typing appending
        // digits.
        payment_amount.setSelection(input_str.length());
        payment_amount.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * @return false and shows the warning of the first required field that does not conform
     */
    private boolean requiredCheckIsPass() {
        Log.d("requiredCheckIsPass", "requiredCheckIsPass");
        boolean isPass = true;
        for (EditText et : this.required) {
            // Plain EditText entries such as the remark are skipped.
            if (et instanceof RequiredEditText) {
                final RequiredEditText required = (RequiredEditText) et;


                if (!required.isConform()) {

                    // This method runs on the submit thread, so the toast is posted through
                    // handler; break stops at the first failing field, so only one warning shows.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), required.getWarningText(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    isPass = false;
                    break;
                }
            }
        }

        return isPass;
    }

    @Override
    public void onDateSet(CalendarDatePickerDialog calendarDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {

        Calendar currCalendar = Calendar.getInstance();
        // selectedCalendar is the start of the picked day, so today and earlier days land before
        // now and are accepted, and later days are refused.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        if (currCalendar.getTime().after(selectedCalendar.getTime())) {

            // Only year, month and day are replaced, and the visible field is reformatted from the
            // same calendar so the two stay in step.
            this.calendar.set(year, monthOfYear, dayOfMonth);
            this.remittance_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(this.calendar.getTime()));
        } else {

            // For a refused date the alert names today's date. Confirm opens a fresh picker at the
            // last accepted date and cancel just closes the alert; in both cases calendar and the
            // field keep their previous value.
            DialogFactory.getInsatance().showAlertDialog(getActivity(), getString(R.string.date_error),
                    getString(R.string.please_choose_date, new SimpleDateFormat("yyyy-MM-dd").format(currCalendar.getTime())),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CalendarDatePickerDialog c = CalendarDatePickerDialog.newInstance(FillRemittanceListFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            c.setYearRange(0, Calendar.getInstance().get(Calendar.YEAR));
                            c.show(fm, FRAG_TAG_DATE_PICKER);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }


    private void addEditText(Context context, final int titleRes, final int editHintRes, final EditText editText, final ViewGroup vg) {
        // Every input on the form goes through here, the remark included. It is wrapped in a
        // titled row by EchbuyCommonUIFactory and appended to required.
        editText.setBackgroundResource(R.drawable.corner_style_gray2);
        EchbuyEditView infoEditView = EchbuyCommonUIFactory.addCustomEditView(context, titleRes, editHintRes, editText, vg);
        infoEditView.getVerticalLine().setVisibility(View.INVISIBLE);
        this.required.add(editText);
    }


    @Override
    public void onClick(final View view) {

        // The wait dialog opens on the clicking thread, and the finally block below posts its
        // dismissal on every path, including the early return when a check fails.
        final ProgressDialog mProgressDialog = DialogFactory.getInsatance().showPleaseWaitDialog(getActivity());
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The order id comes from the fragment arguments under ORDER_ID, which the
                    // caller must have set.
                    String order_id = getArguments().getString(ORDER_ID);
                    // The check runs on the worker thread; on failure nothing is sent, and the
                    // finally block still removes the wait dialog.
                    if (!requiredCheckIsPass()) return;
                    Log.d("createRemittanceSlipPayment", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(calendar.getTime()));
                    // The amount is sent as an int with commas stripped; a value too large for int
                    // makes parseInt throw, which lands in the catch below like a failed request.
                    EchBuyService.getInstance().createRemittanceSlipPayment(order_id,
                            calendar.getTime(), Integer.parseInt(payment_amount.getText().toString().replace(",", "")),
                            remittance_account.getText().toString(),
                            shipping_name.getText().toString(), shipping_phone.getText().toString(),
                            shipping_address.getText().toString(),
                            remarks.getText().toString());


                    // Navigation through toPre is posted only after createRemittanceSlipPayment
                    // has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toPre();
                        }
                    });
                    //  增加次到貨單填寫的統計
                    // Counted only after createRemittanceSlipPayment returns without throwing.
                    EchBuyService.getInstance().sendTracker("/remittance-slip/?op=submit");

                } catch (Exception e) {
                    Log.e("SwitchFeatureFragment", "createRemittanceSlipPayment failed", e);
                    // Nothing was sent: the user is told and the form stays as filled in.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(view.getContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Posted whether the submission succeeded, failed a check or threw, so the
                    // wait dialog never stays open.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });

                }
            }
        }).start();
    }
}
