/*
 * Product list adapter that uses the row view as it is, with the base ViewHolder, and can keep the
 * list view it serves. setListView has to run before setItem or getVisableCount act on a real
 * list. Before that, setItem passes a null list view on and the count is 0.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class ProductAdapter extends BasicProductAdpter {
    private AbsListView listView = null;
    private int verticalSpacing = 0;

    public ProductAdapter(Context context, int style, boolean have_fav, boolean have_share) {
        super(context, style, have_fav, have_share);
    }

    public ProductAdapter(Context context, boolean have_fav, boolean have_share) {
        super(context, have_fav, have_share);
    }

    @Override
    protected View getContentView(View necessaryView) {
        return necessaryView;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d("ProductAdapter", "notifyDataSetChanged");
    }

    public void setItem(int pos, BindData data){
        setItem(listView, pos, data);
    }

    public void setListView(AbsListView listView, int verticalSpacing) {
        this.listView = listView;
        this.verticalSpacing = verticalSpacing;
    }

    public int getVisableCount() {
        // Both ends are counted: first visible 3 and last visible 7 give 5.
        return (listView == null)? 0: (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1);
    }
}
