/*
 * Fills in the hooks of AbstractRemittanceInfoFragment for remittance info: the title, the fixed
 * style string order_list, and the current username as the attribute id.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.service.EchBuyService;

/**
 * 匯款資訊
 *
 */
public class RemittanceInfoFragment extends AbstractRemittanceInfoFragment {
	@Override
	public String getName() {
		return getString(R.string.remittance_info);
	}

	@Override
	protected String getMarkStyle() {
		return "order_list";
	}

	@Override
	protected String getAttributeId() {
		return EchBuyService.getInstance().getUsername();
	}
}
