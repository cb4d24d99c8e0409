/*
 * Header view with a wide background image, a title image strip below it, and a circular image
 * overlaid so it straddles the boundary between them. setupView builds the children with sizes
 * taken from the screen width. The constructor then decodes three drawables named by styled
 * attributes into those children. onGlobalLayout repositions the circle after each layout pass.
 * recycle detaches the layout listener, frees the bitmaps and nulls the image fields, after which
 * onGlobalLayout does nothing.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 通用上方圖片＋下方有個圓圓的圖片 style
 * 
 */
public class BasicOverview extends FrameLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private CircleImageView majorImage;
	private ImageView titleImageView;
	private ImageView overViewBackground;
	private LinearLayout linearLayout;
	private DisplayMetrics metrics;
	private int DEFAULT_DIAMETER;

	private void setupView() {

		final int padding = (int) getResources().getDimension(
				R.dimen.list_padding);
		linearLayout = new LinearLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		metrics = getResources().getDisplayMetrics();
		// One quarter of the screen width sets the background height, the title strip height, and
		// the circle's width and height. On a 1080 px wide screen that is 270 px.
		DEFAULT_DIAMETER = metrics.widthPixels / 4;
		// 大圖
		overViewBackground = new ImageView(getContext());
		overViewBackground
				.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						DEFAULT_DIAMETER));
		overViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The listener fires on every layout pass of the tree, which lets onGlobalLayout place the
		// circle using the background's real height.
		overViewBackground.getViewTreeObserver().addOnGlobalLayoutListener(this);

		linearLayout.addView(overViewBackground);
		// 長條,小圖 長條要補上一點 padding
		FrameLayout f = new FrameLayout(getContext());
		f.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		titleImageView = new ImageView(getContext());
		titleImageView.setPadding(padding, 0, padding, 0);
		titleImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				DEFAULT_DIAMETER));
		titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		f.addView(titleImageView);
		linearLayout.addView(f);
		addView(linearLayout);
		// 圓圈,圖片最後圖
		majorImage = new CircleImageView(getContext());
		majorImage
				.setLayoutParams(new FrameLayout.LayoutParams(
						DEFAULT_DIAMETER,
						DEFAULT_DIAMETER,
						Gravity.CENTER_HORIZONTAL));
		// The circle is added after the linear layout so it is drawn above both images.
		addView(majorImage);
	}

	public BasicOverview(Context context) {
		this(context, null);
	}

	public BasicOverview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasicOverview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The children must exist before the attribute bitmaps are assigned to them.
		setupView();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.BasicOverview_Attr, 0, defStyle);
		
		// Attribute index 0 feeds the background, index 2 the circle and index 1 the title strip.
		final Bitmap overViewBackgroundBitmap = getBitmap(typedArray.getResourceId(0, 0));
		overViewBackground.setImageBitmap(overViewBackgroundBitmap);

		final Bitmap majorImageBitmap = getBitmap(typedArray.getResourceId(2, 0));

		majorImage.setImageBitmap(majorImageBitmap);
		final Bitmap titleImageViewBitmap = getBitmap(typedArray.getResourceId(1, 0));
		titleImageView.setImageBitmap(titleImageViewBitmap);

		typedArray.recycle();
	}

	public CircleImageView getMajorImage() {
		return majorImage;
	}

	public int getDEFAULT_DIAMETER() {
		return DEFAULT_DIAMETER;
	}

	public ImageView getOverViewBackground() {
		return overViewBackground;
	}

	public ImageView getTitleImageView() {
		return titleImageView;
	}

	public void recycle() {
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			overViewBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		

		recycle(overViewBackground);
		overViewBackground = null;

		recycle(majorImage);
		majorImage = null;

		recycle(titleImageView);
		titleImageView = null;
	}

	


	private void recycle(ImageView im) {
		if (im != null) {
			// Each image view must hold a BitmapDrawable for this cast. Clearing the image before
			// recycling keeps the view from drawing a recycled bitmap.
			final BitmapDrawable bitmapDrawable =  (BitmapDrawable) im.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null) {
				im.setImageBitmap(null);
				bitmap.recycle();
			}
			
		}
	}

	@Override
	public void onGlobalLayout() {

		if (majorImage != null && overViewBackground != null) {
			// The division binds first, so the circle's top sits half a diameter above the
			// background's bottom. For example, a 270 px background with a 270 px diameter gives Y
			// = 270 - 135 = 135, which centres the circle on that edge.
			majorImage.setY(overViewBackground.getHeight() - DEFAULT_DIAMETER
					/ 2);
		}

	}

	private Bitmap getBitmap(int resID) {
		return BitmapFactory.decodeResource(getResources(), resID);
	}
}
