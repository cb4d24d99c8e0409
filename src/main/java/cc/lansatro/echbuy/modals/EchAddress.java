/*
 * Adds the address text to EchObject's id and remark. getString throws JSONException when the
 * address key is missing.
 */
package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

public class EchAddress extends EchObject {
    private String address;

    public EchAddress(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        address = jsonObject.getString("address");
    }

    public String getAddress() {
        return address;
    }
}
