/*
 * Holds a favorite entry parsed from JSON: the nested product object plus creation and
 * modification times. A missing product object throws JSONException, while the two dates are
 * optional.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EchFavoriteProduct extends EchObject {
    private SimpleEchProduct product;
    private Date createTime;
    private Date modify_time;

    public EchFavoriteProduct(JSONObject jsonObject) throws JSONException, DateParseException {
        super(jsonObject);
        product =new SimpleEchProduct(jsonObject.getJSONObject("product"));
        try {
            // optString gives "" for a missing key, and any failure to parse with DATE_FORMATS is
            // swallowed, leaving the date null; the same applies to modify_time below.
            createTime=DateUtils.parseDate(jsonObject.optString("createTime"),EchBuyService.DATE_FORMATS);
        } catch (Exception ignored) {}
        try {
            modify_time=DateUtils.parseDate(jsonObject.optString("modify_time"),EchBuyService.DATE_FORMATS);
        } catch (Exception ignored) {}
    }

    public SimpleEchProduct getProduct() {
        return product;
    }

    public void setProduct(SimpleEchProduct product) {
        this.product = product;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModify_time() {
        return modify_time;
    }

    public void setModify_time(Date modify_time) {
        this.modify_time = modify_time;
    }
}
