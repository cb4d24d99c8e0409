/*
 * A switch-capable fragment whose name, and so its placeholder text, is empty.
 */
package tw.com.eltafen.lib.commonforums_master.fragments;

public class EmptyFragment extends SwitchFeatureFragment{

	@Override
	public String getName() {
		return "";
	}

}
