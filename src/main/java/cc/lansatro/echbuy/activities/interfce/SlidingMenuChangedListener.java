/*
 * Interface holding a single no-argument callback that implementers fill in to react to a change
 * notice.
 */
package cc.lansatro.echbuy.activities.interfce;

public interface  SlidingMenuChangedListener {
	public  void onChanged();
}
