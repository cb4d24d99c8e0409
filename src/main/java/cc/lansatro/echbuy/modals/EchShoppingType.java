/*
 * Models a shopping type with a name, a cost and display content, parsed from JSON after the
 * superclass reads its part, and compares types by id alone.
 */
package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

public class EchShoppingType extends EchObject {
    private String name;
    private int cost;
    private String display_content;


    public EchShoppingType() { }

    /**
     * All three keys are required; a missing one throws JSONException.
     */
    public EchShoppingType(JSONObject json) throws JSONException{
        super(json);
        this.name = json.getString("name");
        this.cost = json.getInt("cost");
        this.display_content = json.getString("display_content");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getDisplay_content() {
        return display_content;
    }

    public void setDisplay_content(String display_content) {
        this.display_content = display_content;
    }

    @Override
    public boolean equals(Object o){
        // Two types with the same id are equal even if their name, cost or content differ; any
        // other kind of object gives false.
        if(o instanceof EchShoppingType) return this.getId().equals(((EchShoppingType) o).getId());
        else return false;

    }
}
