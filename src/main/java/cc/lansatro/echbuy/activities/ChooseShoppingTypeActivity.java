package cc.lansatro.echbuy.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.modals.EchShoppingType;
import cc.lansatro.echbuy.service.EchBuyService;

/**
 * Shipping type picker: LAST_CHOOSE_ID carries the id of a shipping type in and out.
 */
public class ChooseShoppingTypeActivity extends AbstractChooseWheelActivity {
    private final List<EchShoppingType> types = new ArrayList<EchShoppingType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.shipping_way));
        // The service loads the types when it starts and asks the server again only if it has
        // none, so they are fetched off the UI thread.
        new AsyncTask<Void, Void, List<EchShoppingType>>() {
            @Override
            protected List<EchShoppingType> doInBackground(Void... params) {
                try {
                    return new ArrayList<EchShoppingType>(EchBuyService.getInstance().getAllShoppingType());
                } catch (Exception e) {
                    Log.e("ChooseShoppingType", "getAllShoppingType", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<EchShoppingType> result) {
                if (result != null) {
                    types.addAll(result);
                    refreshData();
                }
            }
        }.execute();
    }

    /** Each type with its cost. */
    @Override
    protected String[] getDefaultData() {
        String[] data = new String[types.size()];
        for (int i = 0; i < data.length; i++) {
            EchShoppingType type = types.get(i);
            data[i] = type.getName() + " " + EchbuyCommonUI.getDollarUnit(this, type.getCost() + "");
        }
        return data;
    }

    /** Nothing is written while no types are shown; the caller then keeps its type. */
    @Override
    protected void putResultData(Intent intent) {
        if (getCurPosition() < types.size()) {
            intent.putExtra(LAST_CHOOSE_ID, types.get(getCurPosition()).getId());
        }
    }

    @Override
    protected int getLastPosition() {
        String id = getIntent().getStringExtra(LAST_CHOOSE_ID);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }
}
