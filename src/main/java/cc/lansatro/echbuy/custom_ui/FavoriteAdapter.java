/*
 * Adds a delete button to each row of the shared product list adapter. getContentView inflates
 * favorite_item into the row's fav_layout, and the ViewHolder subclass keeps the button that
 * initViewHolder finds. initView binds that button so a click hands the row's BindData to the
 * OnDeleteListener.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cc.lansatro.echbuy.R;

public class FavoriteAdapter extends BasicProductAdpter {
    public static final String FAVORITE_ID = "fav_id";
    private OnDeleteListener onDeleteListener = null;

    public FavoriteAdapter(Context context){
        // Arguments follow ProductAdapter's order (style, have_fav, have_share): Style_3, no
        // favorite button, share enabled.
        super(context, Style_3, false, true);
    }

    public class ViewHolder extends BasicProductAdpter.ViewHolder{
        ImageButton delete;
    }

    @Override
    protected View getContentView(View necessaryView) {
        // The extra layout goes inside fav_layout, and the row view passed in is returned
        // unchanged as the content.
        ViewGroup layout = (ViewGroup) necessaryView.findViewById(R.id.fav_layout);
        View.inflate(context, R.layout.favorite_item, layout);
        return necessaryView;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void initViewHolder(BasicProductAdpter.ViewHolder holder, View convertView) {
        super.initViewHolder(holder, convertView);
        // The cast holds as long as holders come from getViewHolder, which here returns this
        // subclass.
        ViewHolder favoriteHolder = (ViewHolder)holder;

        favoriteHolder.delete = (ImageButton) convertView.findViewById(R.id.delete);
    }

    @Override
    protected void initView(final BindData data, BasicProductAdpter.ViewHolder holder, View convertView, int position) {
        super.initView(data, holder, convertView, position);
        ViewHolder favoriteHolder = (ViewHolder)holder;

        // A new listener is set on every bind, so a recycled row reports the data of its current
        // position and not an earlier one.
        favoriteHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing.
                if(onDeleteListener != null) onDeleteListener.onDelete(data);
            }
        });
    }

    /**
     * it will be called when user delete it by click the delete button, but there is no promise the page have been refreshed
     */
    public interface OnDeleteListener{
        void onDelete(BindData data);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
