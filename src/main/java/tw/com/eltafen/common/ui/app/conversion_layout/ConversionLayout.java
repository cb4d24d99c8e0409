package tw.com.eltafen.common.ui.app.conversion_layout;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ConversionLayout extends LinearLayout{
	private View contentView = null;
	
	public ConversionLayout(Context context) {
		super(context);
	}
	
	public void zoom(final View v , int zoom_anim){
		Animation zoom;
		zoom = AnimationUtils.loadAnimation(getContext(), zoom_anim);
		zoom.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The new view is added in zoom before the old one is removed here, so the layout
				// is never empty during the swap.
				if(contentView != null){
					removeView(contentView);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// contentView changes only at the end, so a zoom started before then still removes
				// the previous view.
				contentView = v;
			}
		});
		// Added first: an animation starts only when its view is drawn.
		addView(v);
		v.setAnimation(zoom);
		zoom.start();
	}

}
