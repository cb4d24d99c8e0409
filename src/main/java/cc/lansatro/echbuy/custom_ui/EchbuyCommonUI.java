/*
 * Static helpers for user feedback: square popup dialogs built from inflated layouts, and one
 * reusable centered toast. init should run before any popup is built so POP_SIZE fits the screen;
 * until then popups are 100 px square. Every text message goes through replace, which drops the
 * previous toast. The class also formats money amounts with a string picked by the static currency
 * type.
 */
package cc.lansatro.echbuy.custom_ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.common.ui.app.CustomToast;
import tw.com.eltafen.common.ui.app.utils.DialogFactory;

public class EchbuyCommonUI {

	
	/**
	 * Side length in pixels of every popup. init sets it to two thirds of the shorter screen edge,
	 * so 1080x1920 gives 720.
	 */
	private static int POP_SIZE = 100;
	
	/**
	 * Holds the last toast shown through replace so the next call can cancel it.
	 */
	private static Toast currentToast = null;
	
	public static DollarType type = DollarType.NEW_TAIWAN_DOLLAR;
	
	public static void init(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		POP_SIZE = ((width >height) ? height : width)*2/3;
	}
	
	
	/**
	 * Inflates the cart layout, writes the product name into its product_name view, and shows it
	 * in a POP_SIZE square dialog.
	 */
	public static void showAddToShoppingCarToast(Context context, String product_display_name){
		View v = createView(context,R.layout.pop_add_shopping_cart_success);
		TextView textView = (TextView)v.findViewById(R.id.product_name);
		textView.setText(product_display_name);
		getDialog(context,v).show();
	}
	
	
	
	public static void showAddToFavoriteToast(Context context, String product_display_name){
		View v = createView(context,R.layout.pop_add_favorite_success);
		getDialog(context,v).show();
	}
	
	public static void showRemoveFromFavoriteToast(Context context, String product_display_name){
		View v = createView(context,R.layout.pop_remove_favorite_success);
		getDialog(context,v).show();
	}
			
	public static void showLoginErrorToast(Context context){
		replace(context,context.getString(R.string.login_error));
	}
	
	public static void showLoginSuccessToast(Context context){
		View v = createView(context,R.layout.pop_login_success);
		getDialog(context,v).show();
	}
	
	public static void showOutSuccessToast(Context context){
		replace(context,context.getString(R.string.logout_success));
	}
	
	public static void showOutFailedToast(Context context){
		replace(context,context.getString(R.string.logout_error));
	}
	
	public static void showRegisterFailedToastSameAccount(Context context){
		replace(context,context.getString(R.string.register_failed_the_same_account));
	}
	
	public static void showRegisterSuccessToast(Context context){
		replace(context,context.getString(R.string.register_success));
	}
	public static void showRegisterFailedToast(Context context){
		replace(context,context.getString(R.string.register_failed));
	}
	
	public static void showToast(Context context, String text){
		replace(context,text);
	}
	
	/**
	 * Cancelling first means a quick run of messages shows only the newest one instead of queuing
	 * them all. The toast is centered with zero offsets.
	 */
	private static void replace(Context context,String text){
		if(currentToast!=null) currentToast.cancel();
		currentToast = CustomToast.makeText(context, text, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		currentToast.show();
	}
	
	/**
	 * FrameLayout params fix the inflated view to a POP_SIZE square, matching the window size set
	 * in getDialog.
	 */
	public static View createView(Context context,int res) {
		View view = View.inflate(context, res, null);
		view.setLayoutParams(new FrameLayout.LayoutParams(POP_SIZE,POP_SIZE));

		return view;
	}
	
	
	/**
	 * The window is sized to the same square and given a transparent background, so only the
	 * layout's own drawing is visible. The dialog is returned unshown, and the caller calls show.
	 */
	public static Dialog getDialog(Context context,View v) {
		
		Dialog dialog = DialogFactory.getInsatance().createViewDialog(context, v);
		dialog.getWindow().setLayout(POP_SIZE,POP_SIZE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return dialog;
	}
	
	/**
	 * The format string is chosen by the current type's value. With NEW_TAIWAN_DOLLAR (0) as the
	 * only constant, every call formats amount into new_tawain_dollars.
	 */
	public static String getDollarUnit(Context context,String amount){
		String string;
		switch (type.getValue()) {
		case 0:
			string = context.getString(R.string.new_tawain_dollars,amount)	;
			break;
		default:
			string = context.getString(R.string.new_tawain_dollars,amount)	;
			break;
		}
		return string;
	}
	
	
	/**
	 * Maps each currency to the int that getDollarUnit switches on.
	 */
	public static enum DollarType{
		NEW_TAIWAN_DOLLAR(0);
		
		private final int value;
		DollarType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}

	}
	
}
