/*
 * Sends a Uri carried in a data package to a listener picked by matching the Uri's path against
 * registered regular expressions. packageData puts the Uri under the "uri" key, and perform reads
 * it back, looks its path up in a RegularExpressionMap and calls the listener it finds. The
 * Pattern constants are path shapes for callers to register, and none is bound here. The map
 * starts empty, so register must add listeners before perform can reach any.
 */
package cc.lansatro.echbuy.service.factories.switch_handle.handlers;

import android.net.Uri;
import android.util.Log;

import cc.lansatro.echbuy.service.factories.switch_handle.AbstractHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GCMHandler extends AbstractHandler {

	public static final String EXTENSION_ID = "GCM";
	public static final String URI = "uri";

	/**
	 * One or more ASCII letters, digits or underscores, with no slash or hyphen, so
	 * "/product/abc_12/" matches PRODUCT_BY_PRODUCT_ID while "/product/" matches only PRODUCT.
	 */
	public static final String PATH_SEGMENT = "([0-9a-zA-Z_]){1,}";
	//top page
	public static final Pattern HOME = Pattern.compile("/");
	//for cart
	public static final Pattern CART = Pattern.compile("/cart/");
	/**
	 * Lookups need a full match, so "/cart/checkout/" matches this pattern and not CART, and a
	 * path without its trailing slash matches neither.
	 */
	public static final Pattern CART_CHECKOUT = Pattern.compile("/cart/checkout/");
	//products view
	public static final Pattern PRODUCT_CATEGORY = Pattern.compile("/product-category/");
	public static final Pattern PRODUCT_CATEGORY_BY_CATEGORY_ID = Pattern.compile("/product-category/" + PATH_SEGMENT + "/");
	public static final Pattern PRODUCT = Pattern.compile("/product/");
	public static final Pattern PRODUCT_BY_PRODUCT_ID = Pattern.compile("/product/" + PATH_SEGMENT + "/");
	//for login user (my page)
	public static final Pattern USER_INFO = Pattern.compile("/user/" + PATH_SEGMENT + "/");
	public static final Pattern ORDER_LIST = Pattern.compile("/user/" + PATH_SEGMENT + "/order/");
	public static final Pattern ORDER_INFO = Pattern.compile("/order/" + PATH_SEGMENT + "/");
	public static final Pattern REMITTANCE_INFO = Pattern.compile("/remittance-slip/" + PATH_SEGMENT + "/");
    public static final Pattern REMITTANCE = Pattern.compile("/remittance-slip/");

	public static final Pattern FAVORITE = Pattern.compile("/user/" + PATH_SEGMENT + "/favorite/");
	public static final Pattern CHANGE_PASSWORD = Pattern.compile("/user/" + PATH_SEGMENT + "/change-password/");

    public static final Pattern INTRODUCT_SHOPPING = Pattern.compile("/page/introduct-to-shopping/");
    public static final Pattern ABOUT = Pattern.compile("/page/about/");
    public static final Pattern REMITTANCE_SLIP = Pattern.compile("/page/remittance-slip/");
    public static final Pattern SEARCH = Pattern.compile("/page/search/");
    public static final Pattern SERVICE = Pattern.compile("/page/service/");
    public static final Pattern PRIVACY = Pattern.compile("/page/privacy/");



	private final RegularExpressionMap map;

	@Override
	public String getType() {
		return EXTENSION_ID;
	}

	public GCMHandler() {
		map = new RegularExpressionMap();
	}

	@Override
	public void perform(Map<String, Object> dataPackage) {
		Uri uri = null;
		if (dataPackage.containsKey(URI)) {
			uri = (Uri) dataPackage.get(URI);
		}

		if (uri != null) {
			// getPath leaves out the scheme, host and query, so only the path decides the
			// listener; a package with no Uri, or a null one, is ignored.
			String path = uri.getPath();

			// Where several registered patterns match, the one met first in HashMap iteration
			// order wins, and HashMap does not fix that order.
			UrlPerformListener urlPerform = map.get(path);
			Log.d("perform", path);

			if(urlPerform == null)
				Log.e("GCMHandler", "listener is null");
			else
				urlPerform.perform(uri);
		}
	}

	/**
	 * 註冊一個動作事件
	 */
	public void register(Pattern url, UrlPerformListener urlPerform) {
		map.put(url, urlPerform);
	}

	/**
	 * 取消註冊的動作事件
	 *
	 * @param url
	 */
	public void unregister(Pattern url) {
		// The map's containsKey takes a path, not a pattern, so remove is asked directly; it drops
		// the entry only for the same Pattern object, since Pattern compares by identity.
		map.remove(url);
	}

	/**
	 * 刪除所有註冊的事件
	 */
	public void unregisterAll() {
		map.clear();
	}

	/**
	 * 封包建構
	 */
	public static Map<String, Object> packageData(Uri uri) {
		Map<String, Object> data = new HashMap<String, Object>();
		// A null Uri leaves the map empty, and perform then does nothing with it.
		if (uri != null) {
			data.put(URI, uri);
		}
		return data;
	}
}
