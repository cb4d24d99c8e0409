package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key/value row of a product. A number value reads as its text.
 */
public class EchProperty extends EchObject {
    private String property_key;
    private String property_value;

    public EchProperty(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        property_key = jsonObject.getString("property_key");
        property_value = jsonObject.getString("property_value");
    }

    public String getProperty_key() {
        return property_key;
    }

    public String getProperty_value() {
        return property_value;
    }
}
