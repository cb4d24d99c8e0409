/*
 * Activity that only inflates the empty_layout resource as its content and adds no behaviour of
 * its own.
 */
package tw.com.eltafen.common.ui.app.wheel.demo;

import android.app.Activity;
import android.os.Bundle;

import tw.com.eltafen.common.ui.app.R;

/**
 * Empty activity
 */
public class EmptyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
    }
}
