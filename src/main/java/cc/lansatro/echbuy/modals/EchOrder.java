/*
 * Parses an order from JSON into dates, recipient details, money totals, shipping type, order
 * items and payments. status and order_date are required: a missing key, or an order_date that no
 * pattern in DATE_FORMATS matches, makes the constructor throw. The estimated and actual shipping
 * dates need their keys but may fail to parse and stay null. The totals, recipient fields, lists
 * and timestamps are optional, and the getters return the int and float fields boxed as Integer
 * and Float.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EchOrder extends EchObject {
    /**
     * Starts empty, so an order whose JSON lacks order_items still returns an empty list rather
     * than null; payments works the same way.
     */
    private List<EchOrderItem> items= new ArrayList<>();
    private int status;
    private Date order_date;
    private Date estimate_shipping_date;
    private Date shipping_date;
    private List<EchPayment> payments= new ArrayList<>();
    // 物流資料
    private EchShoppingType shipping_type;
    private float shipping_total;
    private String recipient_telephone;
    private float incoming_total;
    private String recipient_name;
    private String recipient_address;
    private float discount_total;
    private float all_item_total; // 商品金額
    private float sell_item_total;
    private float gift_item_total;
    private float all_paid_total; // 付款
    private float checked_paid_total;
    private float unchecked_paid_total;
    private float receivable_total;
    // time
    private Date create_time;
    private Date modify_time;

    public EchOrder(JSONObject jsonObject) throws JSONException, DateParseException {
        super(jsonObject);
        status = jsonObject.getInt("status");
        // First parse of order_date; here a parse failure throws DateParseException out of the
        // constructor.
        order_date=DateUtils.parseDate(jsonObject.getString("order_date"), EchBuyService.DATE_FORMATS);
        try {
            // getString still throws JSONException when the key is missing; only a value that
            // fails to parse is ignored, which leaves the field null.
            estimate_shipping_date=DateUtils.parseDate(jsonObject.getString("estimate_shipping_date"), EchBuyService.DATE_FORMATS);
        } catch (DateParseException ignored) {}
        try {
            shipping_date=DateUtils.parseDate(jsonObject.getString("shipping_date"), EchBuyService.DATE_FORMATS);
        } catch (DateParseException ignored) {}
        // optDouble keeps fractions, e.g. 12.5 stays 12.5, and gives 0 here when absent.
        incoming_total = (float) jsonObject.optDouble("incoming_total", 0);
        shipping_total = (float) jsonObject.optDouble("shipping_total", 0);
        recipient_name=jsonObject.optString("recipient_name");
        recipient_telephone=jsonObject.optString("recipient_telephone");
        recipient_address=jsonObject.optString("recipient_address");
        discount_total = (float) jsonObject.optDouble("discount_total", 0);
        // With no default, optDouble gives NaN for a missing or non-numeric value, so these totals
        // become NaN rather than 0, e.g. JSON without all_item_total yields NaN.
        all_item_total = (float) jsonObject.optDouble("all_item_total");
        sell_item_total = (float) jsonObject.optDouble("sell_item_total");
        gift_item_total = (float) jsonObject.optDouble("gift_item_total");
        all_paid_total = (float) jsonObject.optDouble("all_paid_total");
        checked_paid_total = (float) jsonObject.optDouble("checked_paid_total");
        unchecked_paid_total = (float) jsonObject.optDouble("unchecked_paid_total");
        receivable_total = (float) jsonObject.optDouble("receivable_total");
        try{
            // optJSONObject returns null when shipping_type is missing; a NullPointerException
            // raised while building from it is dropped, and shipping_type stays null.
            shipping_type=new EchShoppingType(jsonObject.optJSONObject("shipping_type"));
        }catch(NullPointerException ignored){

        }
        try {
            // A missing order_items array comes back as null, so the length call throws a
            // NullPointerException that the catch swallows, and items stays empty.
            JSONArray order_items_array=jsonObject.optJSONArray("order_items");
            for(int i=0;i<order_items_array.length();i++){
                // getJSONObject throws JSONException for an element that is not an object, and
                // that exception leaves the constructor.
                items.add(new EchOrderItem(order_items_array.getJSONObject(i)));
            }
        }catch(NullPointerException ignored){

        }
        try {
            // Same handling as the order items: an absent payments array leaves the list empty.
            JSONArray payments_array=jsonObject.optJSONArray("payments");
            for(int i=0;i<payments_array.length();i++){
                payments.add(new EchPayment(payments_array.getJSONObject(i)));
            }
        }catch (NullPointerException ignored){
        }
        // optString yields "" for a missing key, which fails to parse, so create_time and
        // modify_time then stay null.
        try{create_time=DateUtils.parseDate(jsonObject.optString("create_time"), EchBuyService.DATE_FORMATS);
        } catch (DateParseException ignored) {
        }
        try{ modify_time=DateUtils.parseDate(jsonObject.optString("modify_time"), EchBuyService.DATE_FORMATS);
        } catch (DateParseException ignored) {
        }
        // order_date is parsed a second time from the same text; on success it overwrites the
        // earlier value with an equal date, and on failure the earlier value stays.
        try{order_date=DateUtils.parseDate(jsonObject.optString("order_date"), EchBuyService.DATE_FORMATS);
        } catch (DateParseException ignored) {
        }
    }

    public List<EchOrderItem> getItems() {
        return items;
    }

    public void setItems(List<EchOrderItem> items) {
        this.items = items;
    }

    public List<EchPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<EchPayment> payments) {
        this.payments = payments;
    }

    /**
     * The int is boxed as an Integer, so this never returns null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Float getters box the float fields; a total read with plain optDouble may be NaN.
     */
    public Float getIncoming_total() {
        return incoming_total;
    }

    public void setIncoming_total(float incoming_total) {
        this.incoming_total = incoming_total;
    }

    public EchShoppingType getShipping_type() {
        return shipping_type;
    }

    public void setShipping_type(EchShoppingType shipping_type) {
        this.shipping_type = shipping_type;
    }

    public Float getShipping_total() {
        return shipping_total;
    }

    public void setShipping_total(float shipping_total) {
        this.shipping_total = shipping_total;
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

    public String getRecipient_name() {
        return recipient_name;
    }

    public void setRecipient_name(String recipient_name) {
        this.recipient_name = recipient_name;
    }

    public Date getShipping_date() {
        return shipping_date;
    }

    public void setShipping_date(Date shipping_date) {
        this.shipping_date = shipping_date;
    }

    public Float getDiscount_total() {
        return discount_total;
    }

    public void setDiscount_total(float discount_total) {
        this.discount_total = discount_total;
    }

    public Date getOrder_date() {
        return order_date;
    }

    public void setOrder_date(Date order_date) {
        this.order_date = order_date;
    }

    public Date getEstimate_shipping_date() {
        return estimate_shipping_date;
    }

    public void setEstimate_shipping_date(Date estimate_shipping_date) {
        this.estimate_shipping_date = estimate_shipping_date;
    }

    public Float getAll_item_total() {
        return all_item_total;
    }

    public void setAll_item_total(float all_item_total) {
        this.all_item_total = all_item_total;
    }

    public Float getSell_item_total() {
        return sell_item_total;
    }

    public void setSell_item_total(float sell_item_total) {
        this.sell_item_total = sell_item_total;
    }

    public Float getGift_item_total() {
        return gift_item_total;
    }

    public void setGift_item_total(float gift_item_total) {
        this.gift_item_total = gift_item_total;
    }

    public Float getAll_paid_total() {
        return all_paid_total;
    }

    public void setAll_paid_total(float all_paid_total) {
        this.all_paid_total = all_paid_total;
    }

    public Float getChecked_paid_total() {
        return checked_paid_total;
    }

    public void setChecked_paid_total(float checked_paid_total) {
        this.checked_paid_total = checked_paid_total;
    }

    public Float getUnchecked_paid_total() {
        return unchecked_paid_total;
    }

    public void setUnchecked_paid_total(float unchecked_paid_total) {
        this.unchecked_paid_total = unchecked_paid_total;
    }

    public Float getReceivable_total() {
        return receivable_total;
    }

    public void setReceivable_total(float receivable_total) {
        this.receivable_total = receivable_total;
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
