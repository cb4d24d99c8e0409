/*
 * Position-based row callbacks that EditAdapter implements, and to which it routes each EditItem
 * button press.
 */
package cc.lansatro.echbuy.custom_ui.style1;

public interface OnItemClickedListener {
    
    void onIncreaseClicked(int position);
    void onDecreaseClicked(int position);
    void onDeleteClicked(int position);
    void onFavoriteClicked(int position, boolean isFavorite);
}
