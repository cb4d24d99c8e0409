/*
 * Interface holding a single no-argument callback whose perform method runs whatever action the
 * implementer supplies.
 */
package cc.lansatro.echbuy.activities.interfce;

public interface SwitchBasicCallBacksHandler {
	void perform();
}
