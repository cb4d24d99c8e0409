/*
 * Builds a payment record from a JSON object and exposes each value through plain getters and
 * setters. The JSON constructor lets the superclass parse its part first, then reads this class's
 * keys. The numeric, boolean and date keys are required, while the order id and the recipient's
 * name, phone and address fall back to an empty string. Dates are parsed against
 * EchBuyService.DATE_FORMATS. The no-argument constructor leaves every field at its default for
 * the setters to fill.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EchPayment extends EchObject {
    private String order_id;            // 订单ID
    private Date pay_time;              // 付款时间
    private int pay_total;              // 支付金额
    private boolean is_checked;         // 是否已对帐
    private int recipient_no;           // 收货人ID
    private String recipient_name;      // 收货人姓名
    private String recipient_telephone; // 收货人手机号
    private String recipient_address;   // 收货人地址
    private Date create_time;           // 创建时间
    private Date modify_time;           // 修改时间


    /**
     * Throws JSONException when pay_time, pay_total, is_checked, recipient_no, create_time or
     * modify_time is missing or of the wrong type, and DateParseException when a date string
     * matches none of the formats, so no half-built payment is returned.
     */
    public EchPayment(JSONObject json) throws JSONException, DateParseException {
        super(json);
        // The order id is read from the key "order", and optString yields an empty string when
        // that key is absent.
        this.order_id = json.optString("order");
        // pay_time is parsed first and then passed through a Calendar set to the default time zone
        // before being stored.
        this.pay_time = DateUtils.parseDate(json.getString("pay_time"), EchBuyService.DATE_FORMATS);
        Calendar c = (Calendar) Calendar.getInstance().clone();
        c.setTimeZone(TimeZone.getDefault());
        c.setTime(pay_time);
        this.pay_time  = c.getTime();
        this.pay_total = json.getInt("pay_total");
        this.is_checked = json.getBoolean("is_checked");
        this.recipient_no = json.getInt("recipient_no");
        this.recipient_name = json.optString("recipient_name");
        this.recipient_telephone = json.optString("recipient_telephone");
        this.recipient_address = json.optString("recipient_address");
        this.create_time = DateUtils.parseDate(json.getString("create_time"), EchBuyService.DATE_FORMATS);
        this.modify_time = DateUtils.parseDate(json.getString("modify_time"), EchBuyService.DATE_FORMATS);
    }

    /**
     * Leaves references null, numbers zero and is_checked false.
     */
    public EchPayment(){}

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public Date getPay_time() {
        return pay_time;
    }

    public void setPay_time(Date pay_time) {
        this.pay_time = pay_time;
    }

    public int getPay_total() {
        return pay_total;
    }

    public void setPay_total(int pay_total) {
        this.pay_total = pay_total;
    }

    public boolean isIs_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public int getRecipient_no() {
        return recipient_no;
    }

    public void setRecipient_no(int recipient_no) {
        this.recipient_no = recipient_no;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public void setRecipient_name(String recipient_name) {
        this.recipient_name = recipient_name;
    }

    public String getRecipient_telephone() {
        return recipient_telephone;
    }

    public void setRecipient_telephone(String recipient_telephone) {
        this.recipient_telephone = recipient_telephone;
    }

    public String getRecipient_address() {
        return recipient_address;
    }

    public void setRecipient_address(String recipient_address) {
        this.recipient_address = recipient_address;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getModify_time() {
        return modify_time;
    }

    public void setModify_time(Date modify_time) {
        this.modify_time = modify_time;
    }
}
