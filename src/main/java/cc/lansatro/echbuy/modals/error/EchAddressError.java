/*
 * Builds an address error from a JSON reply, with getKey giving "address" as its key.
 */
package cc.lansatro.echbuy.modals.error;

import org.json.JSONException;
import org.json.JSONObject;

public class EchAddressError  extends EchError{
	public EchAddressError(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
	@Override
	protected String getKey() {
		return "address";
	}
}
