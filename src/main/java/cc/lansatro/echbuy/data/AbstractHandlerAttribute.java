/*
 * Base HandlerExtension that keeps the map given to setArgValues by reference and returns that
 * same map from getArgValues.
 */
package cc.lansatro.echbuy.data;

import java.util.Map;

public abstract class AbstractHandlerAttribute implements HandlerExtension{
	private Map<String, Object> argValues;

	@Override
	public void setArgValues(Map<String, Object> argValues) {
		if(this.argValues != argValues)
			this.argValues = argValues;
	}

	public Map<String, Object> getArgValues() {
		return argValues;
	}
}
