/*
 * Base for feature fragments whose right-hand button shows how many products are in the shopping
 * car. The count lives in a static field shared by every instance, so a button built by
 * getRightBtn starts with the last known number. It then reads the count again from EchBuyService.
 * Listeners added in onCreate and removed in onDestroy reload the count when the service reports
 * sign-out or EchShoppingCar reports a change. Both listeners move that work onto the UI thread
 * first. Clicking the button opens MainShoppingCarFragment, which setupView declares as a needed
 * fragment.
 */
package cc.lansatro.echbuy.fragments.feature;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.CountItem;
import cc.lansatro.echbuy.custom_ui.RoundedEdgesRectangleTextView;
import cc.lansatro.echbuy.fragments.feature.sub.shopping_car.MainShoppingCarFragment;
import cc.lansatro.echbuy.modals.EchShoppingCar;
import cc.lansatro.echbuy.service.EchBuyService;

/**
 * 購物車fragment，右上角需要顯示一個是否有購物車和數量的fragment
 * 
 * 剛從下一頁(sub)回來，需要刷新購物車上方數量，因此建立此fragment統一處理這件事
 *
 */
public abstract class AbstractShoppingCatFragment extends BasicSwitchFeatureFragment{
	
	/**
	 * Shared by all subclasses; refreshShoppingCarCount changes it without touching any button.
	 */
	private static int shoppingCatCount = 0;
	
	/**
	 * Null until getRightBtn runs; refreshShoppingCar does nothing while it is null.
	 */
	private CountItem shoppingCarBtn = null;
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so shopping car changes are
	 * handled on that thread.
	 */
	private Handler handler = new Handler();
	
	private EchBuyService.ServiceListener listener = new EchBuyService.ServiceListener() {
		@Override
		public void onTrigger() {
			// The refresh updates a view, so it runs on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshShoppingCar();
				}
			});
		}
	};
	
	private EchShoppingCar.ShoppingCarChangedListener shoppingCarChangedListener = new EchShoppingCar.ShoppingCarChangedListener() {
		@Override
		public void onChanged(EchShoppingCar shoppingCar) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshShoppingCar();	
				}
			});
		}
	};
	
	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		addNeedFragment(MainShoppingCarFragment.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EchBuyService.getInstance().registerListener(EchBuyService.SIGNOUT, listener);
		EchShoppingCar.getInstance().register(shoppingCarChangedListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing both listeners stops the singletons from calling back into this destroyed
		// fragment.
		EchBuyService.getInstance().unregisterListener(EchBuyService.SIGNOUT, listener);
		EchShoppingCar.getInstance().unregister(shoppingCarChangedListener);
	}
	
	@Override
	public View getRightBtn(Context context){
		Resources res = context.getResources();
		// The badge is a square half the small item height on each side; for example, 48 px gives
		// a 24 px badge.
		int width = (int) res.getDimension(R.dimen.item_height_one_unit_small);
		int height = (int) res.getDimension(R.dimen.height_one_unit);
		float textSize = res.getDimension(R.dimen.text_size_small);
		
		shoppingCarBtn = new CountItem(context);
		shoppingCarBtn.setNumber(shoppingCatCount);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
		shoppingCarBtn.setLayoutParams(params);
		shoppingCarBtn.setGravity(Gravity.CENTER);
		shoppingCarBtn.getIcon().setImageResource(R.drawable.ic_shopping_cart);
		RoundedEdgesRectangleTextView textView = shoppingCarBtn.getText();
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				width/2, width/2);
		textView.setLayoutParams(textParams);
		textView.setMinWidth(width/2);
		textView.setBackgroundHeight(width/2);
		textView.setMinTextSize(textSize);
		textView.setTextColor(res.getColor(android.R.color.white));
		textView.setColor(res.getColor(R.color.echbuy_normal_orange));
		
		// Reads the count again so the badge is current even if the static value was stale.
		refreshShoppingCar();
		
		shoppingCarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractShoppingCatFragment.this.toNext(MainShoppingCarFragment.class);
			}
		});
		
		return shoppingCarBtn;
	}
	
	/**
	 * Updates only the shared static count; the next getRightBtn or refresh shows it.
	 */
	public static void refreshShoppingCarCount(){
		shoppingCatCount = EchBuyService.getInstance().getShoppingCarProductsCount();
	}
	
	private void refreshShoppingCar(){
		if(shoppingCarBtn != null){
			Log.d("refreshShoppingCar", "in");
			shoppingCatCount = EchBuyService.getInstance().getShoppingCarProductsCount();
			shoppingCarBtn.setNumber(shoppingCatCount);
		}
	}
}
