/*
 * Shows each summary line as a row built in code, with the name taking the free width, then the
 * count prefixed with "X ", then the price in orange. setItmes swaps the list and redraws. getView
 * either builds a row or reuses a recycled one through the ViewHolder kept in the row's tag. The
 * click listener can be set at any time, because each row reads it only when clicked.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cc.lansatro.echbuy.R;

/**
 * The checkout summary rows: name, amount and price of each line. A row's click goes to the
 * OnItemClickedListener with the row's binder.
 */
public class DetailsAdapter extends BaseAdapter {

    public static interface DetailDataBinder extends AdapterBinder {
        String getId();

        String getName();

        String getCount();

        String getPrice();
    }

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setItmes. The caller's list is kept as is rather than
     * copied, so later changes to it appear after notifyDataSetChanged.
     */
    private List<? extends DetailDataBinder> list = new ArrayList<DetailDataBinder>();
    private OnItemClickedListener onItemClickedListener = null;

    public DetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list makes getCount throw NullPointerException, so clear the rows with an empty list
     * instead.
     */
    public void setItmes(List<? extends DetailDataBinder> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setItmes calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built only when there is no recycled view. The holder saved in the tag lets a
        // reused row be refilled without building its views again.
        if (convertView == null) {
            int padding = (int) context.getResources().getDimension(R.dimen.list_padding);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            // A width of 0 with weight 1 gives the name whatever the count and price leave, so a
            // long name wraps rather than pushing the price off the row.
            holder.name = addText(row, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1), padding);
            holder.count = addText(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), padding);
            // The price gets no right padding because the row's own padding ends the row.
            holder.price = addText(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), 0);
            holder.price.setTextColor(context.getResources().getColor(R.color.echbuy_normal_orange));
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DetailDataBinder binder = list.get(position);
        holder.name.setText(binder.getName());
        holder.count.setText("X " + binder.getCount());
        holder.price.setText(binder.getPrice());
        // Set on every bind so a recycled row reports its current position and binder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // gets their clicks.
                if (onItemClickedListener != null)
                    onItemClickedListener.onClick(v, position, binder);
            }
        });
        return convertView;
    }

    /**
     * rightPadding spaces this column from the next one.
     */
    private TextView addText(LinearLayout row, LinearLayout.LayoutParams params, int rightPadding) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setPadding(0, 0, rightPadding, 0);
        row.addView(textView);
        return textView;
    }

    private static class ViewHolder {
        TextView name, count, price;
    }
}
