package cc.lansatro.echbuy.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

/**
 * A picker screen: the title, the subclass's content and the cancel / ok buttons. Ok returns
 * RESULT_OK with the data putResultData writes (under LAST_CHOOSE_ID); cancel and Back return
 * RESULT_CANCELED. The caller passes the current choice under LAST_CHOOSE_ID too.
 */
public abstract class AbstractChooseActivity extends Activity {
    public static final String LAST_CHOOSE_ID = "last_choose_id";

    private TextView title;

    /**
     * Starts the picker from the fragment, so the result comes back to that fragment's
     * onActivityResult with requestCode.
     */
    public static void show(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) getResources().getDimension(R.dimen.list_padding);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(getResources().getColor(R.color.echbuy_normal_orange));
        title.setText(getTitle());
        layout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(this);
        content.addView(createContentView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layout.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(padding, padding, padding, padding);
        layout.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addButton(buttons, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        addButton(buttons, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                putResultData(data);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout buttons, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    /** The view the user chooses with, shown between the title and the buttons. */
    protected abstract View createContentView();

    /** Writes the choice into the result. */
    protected abstract void putResultData(Intent intent);
}
