/*
 * Binds a list of string maps, one per product row, to EditItem views, and turns each row's
 * buttons into changes to that list. Each row map uses the key constants declared here, and
 * setItems copies the list and gives rows without an ID their index. getView reads the map, keeps
 * favorite_list in step with IS_FAV, and routes the row's button callbacks to the position-based
 * handlers. Those handlers edit the map and then notify the outside listeners. Every
 * notifyDataSetChanged also hands the hosting ListView to the height helper.
 */
package cc.lansatro.echbuy.custom_ui.style1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAdapter extends BaseAdapter implements
                                            cc.lansatro.echbuy.custom_ui.style1.OnItemClickedListener{
    /**
     * Keys of each row map. ID maps to the key "tag", and every value is a string, including COUNT
     * and IS_FAV.
     */
    public static final String
            PHOTO_URL = "url",
            NAME = "name",
            PRICE = "price",
            ID = "tag",
            COUNT = "count",
            IS_FAV = "is_fav";
    private Context context;
    private EditListView listView;
    private DisplayImageOptions options = EchBuyService.displayImageOptionsBuilder.build();
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * IDs currently marked as favourite. getView and onFavoriteClicked both sync it from the row
     * state, and each adds an ID only when it is not already present.
     */
    private List<String> favorite_list = new ArrayList<String>();
    /**
     * Shared edit-mode flag, and each bound row is opened or closed to match it.
     */
    private boolean isEdit = false;
    private OnItemClickedListener onItemClickedListener = null; 
    private OnDeleteClickedListener onDeleteClickedListener = null;
    private OnFavoriteClickedListener onFavoriteClickedListener = null;
    private OnIncreaseClickedListener onIncreaseClickedListener = null;
    private OnDecreaseClickedListener onDecreaseClickedListener = null;
    private OnEditButtonClickListener onEditButtonClickListener = null;
    /**
     * Stored as the tag of each EditItem, so a recycled view hands its item back without a lookup.
     */
    public static class ViewHolder{
        EditItem item;
    }

    public EditAdapter(Context context, EditListView listView) {
        this.context = context;
        this.listView = listView;   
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A new EditItem is made only when no recycled view is given; otherwise the holder stored
        // in its tag is reused.
        if(view == null){
            vh = new ViewHolder();
            EditItem item = new EditItem(context);
            vh.item = item;
            view = item;
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }
        final HashMap<String, String> item = list.get(position);
        ImageLoader.getInstance().displayImage(String.valueOf(item.get(PHOTO_URL)), vh.item.getIm(), options);
        final String id = item.get(ID);
        vh.item.setName(item.get(NAME));
        vh.item.setCount(item.get(COUNT));
        vh.item.setPrice(item.get(PRICE));
        // Boolean.parseBoolean treats a missing value or anything other than "true" (in any case)
        // as false, which removes the ID from favorite_list.
        if(Boolean.parseBoolean(item.get(IS_FAV))) {
            if(!favorite_list.contains(id)){
                favorite_list.add(id);
            }
        }else{
            favorite_list.remove(id);
        }
        vh.item.setFavoriteImage(favorite_list.contains(id));
        // A fresh listener is set on each bind because a recycled view may have shown another row;
        // the callbacks capture this position.
        vh.item.setOnEditItemClickedListener(new EditItem.OnEditItemClickedListener() {
            
            @Override
            public void onFavorite(boolean isFavorite) {
                onFavoriteClicked(position, isFavorite);
            }
             
            @Override
            public void onIncrease() {
                onIncreaseClicked(position);
            }
            
            @Override
            public void onDelete() {
                onDeleteClicked(position);
            }
            
            @Override
            public void onDecrease() {
                onDecreaseClicked(position);
            }
        });

        // Both branches are needed because a recycled view keeps the mode of the row it last
        // showed.
        if(isEdit){
            vh.item.openEdit();
        }else{
            vh.item.closeEdit();
        }
        // A click on the whole row reports the row's ID, not its position, and does nothing when
        // no listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onItemClickedListener != null){
                    onItemClickedListener.onClick(id);
                }
            }
        });
        return view;
    }
    
    
    /**
     * The listener hears the new state before the rebind, and the rebind then opens each visible
     * row.
     */
    public void openEdit(){
        isEdit = true;
        if(onEditButtonClickListener != null){
            onEditButtonClickListener.onClick(isEdit);
        }
        notifyDataSetChanged();
    }

    public void closeEdit(){
        isEdit = false;
        if(onEditButtonClickListener != null){
            onEditButtonClickListener.onClick(isEdit);
        }
        notifyDataSetChanged();
    }
    
    public void setItems(@SuppressWarnings("unchecked") ArrayList<HashMap<String, String>> list){
        // ArrayList.clone is shallow, so the list is separate but the row maps are shared with the
        // caller, and later writes to ID, COUNT and IS_FAV show up in the caller's maps.
        this.list =  (List<HashMap<String, String>>) list.clone();
        // Example: rows at indexes 0 and 2 with no ID get IDs "0" and "2", while a row that
        // already has an ID keeps it.
        for(int i = 0; i < this.list.size(); i++){
            HashMap<String, String> row = this.list.get(i);
            if(!row.containsKey(ID)){
                row.put(ID, String.valueOf(i));
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Utility.setListViewHeightBasedOnChildren(listView.getListView());
    }
    
    @Override
    public void onDeleteClicked(int position) {
        HashMap<String, String> item = list.get(position);
        String id = item.get(ID);
        list.remove(position);
        notifyDataSetChanged();
        if(onDeleteClickedListener != null){
            onDeleteClickedListener.onDeleteClicked(item);
        }
    }

    /**
     * No rebind happens here because EditItem has already switched its own icon. Only
     * favorite_list, the row's IS_FAV (which the next bind reads) and the listener are updated.
     */
    @Override
    public void onFavoriteClicked(int position, boolean isFavorite) {
        HashMap<String, String> item = list.get(position);
        String id = item.get(ID);
        item.put(IS_FAV, String.valueOf(isFavorite));
        if(isFavorite){
            if(!favorite_list.contains(id)){
                favorite_list.add(id);
            }
        }else{
            if(favorite_list.contains(id)){
                favorite_list.remove(id);
            }
        }
        if(onFavoriteClickedListener != null){
            onFavoriteClickedListener.onFavoriteClicked(item, isFavorite);
        }
    }

    @Override
    public void onIncreaseClicked(int position) {
        HashMap<String, String> item = list.get(position);
        String id = item.get(ID);
        // COUNT must parse as an int or parseInt throws. Example: "3" becomes "4", and the rebind
        // then shows "X 4".
        item.put(COUNT, (String.valueOf(Integer.parseInt(item.get(COUNT))+1)));
        notifyDataSetChanged();
        if(onIncreaseClickedListener != null){
            onIncreaseClickedListener.onIncreaseClicked(item);
        }
    }

    @Override
    public void onDecreaseClicked(int position) {
        HashMap<String, String> item = list.get(position);
        String id = item.get(ID);
        // The count never drops below 1. Example: "2" becomes "1", while at "1" the click is
        // ignored and no listener is called.
        if(Integer.parseInt(item.get(COUNT)) > 1){
            item.put(COUNT, (String.valueOf(Integer.parseInt(item.get(COUNT))-1)));
            notifyDataSetChanged();
            if(onDecreaseClickedListener != null){
                onDecreaseClickedListener.onDecreaseClicked(item);
            }
        }
    }
    
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener){
        this.onItemClickedListener = onItemClickedListener;
    }
    
    public void setOnDeleteClickedListener(OnDeleteClickedListener onDeleteClickedListener) {
        this.onDeleteClickedListener = onDeleteClickedListener;
    }

    public void setOnFavoriteClickedListener(OnFavoriteClickedListener onFavoriteClickedListener) {
        this.onFavoriteClickedListener = onFavoriteClickedListener;
    }

    public void setOnIncreaseClickedListener(OnIncreaseClickedListener onIncreaseClickedListener) {
        this.onIncreaseClickedListener = onIncreaseClickedListener;
    }

    public void setOnDecreaseClickedListener(OnDecreaseClickedListener onDecreaseClickedListener) {
        this.onDecreaseClickedListener = onDecreaseClickedListener;
    }

    public void setOnEditButtonClickListener(OnEditButtonClickListener onEditButtonClickListener){
        this.onEditButtonClickListener = onEditButtonClickListener;
    }
    /**
     * Receives the new edit-mode state from openEdit and closeEdit.
     */
    public static interface OnEditButtonClickListener{
        void onClick(boolean show);
    }
    /**
     * Shares its simple name with the package's position-based interface, which is why the class
     * header names that one in full. This nested one receives row IDs from whole-row clicks.
     */
    public interface OnItemClickedListener{
        void onClick(String id);
    }
    public static interface OnIncreaseClickedListener{
        /**
         * The map passed here and to the delete and favourite listeners is the adapter's row map
         * itself, already changed.
         */
        void onIncreaseClicked(Map<String, String> item);
    }
    public static interface OnDecreaseClickedListener{
        void onDecreaseClicked(Map<String, String> item);
    }
    public static interface OnDeleteClickedListener{
        void onDeleteClicked(Map<String, String> item);
    }
    public static interface OnFavoriteClickedListener{
        void onFavoriteClicked(Map<String, String> item, boolean isFavorite);
    }
}
