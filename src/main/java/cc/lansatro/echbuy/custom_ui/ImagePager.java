/*
 * Keeps imageList non-empty: the constructor seeds it with "", and setImageList adds "" back when
 * given no URLs, so the adapter always has at least one page. Each page is a new ImageView that
 * ImageLoader fills using options built from the service's shared builder. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cc.lansatro.echbuy.service.EchBuyService;

/**
 * Swipeable product photos, one page a URL, loaded with Universal Image Loader. With no URL one page
 * shows the loader's placeholder for an empty URI.
 */
public class ImagePager extends ViewPager {
    /**
     * Holds one entry for each page, and is never empty once the constructor has run.
     */
    private final List<String> imageList = new ArrayList<String>();

    public ImagePager(Context context) {
        this(context, null);
    }

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageList.add("");
        setAdapter(new ImageAdapter());
    }

    /**
     * Copies the URLs into the pager's own list; a null list throws NullPointerException at
     * addAll.
     */
    public void setImageList(List<String> urls) {
        imageList.clear();
        imageList.addAll(urls);
        if (imageList.isEmpty())
            imageList.add("");
        getAdapter().notifyDataSetChanged();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            // Options are built from the shared builder for each page.
            ImageLoader.getInstance().displayImage(imageList.get(position), imageView,
                    EchBuyService.displayImageOptionsBuilder.build());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so no pages are left behind in the
            // pager.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The pages are made again after a new list.
            return POSITION_NONE;
        }
    }
}
