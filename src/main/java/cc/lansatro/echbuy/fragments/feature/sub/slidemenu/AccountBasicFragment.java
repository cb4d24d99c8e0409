/*
 * Base for account screens. Before loading, it resolves which username the screen is for, refuses
 * any name other than the service's current one, and fetches that user's info. After loading, it
 * sizes the overview header and shows the user's image in it, and on destroy it recycles that
 * overview. Subclasses build on setupView and load_data and must provide a success view that
 * contains the overview.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.BasicOverview;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.service.EchBuyService;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AccountBasicFragment extends AbstractShoppingCatWebFragment{
    public static final String USERNAME = "username";
    private EchUser user;
    private String username;
    private EchBuyService service;
    private BasicOverview overview;

    public AccountBasicFragment(){
        this.service = EchBuyService.getInstance();
    }

    @Override
    public View getRightBtn(Context context) {
        return null;
    }



    @Override
    public String getName() {
        return getString(R.string.my_account);
    }


    @Override
    protected void load_data() throws Exception {
        // A name passed in arguments that differs from the service's username ends loading with
        // ClientException code 403 and an empty message, so only the current account can be shown.
        if(!this.initUsername().equals(service.getUsername())) throw new ClientException(403,"");
        user = EchBuyService.getInstance().getUserInfoByUsername(getUsername());
    }

    protected void setupView(Activity activity){
        super.setupView(activity);
    }
    @Override
    public void preLoad() {}

    @Override
    public void onPostExecute() {

        if(user != null){
            overview = (BasicOverview) getSuccessView().findViewById(R.id.overview);
            // The header is a fifth of the screen height, for example 384 pixels on a display 1920
            // pixels tall.
            overview.getOverViewBackground().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 5));
            ImageView im = overview.getMajorImage();
            ImageLoader.getInstance().displayImage(user.getImage(), im, EchBuyService.displayImageOptionsBuilder.build());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when loading produced no user, since onPostExecute then never looks the
        // overview up.
        if(overview != null){
            overview.recycle();
        }
    }

    @Override
    public void onCancel() {

    }

    public EchUser getUser() {
        return user;
    }

    /**
     * With no arguments, or with a null or empty USERNAME argument, it runs loginCheck and uses
     * the service's username. Otherwise the passed name is used without loginCheck, and the
     * comparison in load_data rejects a mismatch.
     */
    private String initUsername() throws ClientException {
        String defaultUsername = this.service.getUsername();
        if (getArguments() != null) {
            this.username = getArguments().getString(USERNAME);
            if("".equals(this.username) || this.username == null){
                this.service.loginCheck();
                username = defaultUsername;
            }
            defaultUsername = username;
        }else{
            this.service.loginCheck();
            username = defaultUsername;
        }
        return defaultUsername;
    }
    /**
     * The field is set by initUsername, to the name it returns.
     */
    public String getUsername() {
        return username;
    }

}
