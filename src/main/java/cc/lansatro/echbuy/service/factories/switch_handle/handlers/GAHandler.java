/*
 * Handler registered under the id "GA"; its perform accepts a data package and does nothing with
 * it.
 */
package cc.lansatro.echbuy.service.factories.switch_handle.handlers;

import cc.lansatro.echbuy.service.factories.switch_handle.AbstractHandler;

import java.util.Map;

public class GAHandler extends AbstractHandler {

	public static final String EXTENSION_ID = "GA";

	@Override
	public String getType() {
		return EXTENSION_ID;
	}

	@Override
	public void perform(Map<String, Object> dataPackage) {

	}
}
