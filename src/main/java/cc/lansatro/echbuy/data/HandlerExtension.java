/*
 * Interface joining an extension identifier with an argument-value setter.
 */
package cc.lansatro.echbuy.data;

public interface HandlerExtension extends Extension, ArgValuesContainer{
	
}
