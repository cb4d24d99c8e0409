/*
 * Reads the JSON array of strings stored under a key that each subclass supplies. The values are
 * kept as a list and also joined with commas, and getValuesStr turns each comma into a line break.
 */
package cc.lansatro.echbuy.modals.error;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EchError {
	private List<String> values = new ArrayList<>();
	private String valuesStr = "";
	protected EchError(JSONObject jsonObject) throws JSONException{
		// getKey is called here, while the object is still being built. Throws JSONException when
		// the key is missing or its value is not an array.
		JSONArray array = jsonObject.getJSONArray(getKey());
		int length = array.length();
		StringBuilder builder = new StringBuilder(valuesStr);
		if(length>0){
			builder.append(array.get(0));
		}
		for(int i=0; i<length; i++) {
			String v = array.getString(i);
			values.add(v);
			if (i>0 )
				builder.append("," +  v);
		}
		valuesStr = builder.toString();
	}
	public List<String> getValues(){
		return values;
	}
	public String getValuesStr(){
		return valuesStr.replace(",", "\n");
	}
	protected abstract String getKey();
}
