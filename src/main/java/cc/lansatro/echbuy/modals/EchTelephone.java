/*
 * Reads one telephone row from JSON: the EchObject fields first, then the required "telephone"
 * text, which getString refuses when absent.
 */
package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

public class EchTelephone extends EchObject {
    private String telephone;

    public EchTelephone(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        telephone = jsonObject.getString("telephone");
    }

    public String getTelephone() {
        return telephone;
    }
}
