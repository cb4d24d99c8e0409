package cc.lansatro.echbuy.modals;

import org.apache.http.impl.cookie.DateParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the cart: the product, its price and amount. getInt drops any fraction, so prices
 * show without ".0".
 */
public class EchShoppingCarObject extends EchObject {
    private SimpleEchProduct product;
    private int price;
    private int amount;

    public EchShoppingCarObject(JSONObject jsonObject) throws JSONException, DateParseException {
        super(jsonObject);
        product = new SimpleEchProduct(jsonObject.getJSONObject("product"));
        price = jsonObject.getInt("price");
        amount = jsonObject.getInt("amount");
    }

    public SimpleEchProduct getProduct() {
        return product;
    }

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }
}
