/*
 * A vertical layout with a text control bar on top and a ListView below, driven by an EditAdapter
 * that it creates and owns. setItems and the listener setters only forward to that adapter. The
 * adapter in turn calls getListView to size the list after each data change. No click handler is
 * set on the edit button here; callers reach it through getEditBtn or getControlBar.
 */
package cc.lansatro.echbuy.custom_ui.style1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.lansatro.echbuy.R;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public class EditListView extends LinearLayout {

    private AutoResizeTextView controlBar;
    private AutoResizeTextView editBtn;
    private ListView listView;
    private EditAdapter editAdapter;

    public EditListView(Context context) {
        this(context, null);
    }
    public EditListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EditListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        final int padding = (int)context.getResources().getDimension(R.dimen.list_padding);
        controlBar = createControlBar(context);
        // createControlBar returns the button itself with the id edit_btn, so this lookup matches
        // the bar itself, and controlBar and editBtn refer to the same view.
        editBtn = (AutoResizeTextView)controlBar.findViewById(R.id.edit_btn);
        addView(controlBar);
        // Inflated without a parent, so the layout's root must be a ListView for this cast; its
        // layout params are set again below.
        this.listView = (ListView)View.inflate(context, R.layout.echbuy_listview, null);
        this.listView.setPadding(0, padding, 0, 0);
        // The adapter keeps this view and uses getListView from its notifyDataSetChanged to size
        // the list.
        this.editAdapter = new EditAdapter(getContext(), this);
        this.listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.listView.setAdapter(editAdapter);
        addView(this.listView);
    }

    /**
     * Static, so the same orange bar can be built without an EditListView. The text is
     * right-aligned and vertically centred, with list_padding on both sides.
     */
    public static AutoResizeTextView createControlBar(Context context) {
        final int padding = (int)context.getResources().getDimension(R.dimen.list_padding);
        AutoResizeTextView editBtn = new AutoResizeTextView(context);
        editBtn.setPadding(padding, 0, padding, 0);
        editBtn.setTextColor(context.getResources().getColor(android.R.color.white));
        editBtn.setId(R.id.edit_btn);
        editBtn.setBackgroundResource(R.drawable.corner_style_orange);
        editBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        editBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        editBtn.setText(context.getString(R.string.edit));
        return editBtn;
    }

    /**
     * Returns the bar's current label, which starts as the edit string resource.
     */
    public String getEditBtnStr() {
        return editBtn.getText().toString();
    }
    public EditAdapter getEditAdapter() {
        return editAdapter;
    }

    public AutoResizeTextView getControlBar() {
        return controlBar;
    }
    /**
     * The adapter clones the list but writes missing IDs into the same row maps.
     */
    public void setItems(@SuppressWarnings("unchecked") ArrayList<HashMap<String, String >> list) {
        editAdapter.setItems(list);
    }
    
    public ListView getListView() {
        return listView;
    }
    
    public AutoResizeTextView getEditBtn() {
        return editBtn;
    }
    
    public void setOnItemClickedListener(EditAdapter.OnItemClickedListener onItemClickedListener) {
        this.editAdapter.setOnItemClickedListener(onItemClickedListener);
    }
    
    public void setOnDeleteClickedListener(EditAdapter.OnDeleteClickedListener onDeleteClickedListener) {
        this.editAdapter.setOnDeleteClickedListener(onDeleteClickedListener);
    }

    public void setOnFavoriteClickedListener(EditAdapter.OnFavoriteClickedListener onFavoriteClickedListener) {
        this.editAdapter.setOnFavoriteClickedListener(onFavoriteClickedListener);
    }

    public void setOnIncreaseClickedListener(EditAdapter.OnIncreaseClickedListener onIncreaseClickedListener) {
        this.editAdapter.setOnIncreaseClickedListener(onIncreaseClickedListener);
    }

    public void setOnDecreaseClickedListener(EditAdapter.OnDecreaseClickedListener onDecreaseClickedListener) {
        this.editAdapter.setOnDecreaseClickedListener(onDecreaseClickedListener);
    }
    public void setOnEditButtonClickListener(EditAdapter.OnEditButtonClickListener onEditButtonClickListener){
        this.editAdapter.setOnEditButtonClickListener(onEditButtonClickListener);
    }
}
