/*
 * Parses a product summary from JSON on top of EchMaterial: identifiers, status, prices, promotion
 * flag, creation time, and lists of images and properties. Prices arrive as strings and are turned
 * into nullable Float values. Images and properties are each parsed by their own constructors into
 * final lists. modify_time is not read from JSON and stays null until setModify_time is called.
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

public class SimpleEchProduct extends EchMaterial {
    private String favorite_id;
    /**
     * Boxed types let these fields be null; after the JSON constructor only price, orig_price and
     * modify_time can be.
     */
    private Integer status;
    private Float price;
    private Float orig_price;
    private String number;
    private String display_name;
    private Boolean is_promo;
    private Date create_time;
    private Date modify_time;

    private final List<EchImage> images = new ArrayList<>();
    private final List<EchProperty> properties = new ArrayList<>();




    public SimpleEchProduct() { }

    /**
     * Every key read here is required: a missing key throws JSONException, and a create_time
     * matching none of the formats throws DateParseException.
     */
    public SimpleEchProduct(JSONObject json) throws JSONException, DateParseException {
        super(json);
        this.favorite_id = json.getString("favorite_id");
        this.status = json.getInt("status");
        String p = json.getString("price");
        // The text "null" or an empty string gives a null price; otherwise Float.valueOf parses
        // it, so "12.5" becomes 12.5f and non-numeric text throws NumberFormatException.
        this.price = ("null".equals(p)||"".equals(p)) ? null : Float.valueOf(p);
        String op = json.getString("orig_price");
        // Same rule as price, applied independently, so a product can have a price but no original
        // price.
        this.orig_price = ("null".equals(op)||"".equals(op)) ? null : Float.valueOf(op);
        this.number = json.getString("number");
        this.display_name = json.getString("display_name");
        this.is_promo = json.getBoolean("is_promo");
        this.create_time = DateUtils.parseDate(json.getString("create_time"), EchBuyService.DATE_FORMATS);

        // Each array element must be a JSON object, and both the images and properties arrays are
        // required, even when empty.
        JSONArray imageArray = json.getJSONArray("images");
        for (int i = 0 ; i < imageArray.length(); i++) {
            this.images.add(new EchImage(imageArray.getJSONObject(i)));
        }
        JSONArray propertyArray = json.getJSONArray("properties");
        for (int i = 0 ; i < propertyArray.length(); i++) {
            this.properties.add(new EchProperty(propertyArray.getJSONObject(i)));
        }

    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public Float getOrig_price() {
        return orig_price;
    }

    public void setOrig_price(Float orig_price) {
        this.orig_price = orig_price;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Boolean getIs_promo() {
        return is_promo;
    }

    public void setIs_promo(Boolean is_promo) {
        this.is_promo = is_promo;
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

    public List<EchImage> getImages() {
        return images;
    }

    public List<EchProperty> getProperties() {
        return properties;
    }
}
