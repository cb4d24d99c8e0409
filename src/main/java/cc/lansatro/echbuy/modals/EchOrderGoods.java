/*
 * Builds an order goods record from JSON entirely through the EchMaterial constructor, so it holds
 * only what EchObject and EchMaterial parse, including the required name.
 */
package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

//order goods
public class EchOrderGoods extends EchMaterial {
    private float cost;


    public EchOrderGoods(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

}
