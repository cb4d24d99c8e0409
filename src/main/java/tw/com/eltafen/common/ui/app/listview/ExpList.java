/*
 * Shows a list of two-string entries that can collapse to a single row or expand to show all of
 * them. ExpList itself only sets its layout params to full width and content height. The nested
 * adapter keeps the entries, a tag index and an open or closed flag, and getCount and getView both
 * read that flag. A click on the toggle row flips the flag and calls notifyDataSetChanged, which
 * also resizes the list through Utility.setListViewHeightBasedOnChildren using the list stored by
 * setExpList. Entries come from setItem, which replaces everything, or from addItem, which inserts
 * or replaces one entry by tag.
 */
package tw.com.eltafen.common.ui.app.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.Items.ExpItem;
import tw.com.eltafen.common.ui.app.utils.Utility;

/**
 * 可開關詳細資訊之ListView
 * 
 */
public class ExpList extends ListView {

    /**
     * Delegates to the three-argument constructor, so init runs and the layout params are set.
     */
    public ExpList(Context context) {
        this(context, null, 0);
    }

    /**
     * Calls the superclass directly, so init does not run on this path and the layout params come
     * from the parent instead.
     */
    public ExpList(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    public ExpList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , AbsListView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 可開關詳細資訊之ListViewAdapter
     * 
     */
    public static final class ExpListAdapter extends BaseAdapter implements
            android.view.View.OnClickListener {

        /**
         * Used to build each ExpItem row and to read the style arrays in getView.
         */
        private Context context;
        /**
         * 大標題用key
         */
        public static final String MAIN_TEXT = "main_text";
        /**
         * 小標題用key
         */
        public static final String SUB_TEXT = "sub_text";

        /**
         * Starts true, so a new adapter shows at most one row until the first toggle.
         */
        private boolean closed = true;
        /**
         * Maps a caller's tag to the exact map object stored in list, so addItem can find and
         * remove the earlier entry for the same tag; setItem clears it.
         */
        private final HashMap<String , HashMap<String , String>> tag = new HashMap<String , HashMap<String , String>>();
        private final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        /**
         * The tail entry of list and its index: the collapsed view shows last_item, and the open
         * view puts the toggle on last_position.
         */
        private Map<String, String> last_item = null;
        private int last_position = -1;
        /**
         * Zero means no row backgrounds are applied.
         */
        private int backgroundStyleRes = 0;
        private int itemStyleRes = 0;

        /**
         * 預設建構元
         * 
         * @param context
         * @param itemStyleRes
         *            每個ListViewItem的Style,0表示無預設
         */
        public ExpListAdapter(Context context, int itemStyleRes) {
            this.itemStyleRes = itemStyleRes;
            this.context = context;
        }

        /**
         * 無style之建構元
         * 
         * @param context
         */
        public ExpListAdapter(Context context) {
            this(context, 0);
        }

        @Override
        public int getCount() {
            // Example: with 4 entries the count is 1 when closed and 4 when open; an empty list
            // gives 0 either way.
            int size = 1;
            if (!isClosed()) {
                size = list.size();
            } else {
                size = (list.size() > 0) ? 1 : 0;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Reads list directly by position, so in the collapsed state position 0 returns the
            // first entry, not the last_item that getView shows.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 設定Listview每個item
         * 
         * @param list
         *            An array of maps contains a main text and sub text.
         */
        public void setItem(ArrayList<HashMap<String, String>> list) {
            this.list.clear();
            this.tag.clear();
            // The argument is cloned shallowly, so later changes to the caller's ArrayList do not
            // alter this list, though the maps inside are shared.
            this.list.addAll((ArrayList<HashMap<String, String>>) list.clone());
            // For an empty list, last_position and last_item keep their previous values. The
            // change notification is sent either way, since the count changes.
            if (list != null && list.size() > 0) {
                last_position = list.size()-1;
                last_item = list.get(last_position);
            }
            notifyDataSetChanged();
            
        }

        /**
         * 新增item
         * 
         * @param map
         *            HashMap<String,String>
         */
        public void addItem(String tag, HashMap<String, String> map) {
            // Cloned so that later edits to the caller's map do not reach the stored entry.
            HashMap<String, String> map_clone = (HashMap<String, String>) map
                    .clone();
            // New entries go to the front: [A,B] plus tag x gives [X,A,B]; adding x again first
            // removes the old X, then puts the new one at the front.
            if (!this.tag.containsKey(tag)) {
                Log.d("addItem", "false");
                list.add(0, map_clone);

            } else {
                Log.d("addItem", "true");
                // List.remove(Object) removes the first element equal by content to the map stored
                // under this tag.
                list.remove(this.tag.get(tag));
                list.add(0, map_clone);
            }

            this.tag.put(tag, map_clone);
            // After [X,A,B], last_position is 2 and last_item is B. No change notification is sent
            // here, unlike setItem.
            if (list.size() > 0) {
                last_position = list.size()-1;
                last_item = list.get(last_position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // On first use a row is built with itemStyleRes and gets a holder; recycled rows carry
            // their holder as the tag set further down.
            if (convertView == null) {
                convertView = new ExpItem(context, null, itemStyleRes);
                holder = new ViewHolder();
                holder.item = (ExpItem) convertView;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With no entries the row is returned without text, listener or tag.
            if (this.list.size() == 0) {
                return convertView;
            }

            TextView mainText = holder.item.getMainText();
            TextView subText = holder.item.getSubText();

            // The last row (position getCount()-1) takes the color at array index 3 and other rows
            // take index 2; when closed the count is 1, so the single row at position 0 uses index
            // 3.
            if (itemStyleRes != 0) {
                TypedArray array = this.context.getResources()
                        .obtainTypedArray(itemStyleRes);
                mainText.setTextColor(array.getColor(3, 0));
                mainText.setTextColor(position == getCount() - 1 ? array
                        .getColor(3, 0) : array.getColor(2, 0));
                subText.setTextColor(position == getCount() - 1 ? array
                        .getColor(3, 0) : array.getColor(2, 0));
                array.recycle();
                array = null;
            }

            // While collapsed, every position shows last_item; while open, the row shows the entry
            // at its own position.
            Map<String, String> item = isClosed() ? last_item : this.list.get(position);
            mainText.setText(item.get(MAIN_TEXT));
            subText.setText(item.get(SUB_TEXT));
            holder.item.setHide(false);
            if (backgroundStyleRes != 0) {
                TypedArray array = this.context.getResources()
                        .obtainTypedArray(backgroundStyleRes);

                // Backgrounds cycle through the array: with 6 entries, position 7 takes entry 1.
                int res = array.getResourceId(position % array.length(), 0);
                holder.item.setBackgroundResource(res);

                array.recycle();
                array = null;
            }

            convertView.setTag(holder);
            Log.d("replaceItem", "getView :" + list.size());
            // A single entry needs no toggle, so its indicator is hidden and its click cleared.
            // Otherwise only the isLast row listens, showing changeToBottom while closed and
            // changeToUP while open. Other rows hide the indicator and clear the listener, so a
            // recycled row does not keep an old one.
            if (list.size() == 1) {
                holder.item.setHide(true);
                holder.item.setOnClickListener(null);
            } else {
                if (isLast(position)) {
                    holder.item.setOnClickListener(this);
                    if (isClosed()) {
                        holder.item.changeToBottom();
                    } else {
                        holder.item.changeToUP();
                    }
                } else {
                    holder.item.setHide(true);
                    holder.item.setOnClickListener(null);
                }
            }

            return convertView;
        }

        /**
         * 取得狀態
         * 
         * @return True if it was closed False if it was not closed
         */
        public boolean isClosed() {
            return closed;
        }

        /**
         * 設定狀態
         * 
         * @param closed
         *            True if you want to close the listview
         */
        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        /**
         * While closed, every position counts as last, because only row 0 exists.
         */
        private boolean isLast(int pos) {
            return isClosed() || (last_position == pos);
        }

        @Override
        public void onClick(View v) {
            Log.d("onClick", isClosed() + "");
            // Flips the state before notifying, so the rebuilt rows and the new height reflect the
            // new state.
            setClosed(!isClosed());
            notifyDataSetChanged();
        }

        /**
         * set background style
         * 
         * ex: int[] a = { R.drawable.bg_unknown_item_class,
         * R.drawable.bg_unknown_item_class2,
         * R.drawable.bg_unknown_item_class3,
         * R.drawable.bg_unknown_item_class4, R.drawable.bg_tools,
         * R.drawable.drawer_gallery };
         * 
         * 
         * <resources> <!-- list_view_background -->
         * <integer-array name="myBackground"> <item>@drawable/bg_unknown_item_class</item>
         * <item>@drawable/bg_unknown_item_class2</item>
         * <item>@drawable/bg_unknown_item_class3</item>
         * <item>@drawable/bg_unknown_item_class4</item>
         * <item>@drawable/bg_tools</item>
         * <item>@drawable/drawer_gallery</item>
         * </integer-array></resources>
         * 
         * @param backgroundStyleRes
         *            style resource id
         */
        public void setBackgroundStyleRes(int backgroundStyleRes) {
            // Takes effect at the next getView; each position picks an array entry by modulo.
            this.backgroundStyleRes = backgroundStyleRes;
        }

        public void setItemStyleRes(int itemStyleRes) {
            this.itemStyleRes = itemStyleRes;
        }

        /**
         * Stored as the tag of each row so getView reaches its ExpItem on reuse.
         */
        class ViewHolder {
            ExpItem item;
        }

        /**
         * 封裝方便使用的Item
         * 
         * @param title
         *            大標題
         * @param content
         *            小標題
         * @return HashMap包裝好的大小標題
         */
        public static HashMap<String, String> packing(String title,
                String content) {
            // Uses MAIN_TEXT and SUB_TEXT, the two keys getView reads.
            HashMap<String, String> map = new HashMap<>();
            map.put(MAIN_TEXT, title);
            map.put(SUB_TEXT, content);
            return map;
        }

        /**
         * 通知Listview資料改變
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After the base notification, the height of the stored ExpList is set from its
            // children, so an embedded list grows and shrinks as rows toggle.
            Utility.setListViewHeightBasedOnChildren(expList);
        }

        private ExpList expList;

        public void setExpList(ExpList expList) {
            this.expList = expList;
        }
    }
}
