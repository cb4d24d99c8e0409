/*
 * Extends the simple product with display content plus two lists of id strings: the categories and
 * the related products. The constructor lets SimpleEchProduct parse the shared fields first. It
 * then reads display_content with an empty-string fallback and copies both required arrays element
 * by element.
 */
package cc.lansatro.echbuy.modals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegratedEchProduct extends SimpleEchProduct {
    private String display_content; //<显示内容>
    /**
     * Both lists are final and filled only by the constructor; the getters hand out the live
     * lists.
     */
    private final List<String> categories = new ArrayList<>();
    private final List<String> relatedProducts = new ArrayList<>();


    public IntegratedEchProduct(JSONObject json) throws JSONException, DateParseException {
        super(json);
        this.display_content = json.optString("display_content");
        JSONArray categoryIdArray = json.getJSONArray("categories");
        // One counter serves both loops, and each loop resets it to zero.
        int i;
        for (i = 0 ; i < categoryIdArray.length(); i++) {
            this.categories.add(categoryIdArray.getString(i));
        }
        JSONArray relatedProductsIdArray = json.getJSONArray("related_products");
        for (i = 0 ; i < relatedProductsIdArray.length(); i++) {
            this.relatedProducts.add(relatedProductsIdArray.getString(i));
        }
    }

    public String getDisplay_content() {
        return display_content;
    }

    public void setDisplay_content(String display_content) {
        this.display_content = display_content;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getRelatedProducts() {
        return relatedProducts;
    }
}
