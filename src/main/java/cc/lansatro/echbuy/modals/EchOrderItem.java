package cc.lansatro.echbuy.modals;

import org.apache.http.impl.cookie.DateParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of an order: the product as it was ordered, its price and amount, read as a cart row is.
 */
public class EchOrderItem extends EchShoppingCarObject {
    public EchOrderItem(JSONObject jsonObject) throws JSONException, DateParseException {
        super(jsonObject);
    }
}
