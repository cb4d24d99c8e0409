/*
 * Routes a data package to a handler picked by a string id. A single instance, built when the
 * class loads, keeps a HashMap from id to handler and starts with the GA and GCM handlers. Callers
 * get the instance, look a handler up with getMethod and call its perform. register and unregister
 * change that shared map at any time.
 */
package cc.lansatro.echbuy.service.factories.switch_handle;

import cc.lansatro.echbuy.service.factories.switch_handle.handlers.GAHandler;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.GCMHandler;
import cc.lansatro.echbuy.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 各個呼叫的入口點進入，然後根據Id丟給各個對應的Handler執行
 */

public class SwitchHandlerFactory {

	// static members
	private static final SwitchHandlerFactory factory = new SwitchHandlerFactory();

	// members
	private Map<String, AbstractHandler> extension_ids;

	/**
	 * Initialize all handlers
	 */
	private SwitchHandlerFactory() {
		extension_ids = new HashMap<String, AbstractHandler>();

		// Keys come from each handler's EXTENSION_ID, and registering an id that is already
		// present replaces its handler.
		register(GAHandler.EXTENSION_ID, new GAHandler());
		register(GCMHandler.EXTENSION_ID, new GCMHandler());
	}

	/**
	 * 單例模式
	 *
	 * @return
	 */
	public static SwitchHandlerFactory getInstance() {
		return factory;
	}

	/**
	 * @return the Extension Ids
	 */
	public Map<String, AbstractHandler> getExtension_ids() {
		return extension_ids;
	}

	/**
	 * 讀取方法
	 *
	 * @param extension_id
	 * @return
	 */
	public AbstractHandler getMethod(String extension_id) {
		// The assert is checked only when assertions are enabled, and an id with no handler gives
		// null.
		assert !StringUtils.isEmpty(extension_id);
		return extension_ids.get(extension_id);
	}

	/**
	 * @return the extension_ids values
	 */
	public Collection<AbstractHandler> getMethods() {
		return extension_ids.values();
	}

	/**
	 * 註冊資料
	 * @param extension_id
	 * @param handler
	 */
	public void register(String extension_id,
			AbstractHandler handler) {
		assert !StringUtils.isEmpty(extension_id);
		extension_ids.put(extension_id, handler);
	}

	/**
	 * 取消註冊
	 * @param extension_id
	 */
	public void unregister(String extension_id) {
		if (extension_ids.containsKey(extension_id)) {
			extension_ids.remove(extension_id);
		}
	}
}
