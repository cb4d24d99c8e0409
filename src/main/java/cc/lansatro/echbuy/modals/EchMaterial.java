/*
 * Adds a required name, read with getString, on top of what EchObject parses.
 */
package cc.lansatro.echbuy.modals;

import org.json.JSONException;
import org.json.JSONObject;

public class EchMaterial extends EchObject {
    private String name;

    public EchMaterial(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        name=jsonObject.getString("name");
    }

    /**
     * No-argument constructor that leaves name null.
     */
    public EchMaterial() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
