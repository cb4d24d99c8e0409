/*
 * Holds a shopping cart parsed from JSON, plus one process-wide shared cart that other code reads
 * and listens to. create parses JSON into a new, unshared cart. reloadCart then copies that cart's
 * values into the shared instance, which getInstance creates empty on first use, and calls every
 * registered listener with it. The listener list is static, so registering through any instance
 * reaches the same list. Items become EchShoppingCarObject entries held in a final list that
 * setProducts refills in place.
 */
package cc.lansatro.echbuy.modals;

import android.util.Log;

import cc.lansatro.echbuy.service.EchBuyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EchShoppingCar extends EchObject {
    public interface ShoppingCarChangedListener {
        void onChanged(EchShoppingCar echShoppingCar);
    }
    /**
     * Static, so registrations made through any cart instance land in this one list.
     */
    private static final List<ShoppingCarChangedListener> changedListeners = new ArrayList<>();
    private static EchShoppingCar cart = null;
    private Date create_time;
    private Date access_time;
    /**
     * Final: setProducts refills it in place, so a list obtained earlier from getProducts sees
     * later reloads.
     */
    private final List<EchShoppingCarObject> products = new ArrayList<>();
    private int badge_count;
    private int total;

    private EchShoppingCar() {}

    /**
     * Requires badge_count, total, create_time, access_time and an items array. Each item is
     * parsed by EchShoppingCarObject, and any missing key or unparsable date throws before the
     * cart is returned.
     */
    private EchShoppingCar(JSONObject json) throws JSONException, DateParseException {
        super(json);
        this.badge_count = json.getInt("badge_count");
        this.total = json.getInt("total");
        this.create_time = DateUtils.parseDate(json.getString("create_time"), EchBuyService.DATE_FORMATS);
        this.access_time = DateUtils.parseDate(json.getString("access_time"), EchBuyService.DATE_FORMATS);
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) products.add(new EchShoppingCarObject(array.getJSONObject(i)));
    }

    /**
     * Synchronized so concurrent first calls cannot create two shared carts; the first call makes
     * an empty cart.
     */
    public static synchronized EchShoppingCar getInstance() {
        if (null == cart) {
            cart = new EchShoppingCar();
        }
        return cart;
    }

    /**
     * this.cart is the static field, made by getInstance when there is none yet, so calling this
     * on any cart updates the shared one. A null argument changes nothing and notifies nobody.
     * Listeners must not register or unregister inside onChanged, because the list is being
     * iterated.
     */
    public void reloadCart(EchShoppingCar cart) {
        if (null != cart) {
            // Called for its side effect: it makes sure the static cart exists before the lines
            // below write to it.
            getInstance();
            this.cart.setRemark(cart.getRemark());
            this.cart.setId(cart.getId());
            this.cart.setAccess_time(cart.getAccess_time());
            Log.d("onChanged", "" + cart.getBadge_count());
            this.cart.setBadge_count(cart.getBadge_count());
            this.cart.setCreate_time(cart.getCreate_time());
            this.cart.setProducts(cart.getProducts());
            this.cart.setTotal(cart.getTotal());
            Log.d("onChanged", "reloadCart");
            for (ShoppingCarChangedListener listener : changedListeners) {
                Log.d("onChanged", "ShoppingCarChangedListener do");
                listener.onChanged(this.cart);
            }
        }
    }

    public void register(ShoppingCarChangedListener listener) {
        // contains uses equals, so a second register of the same listener is ignored and that
        // listener is notified once per reload.
        if (!changedListeners.contains(listener)) changedListeners.add(listener);
    }

    public void unregister(ShoppingCarChangedListener listener) {
        if (changedListeners.contains(listener)) changedListeners.remove(listener);
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getAccess_time() {
        return access_time;
    }

    public void setAccess_time(Date access_time) {
        this.access_time = access_time;
    }

    public List<EchShoppingCarObject> getProducts() {
        return products;
    }

    public void setProducts(List<EchShoppingCarObject> products) {
        this.products.clear();
        for (EchShoppingCarObject echShoppingCarObject : products) {
            this.products.add(echShoppingCarObject);
        }
    }

    public int getBadge_count() {
        return badge_count;
    }

    public void setBadge_count(int badge_count) {
        this.badge_count = badge_count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static EchShoppingCar create(JSONObject json) throws JSONException, DateParseException {
        return new EchShoppingCar(json);
    }
}
