/*
 * A list row view inflated from a layout. It has a normal panel and an edit panel, and openEdit
 * and closeEdit swap which one is shown. The plus, minus and delete buttons only forward to the
 * single OnEditItemClickedListener. The favourite button first flips its own icon and stored
 * state, then reports the new state. Setters write price and count into both panels, so the values
 * match whichever panel is visible.
 */
package cc.lansatro.echbuy.custom_ui.style1;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

public class EditItem extends LinearLayout {
    
    private View rootView;
    private TextView name;
    private TextView price;
    private TextView count;
    private TextView edit_price;
    private TextView edit_count;
    private ImageView im;
    private ImageButton plus;
    private ImageButton minus;
    private ImageButton delete;
    private ImageButton favorite;
    private LinearLayout normal;
    private LinearLayout edit;
    /**
     * Mirrors the favourite icon; only setFavoriteImage changes it.
     */
    private boolean isFavorite = false;

    private OnEditItemClickedListener onEditItemClickedListener = null;
    
    public EditItem(Context context) {
        super(context);
        setupView();
    }
    private void setupView() {
        // Inflating with this view as root attaches the layout to the row, so rootView is this
        // LinearLayout itself.
        rootView = View.inflate(getContext(), R.layout.edit_item, this);
        normal = (LinearLayout)rootView.findViewById(R.id.normal);
        name = (TextView)rootView.findViewById(R.id.name);
        edit = (LinearLayout)rootView.findViewById(R.id.edit);
        im = (ImageView)rootView.findViewById(R.id.im);
        price = (TextView)rootView.findViewById(R.id.price);
        count = (TextView)rootView.findViewById(R.id.count);
        edit_price = (TextView)rootView.findViewById(R.id.edit_price);
        edit_count = (TextView)rootView.findViewById(R.id.edit_count);
        plus = (ImageButton)rootView.findViewById(R.id.plus);
        plus.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onEditItemClickedListener != null){
                    onEditItemClickedListener.onIncrease();
                }
            }
        });
        minus = (ImageButton)rootView.findViewById(R.id.minus);
        minus.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onEditItemClickedListener != null){
                    onEditItemClickedListener.onDecrease();
                }
            }
        });
        delete = (ImageButton)rootView.findViewById(R.id.delete);
        delete.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onEditItemClickedListener != null){
                    onEditItemClickedListener.onDelete();
                }
            }
        });
        favorite = (ImageButton)rootView.findViewById(R.id.favorite);
        favorite.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The icon and flag change before the listener runs, so onFavorite receives the
                // new state; for example, a row that was false passes true.
                setFavoriteImage(!isFavorite);
                if(onEditItemClickedListener != null){
                    onEditItemClickedListener.onFavorite(isFavorite);
                }
            }
        });
    }
    
    public void openEdit(){
        // INVISIBLE keeps each panel's space in the layout, so switching modes does not change the
        // row's size.
        normal.setVisibility(View.INVISIBLE);
        edit.setVisibility(View.VISIBLE);
    }
    
    public void closeEdit(){
        normal.setVisibility(View.VISIBLE);
        edit.setVisibility(View.INVISIBLE);
    }
    
    public ImageView getIm(){
        return im;
    }
    
    public void setFavoriteImage(boolean isFavorite){
        if(!isFavorite){
            favorite.setImageResource(R.drawable.ic_unfavorite);
        }else{
            favorite.setImageResource(R.drawable.ic_favorite);
        }
        this.isFavorite = isFavorite;
    }
    
    public boolean isFavorite(){
        return this.isFavorite;
    }
    
    public void setOnEditItemClickedListener(OnEditItemClickedListener onEditItemClickedListener){
        this.onEditItemClickedListener = onEditItemClickedListener;
    }
    
    public interface OnEditItemClickedListener{
        void onIncrease();
        void onDecrease();
        void onFavorite(boolean isFavorite);
        void onDelete();
    }
    
    public void setName(String name){
        this.name.setText(name);
    }
    
    public void setPrice(String price){
        // Empty or null input returns early, and both price views keep whatever text they already
        // hold.
        if("".equals(price) || price == null){
            return;
        }
        this.price.setText(price);
        this.edit_price.setText(price);
    }

    public void setCount(String count){
        if("".equals(count) || count == null){
            return;
        }
        // Example: "3" is shown as "X 3" in both count views.
        count = "X " + count;
        this.edit_count.setText(count);
        this.count.setText(count);
    }
}
