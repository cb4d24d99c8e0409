/*
 * Holds one product image from JSON: its URL, the product it belongs to as text, and an integer
 * weight. All three keys are required, since getString and getInt throw JSONException when a key
 * is absent.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.eltafen.lib.commonforums_master.utils.StringUtils;

public class EchImage extends EchObject {
    private String image;
    private String product;
    private int weight;

    public EchImage(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        image =jsonObject.getString("image");
        // A JSON null arrives as "null"; it and empty strings become "", and other values are
        // passed through NetworkUtils.urlCheck with the server URL.
        if(!"null".equals(image)&& !StringUtils.isEmpty(image)){
            image= NetworkUtils.urlCheck(image, EchBuyService.SERVER_URL);
        }else{
            image="";
        }
        product =jsonObject.getString("product");
        weight=jsonObject.getInt("weight");
    }

    public String getImage_url() {
        return image;
    }

    public void setImage_url(String image_url) {
        this.image = image_url;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
