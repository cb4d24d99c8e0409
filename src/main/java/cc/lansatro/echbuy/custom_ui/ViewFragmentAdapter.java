package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A pager of titled fragment pages, one new instance of each class. It makes new pages for every
 * adapter and never takes over page fragments another pager left in the FragmentManager (the
 * callers' pagers share one FragmentManager and one container id).
 */
public class ViewFragmentAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final String[] titles;
    private final Class<?>[] pages;
    private final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private Fragment currentFragment;

    public ViewFragmentAdapter(Context context, FragmentManager fm, String[] titles, Class<?>[] pages) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, pages[position].getName());
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * The page at this position while the pager holds it, otherwise null.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
