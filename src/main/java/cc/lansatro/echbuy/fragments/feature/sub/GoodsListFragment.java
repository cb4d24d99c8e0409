/*
 * Loads the products of a set of categories from EchBuyService into list rows, page by page.
 * getList fetches the first page for the current categories and sort order, and getNewList follows
 * a next URL. Both register each page's next URL through addNext_url and wrap each product in
 * BindProductData. The categories and the title live in static fields, so every instance shares
 * them. setupView registers the fragment as a stack-clear listener, and onClear drops the saved
 * title.
 */
package cc.lansatro.echbuy.fragments.feature.sub;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.modals.EchPagable;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;
import tw.com.eltafen.lib.commonforums_master.activity.StackController;

/**
 * Lists the goods of the categories passed in the arguments.
 */
public class GoodsListFragment extends AbstractProductListFragment implements StackController.OnStackClearListener{

    public static final String CATRGORIES_NAME_TAG = "categories_name";
    public static final String CATRGORIES_TAG = "categories";
    /**
     * Shared by all instances and kept between calls; getList compares it with the arguments to
     * decide whether the loaded list must be cleared.
     */
    private static List<String> categories = new ArrayList<String>();
    /**
     * Last title taken from the arguments; it stays set for later instances until onClear resets
     * it to null.
     */
    private static String name = null;
    @Override
    protected void setupView(Activity a) {
        super.setupView(a);
        // Only hosts that implement ITabHostControl get the tab host shown; other activities are
        // left as they are.
        if (getActivity() instanceof ITabHostControl) {
            final ITabHostControl tabHostControl = (ITabHostControl) getActivity();
            tabHostControl.tabHostShow();
        }
        addOnStackClearListener(this);
    }

    @Override
    public String getName() {
        
        String name = null;
        // The argument title wins and is saved statically. Without it the saved title is reused,
        // and only when that is null too does the goods_list string resource apply.
        if (null != getArguments() && getArguments().getString(CATRGORIES_NAME_TAG) != null) {
            GoodsListFragment.name = getArguments().getString(CATRGORIES_NAME_TAG);
            name = GoodsListFragment.name;
        } else {
            if (GoodsListFragment.name != null) {
                name = GoodsListFragment.name;
            } else {
                name = getString(R.string.goods_list);
            }
        }
        return name;
    }
        
    @Override
    protected ArrayList<BasicProductAdpter.BindData> getList() throws ClientException, ServerException, NetworkErrorException, Exception {
        
        // Without a categories argument the stored categories are used unchanged.
        if (null != getArguments() && getArguments().getString(CATRGORIES_TAG) != null) {
            Log.d("list", "in");
            // For example, an argument of "a,b" against stored [a, b] is equal and keeps the
            // loaded rows; against stored [c] the list is cleared and the categories become [a,
            // b]. Split drops trailing empty pieces, so "a,b," also gives [a, b].
            String[] c =  getArguments().getString(CATRGORIES_TAG).split(",");
            String[] orgin_c = categories.toArray(new String[categories.size()]);
            if (!Arrays.equals(c, orgin_c)) {
                clearList();
                replaceCategories(c);
            }
        }
        
        ArrayList<BasicProductAdpter.BindData> p_list = new ArrayList<BasicProductAdpter.BindData>();   
        
        // The sort type comes from the service's last ordering, mapped through SortActivity.
        EchPagable<IntegratedEchProduct> pagable = EchBuyService.getInstance().getGoodsList(5, null, categories,
                SortActivity.getSequenceType(EchBuyService.getInstance().getLastOrdering()));
        // Saving the next URL here is what lets getNewList load the following page.
        addNext_url(pagable.getNext());
        
        List<IntegratedEchProduct> products = pagable.getResults();
        
        // The logged time covers only wrapping the products, not the network call above.
        long startTime = System.currentTimeMillis();
        
        for (int i = 0; i < products.size(); i++) {
            Log.d("getArguments()",products.get(i).getName());
            IntegratedEchProduct product = products.get(i);
            BasicProductAdpter.BindData productData = new BindProductData(product);
            p_list.add(productData);
        }

        Log.e("Load_Time", "" + (System.currentTimeMillis() - startTime));
        return p_list;
    }   

    @Override
    public void onClear() {
        name = null;
    }

    private void replaceCategories(String[] new_categories){
        categories.clear();
        for(String s : new_categories){
            categories.add(s);
        }
    }
    
    @Override
    protected Fragment getSelf() {
        return this;
    }
    @Override
    protected BasicProductAdpter.BindData refreshItem(
            BasicProductAdpter.BindData data) throws ClientException,
            ServerException, NetworkErrorException, Exception {
        
        // Refetches one product by its id and wraps the fresh detail in a new row.
        String id = data.getId();
        IntegratedEchProduct product = EchBuyService.getInstance().getGoodsDetail(id);
        return new BindProductData(product);
    }
    @Override
    protected ArrayList<BasicProductAdpter.BindData> getNewList(String next_url)
            throws ClientException, ServerException, NetworkErrorException,
            Exception {
        ArrayList<BasicProductAdpter.BindData> p_list = new ArrayList<BasicProductAdpter.BindData>();   
        
        
        // Same conversion as getList, but the page comes from the given URL instead of the
        // categories, and no time is logged.
        EchPagable<IntegratedEchProduct> pagable = EchBuyService.getInstance().getGoodsListByUrl(next_url);
        addNext_url(pagable.getNext());
        
        List<IntegratedEchProduct> products = pagable.getResults();
        
        for (int i = 0; i < products.size(); i++) {
            Log.d("getArguments()",products.get(i).getName());
            IntegratedEchProduct product = products.get(i);
            BasicProductAdpter.BindData productData = new BindProductData(product);
            p_list.add(productData);
        }

        return p_list;
    }  
    
}
