package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: the record id and its remark. optString never gives null, so a number id
 * reads as its text and an absent one as "". A null JSONObject throws NullPointerException.
 */
public class EchObject {
    private String id;
    private String remark;

    public EchObject() {
    }

    public EchObject(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        remark = jsonObject.optString("remark");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
