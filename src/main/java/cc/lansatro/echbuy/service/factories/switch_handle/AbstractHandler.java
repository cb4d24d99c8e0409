package cc.lansatro.echbuy.service.factories.switch_handle;

import java.util.Map;

/**
 * Subclasses are looked up by a string id; getType returns the same id they are registered under.
 */
public abstract class AbstractHandler{

	/**
	 * 取得Hash Key
	 * @return Type
	 */
	public abstract String getType();

	/**
	 * 運行流程
	 * @param dataPackage
	 */
	public abstract void perform(Map<String, Object> dataPackage);
}
