/*
 * Serializable contract for objects that report a string extension identifier.
 */
package cc.lansatro.echbuy.data;

import java.io.Serializable;

public interface Extension extends Serializable{
	public String getExtensionIdentifier();
}
