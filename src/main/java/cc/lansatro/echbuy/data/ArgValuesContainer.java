/*
 * Contract for objects that accept a map of named argument values.
 */
package cc.lansatro.echbuy.data;

import java.util.Map;

public interface ArgValuesContainer {
	public void setArgValues(Map<String, Object> argValue);
}
