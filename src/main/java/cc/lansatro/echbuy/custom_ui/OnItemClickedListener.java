/*
 * Callback for a clicked view, with its list position and the AdapterBinder.
 */
package cc.lansatro.echbuy.custom_ui;

import android.view.View;

public interface OnItemClickedListener {
    void onClick(View v, int position, AdapterBinder adapterBinder);
}
