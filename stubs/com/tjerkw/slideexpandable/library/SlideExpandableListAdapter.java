// Stand-in for SlideExpandableListView's com.tjerkw.slideexpandable.library.SlideExpandableListAdapter:
// wraps a ListAdapter; in each row a click on the view with the toggle id shows or hides the view
// with the expandable id (hidden at first). Which rows are open is kept by position; a list given a
// fixed height (sized to its rows) grows or shrinks by the row's change.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.BitSet;

public class SlideExpandableListAdapter implements WrapperListAdapter {
    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private final BitSet expanded = new BitSet();

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View view = wrapped.getView(position, convertView, parent);
        View toggle = view.findViewById(toggleButtonId);
        final View expandable = view.findViewById(expandableViewId);
        if (toggle != null && expandable != null) {
            expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int before = measureHeight(view);
                    // Other rows stay open when this one opens, unlike the library's adapter,
                    // which closes the row opened last when another row opens.
                    expanded.flip(position);
                    // The view is shown or hidden at once here, while the library's adapter slides
                    // it open or shut with an animation.
                    expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
                    ViewGroup.LayoutParams params = parent != null ? parent.getLayoutParams() : null;
                    if (params != null && params.height >= 0 && view.getWidth() > 0) {
                        params.height += measureHeight(view) - before;
                        parent.setLayoutParams(params);
                    }
                }
            });
        }
        return view;
    }

    private static int measureHeight(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
