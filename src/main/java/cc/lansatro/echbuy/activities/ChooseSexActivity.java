package cc.lansatro.echbuy.activities;

import android.content.Intent;
import android.os.Bundle;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.service.EchBuyService;

/**
 * Gender picker: LAST_CHOOSE_ID carries the gender code ("m", "f", or "" for do not show) in and
 * out.
 */
public class ChooseSexActivity extends AbstractChooseWheelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.gender));
    }

    /** In the order of EchBuyService.getGender: 0 male, 1 female, then do not show. */
    @Override
    protected String[] getDefaultData() {
        return new String[] { getString(R.string.male), getString(R.string.female), getString(R.string.do_not_show) };
    }

    @Override
    protected void putResultData(Intent intent) {
        intent.putExtra(LAST_CHOOSE_ID, EchBuyService.getGender(getCurPosition()));
    }

    @Override
    protected int getLastPosition() {
        int index = EchBuyService.getGenderIndex(getIntent().getStringExtra(LAST_CHOOSE_ID));
        return index == -1 ? 2 : index;
    }
}
