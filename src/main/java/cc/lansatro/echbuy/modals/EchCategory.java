/*
 * Holds a product category parsed from a JSON object: the parent reads the name, and this
 * constructor adds the image URL, system type, parent and promotion flag. getString and getBoolean
 * throw JSONException when any of these keys is absent.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.eltafen.lib.commonforums_master.utils.StringUtils;

public class EchCategory extends EchMaterial {
    private String system_type;
    private String parent;
    private boolean is_promo;
    private String image_url;

    public EchCategory(JSONObject jsonObject ) throws JSONException {
        super(jsonObject);
        image_url =jsonObject.getString("image");
        // A JSON null reaches getString as the text "null"; that value and empty values become "",
        // while any other value goes through NetworkUtils.urlCheck with the server URL.
        if (!"null".equals(image_url)&&!StringUtils.isEmpty(image_url)) {
            image_url= NetworkUtils.urlCheck(image_url, EchBuyService.SERVER_URL);
        }else{
            image_url="";
        }
        system_type=jsonObject.getString("system_type");
        // The parent is kept as text, so a JSON null parent is stored as "null".
        parent=jsonObject.getString("parent");
        is_promo=jsonObject.getBoolean("is_promo");
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image) {
        this.image_url = image;
    }

    public String getSystem_type() {
        return system_type;
    }

    public void setSystem_type(String system_type) {
        this.system_type = system_type;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public boolean isIs_promo() {
        return is_promo;
    }

    public void setIs_promo(boolean is_promo) {
        this.is_promo = is_promo;
    }
}
