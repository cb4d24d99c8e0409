/*
 * Shows a keyword product search screen: a bar with a text field and a button sits above the
 * product list that the parent list fragment supplies. Pressing Enter or the button sets
 * forceRefresh and calls reload. getList reads the typed keyword and asks EchBuyService for the
 * first page of matches. Each page records its next link with addNext_url, and getNewList follows
 * such a link for the next page. When a load gives no data, the empty-data handler picks one of
 * two views by whether the trimmed keyword is non-empty, and touching the list drops focus and
 * hides the keyboard.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEchbuyDescriptionView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.sub.AbstractProductListFragment;
import cc.lansatro.echbuy.modals.EchPagable;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class SearchGoodsFragment extends AbstractProductListFragment implements View.OnTouchListener,View.OnKeyListener {
    private final String TAG="SearchGoodsFragment";
    private LinearLayout searchView;
    private EditText search;
    private AbstractEchbuyDescriptionView descriptionView;
    private View noInputView;
    private View inputView;
    /**
     * Decoded search picture shown in the no-keyword empty view; kept in a field so onDestroy can
     * recycle it.
     */
    private Bitmap searchImg;
    private ImageView searchImgView;
    /**
     * Row height in pixels from height_one_unit, shared by the bar row, the field container and
     * the field itself.
     */
    private int height;
    /**
     * Left and right padding in pixels for the field container, taken from list_padding.
     */
    private int padding;

    @Override
    protected void setupView(Activity activity) {
        // Both empty views are built before the parent setup runs, so they are already non-null if
        // that setup asks the empty-data handler for a view.
        noInputView=createNoInputEmptyView(activity);
        inputView=createInputEmptyView(activity);
        super.setupView(activity);
        // getDimension returns a float in pixels and the cast truncates it, e.g. 47.9 becomes 47.
        height= (int) activity.getResources().getDimension(R.dimen.height_one_unit);
        padding= (int) activity.getResources().getDimension(R.dimen.list_padding);

        // Vertical root that onCreateView returns: the bar row is added here first and the
        // parent's list view is appended below it later.
        searchView = new LinearLayout(activity);
        searchView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams ll_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(ll_param);
        LinearLayout linearLayout=new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        searchView.addView(linearLayout);

        FrameLayout search_container=new FrameLayout(activity);
        // Weight 1 lets the field container take all the row width the search button leaves over.
        search_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1f));
        search_container.setBackgroundResource(R.drawable.echbuy_search_bar);
        search_container.setPadding(padding,0,padding,0);
        linearLayout.addView(search_container);

        //create the search bar users can input key word of search
        search = new EditText(getActivity());
        search.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        search.setHint(getString(R.string.input_keyword));
        // A transparent field background lets the container's search-bar drawable show through.
        search.setBackgroundResource(android.R.color.transparent);
        // Routes key events to onKey so that Enter starts a search.
        search.setOnKeyListener(this);
        search_container.addView(search);

        //set the button to reload list and research
        ImageButton searchBtn=UIFactory.createNavigationImageButton(activity);
        searchBtn.setImageResource(R.drawable.ic_search_white);
        searchBtn.setBackgroundResource(R.color.echbuy_deep_gray2);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRefresh = true; // a new search, also when back from a product
                reload();
            }
        });
        // Added after the field container, so the button sits at the right end of the row.
        linearLayout.addView(searchBtn);

    }

    @Override
    public View getRightBtn(Context context) {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater,container,savedInstanceState);
        // If the parent gives no view, only the search bar is shown.
        if(v!=null){
            searchView.addView(v);
            // Touches on the list go to onTouch, which dismisses the keyboard.
            v.setOnTouchListener(this);
        }
        return searchView;
    }

    @Override
    protected ArrayList<BasicProductAdpter.BindData> getList() throws ClientException, ServerException, NetworkErrorException, Exception {

        // The keyword is used untrimmed here while the empty-data handler trims it: a keyword of
        // only spaces, e.g. "  ", still triggers a service query, and an empty result then shows
        // the no-keyword view.
        String keyword = search.getText().toString();
        ArrayList<BasicProductAdpter.BindData> p_list=null;
        // With no keyword, an empty list is returned without any network request.
        if ("".equals(keyword)) {
            p_list=new ArrayList<>();
        } else {
            p_list=new ArrayList<>();
            // Queries matches for the keyword, sorted by the sequence type SortActivity maps from
            // the service's last chosen ordering; the third argument is passed as null.
            EchPagable<IntegratedEchProduct> pagable = EchBuyService.getInstance().getGoodsList(10,keyword,null,SortActivity.getSequenceType(EchBuyService.getInstance().getLastOrdering()));
            // Stores this page's next link so getNewList can fetch the following page.
            addNext_url(pagable.getNext());
            List<IntegratedEchProduct> products=pagable.getResults();
            // Wraps each product in BindProductData, keeping the order the server returned.
            for (int i = 0, size = products.size(); i < size; i++) {
                Log.d("getArguments()",products.get(i).getName());
                IntegratedEchProduct product=products.get(i);
                BindProductData productData=new BindProductData(product);
                p_list.add(productData);
            }
        }
        return p_list;
    }

    @Override
    public String getName() {
        return getString(R.string.search);
    }

    @Override
    protected Fragment getSelf() {
        return this;
    }

    @Override
    protected BasicProductAdpter.BindData refreshItem(BasicProductAdpter.BindData old) throws ClientException, ServerException, NetworkErrorException, Exception {
        // Fetches one product again by its id so a single row can be replaced with its current
        // details.
        IntegratedEchProduct product=EchBuyService.getInstance().getGoodsDetail(old.getId());
        return new BindProductData(product);
    }

    @Override
    protected ArrayList<BasicProductAdpter.BindData> getNewList(String next_url) throws ClientException, ServerException, NetworkErrorException, Exception {
        ArrayList<BasicProductAdpter.BindData> p_list=new ArrayList<>();
        // Follows a stored next link; as in getList, the link to the page after this one is stored
        // again.
        EchPagable<IntegratedEchProduct> pagable = EchBuyService.getInstance().getGoodsListByUrl(next_url);
        addNext_url(pagable.getNext());
        List<IntegratedEchProduct> products=pagable.getResults();
        for (int i = 0, size = products.size(); i < size; i++) {
            Log.d("getArguments()", products.get(i).getName());
            IntegratedEchProduct product = products.get(i);
            BindProductData productData = new BindProductData(product);
            p_list.add(productData);
        }
        return p_list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //     on action_down, clear the search focus and hide the imm
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(search.isFocused()) search.clearFocus();
            InputMethodManager imm = ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles taps.
        return false;
    }

    @Override
    protected void initLoadHandler(Map<Integer, LoadLayout.LoadHandler> loadHandlerMap) {
        // The parent's handlers are installed first, so the put below replaces any DEF_EMPTY_DATA
        // handler among them.
        super.initLoadHandler(loadHandlerMap);
        // empty-result view: depends on whether a keyword was entered
        loadHandlerMap.put(DEF_EMPTY_DATA,new LoadLayout.LoadHandler() {
            @Override
            public void handle() {
            }

            @Override
            public View getView(Context context) {
                // Decided each time the view is requested, so the empty view follows the current
                // text: "shoes" gives the no-product message, while "" or "   " gives the search
                // picture.
                if(search!=null&&!"".equals(search.getText().toString().trim()))
                    return inputView;
                else
                    return noInputView;
            }
        });
    }

    private View createNoInputEmptyView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The picture is a square half the screen width wide, e.g. a 1080-pixel-wide screen gives
        // 540 by 540, centered in a full-size frame.
        int width=dm.widthPixels/2;

        searchImgView=new ImageView(context);
        searchImgView.setBackgroundResource(android.R.color.transparent);
        searchImg= BitmapFactory.decodeResource(getResources(),R.drawable.search_img);
        searchImgView.setImageBitmap(searchImg);
        searchImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width, width);
        params.gravity= Gravity.CENTER;
        searchImgView.setLayoutParams(params);


        FrameLayout frameLayout=new FrameLayout(context);
        FrameLayout.LayoutParams params2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params2.gravity= Gravity.CENTER;
        frameLayout.setLayoutParams(params2);
        frameLayout.addView(searchImgView);
        return frameLayout;
    }

    private View createInputEmptyView(Context context) {
        // Kept in a field so onDestroy can recycle it.
        descriptionView=new AbstractEchbuyDescriptionView(context,null,R.style.EchbuyEmptyProductsTheme) {
            @Override
            public void setDescriptionText(TextView v) {
                v.setText(SearchGoodsFragment.this.getString(R.string.no_product));
            }
        };
        return descriptionView;
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every Enter event is consumed, key down and key up alike, so the field never handles
        // Enter itself; other keys return false and type as usual.
        if(keyCode==KeyEvent.KEYCODE_ENTER){
            if(event.getAction()!=KeyEvent.ACTION_UP) return true; // one search per press, not per key event
            forceRefresh = true; // a new search, also when back from a product
            reload();
            return true;
        };
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image is cleared from the view before recycling, so the view never draws a recycled
        // bitmap.
        searchImgView.setImageBitmap(null);
        searchImg.recycle();
        searchImgView=null;
        // Null-checked because descriptionView is only set once setupView has run
        // createInputEmptyView.
        if(descriptionView!=null) descriptionView.recycle();
    }


}
