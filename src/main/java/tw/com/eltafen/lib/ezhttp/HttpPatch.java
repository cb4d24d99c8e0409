/*
 * Reuses POST's request and entity handling but reports PATCH as the method name.
 */
package tw.com.eltafen.lib.ezhttp;

import org.apache.http.client.methods.HttpPost;

public class HttpPatch extends HttpPost {

	@Override
	public String getMethod() {
		return "PATCH";
	}

}
