/*
 * Checked exception that carries no message, cause or extra state.
 */
package cc.lansatro.echbuy.excetions;

public class UpgradeException extends Exception{

	public UpgradeException() {
		super();
	}

}
