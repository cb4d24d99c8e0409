/*
 * Base fragment that moves between fragment classes through its host activity, once that activity
 * implements Switchable. onAttach runs setupView, whose refresh binds the activity as switchable.
 * Until then switchable is null and every navigation call only logs. Going forward pushes the
 * current class onto a stack shared by all instances. Going back pops the last class and switches
 * to it, or hands the back press to the activity when the stack is empty. Each move records a
 * shared status and reports it to this instance's listener. The left and right views it returns
 * are the activity's back and next buttons.
 */
package tw.com.eltafen.lib.commonforums_master.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.eltafen.lib.commonforums_master.R;
import tw.com.eltafen.lib.commonforums_master.activity.BasicMainPane;
import tw.com.eltafen.lib.commonforums_master.activity.StackController;
import tw.com.eltafen.lib.commonforums_master.ui.TabController;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

/**
 * <p>
 * This Fragment is basic Fragment for don't be using viewpage and 
 * support switching Fragments via back and forth without creating 
 * a new Fragment each time you switch.
 * Fragment use the same interface by inherited Fragments, 
 * allowing the end user to quickly switch between the Fragment. 
 * A single Activity works if you want to have a Fragment, 
 * which we call it mainpane.
 * 
 * 
 */

public abstract class SwitchFeatureFragment extends Fragment implements BasicMainPane.SwitchCallBacks{
	public static final String TAG = "SwitchFeatureFragment";
	/**
	 * Static, so every subclass instance reads and writes one back stack; onResume swaps it for
	 * the activity's controller.
	 */
	private static StackController stackController = new StackController();
	/**
	 * Static marker set by replace to the class that performed the replace, and cleared by toPre.
	 */
	private static Class<?> keep_fragment = null;
	
	/**
	 * Static, so it holds the last navigation direction taken by any instance, not just this one.
	 */
	private static SwitchFeatureStatus status = SwitchFeatureStatus.NONE;

	protected Bundle bundle = null;
	protected Class<?> next_cls;
	private TextView rightBtn;
	private ImageView leftBtn;
	protected String pre_name = "";
	protected String next_name = "";
	
	/**
	 * Bound in refresh only when the activity implements Switchable.
	 */
	private Switchable switchable = null;
	private OnSwitchFeatureStatusChanged onSwitchFeatureStatusChanged = null;

	public Class<?> getSlefClass(){
		return getClass();
	}
	
    /**
     * Default bundles for back and forward switches are this fragment's own arguments; a subclass
     * can override either one to pass other data.
     */
    protected Bundle switchToPrevBundle(){
		return getArguments();
	}
	protected Bundle switchToNextBundle(){
		return getArguments();
	}

    /**
     * Reached from onAttach, so the arguments are cached and the activity is bound before the view
     * is created.
     */
    protected void setupView(Activity activity){
    	bundle = getArguments();
    	refresh();
    }
	
	/**
	 * Stores the label and target so getRightBtn can build the next button, registers the target
	 * with the activity, then refresh makes the activity rebuild its bar.
	 */
	public void activeRightBtn(String name ,Class<?> cls,Bundle bundle) {
		if(switchable != null){
			next_name = name;
			next_cls = cls;
			switchable.addFragment(cls,bundle);
			refresh();
		} else {
			Log.d(TAG, getActivity().getClass().toString() + " is not instanceof Switchable");
		}	
	};
	
	@Override
	public View getCenterView() {
		
		return null;
	}

	/**
	 * Returns the back button only when the shared stack has at least one entry; with an empty
	 * stack it is hidden and null is returned.
	 */
	@Override
	public View getLeftBtn(Context context) {
		View view = null;
		leftBtn = getDefaultLeftBtn(context);
		if(leftBtn != null){
			if(stackController.getStack().size() > 0){
				pre_name = "";
				leftBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
				leftBtn.setVisibility(View.VISIBLE);
				view = leftBtn;
			} else{
				leftBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		return view;
	}

	@Override
	public View getRightBtn(Context context) {
		rightBtn = UIFactory.createNavigationTextView(context);
		// Any of an empty label, a null label or a null target class means no next button is
		// returned.
		if("".equals(next_name) || next_name == null || next_cls == null){
			return null;
		} else{
			rightBtn.setText(next_name);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes through the one-argument toNext, so the destination receives
					// switchToNextBundle().
					toNext(next_cls);
				}
			});
			
		}
		return rightBtn;
	}
	
	protected ImageView getDefaultLeftBtn(Context context) {
		if(getActivity() == null){
			Log.d("BackButton", "getActivity is null");
		}
		// The back button is a square whose side is the height_one_unit dimension, drawn on a
		// transparent background.
		int size = (int) context.getResources().getDimension(R.dimen.height_one_unit);
		ImageButton back = new ImageButton(context);
		back.setImageResource(R.drawable.ic_action_back);
		back.setScaleType(ImageView.ScaleType.FIT_CENTER);
		back.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		
		back.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return back;
	}

	@Override
	public void onBackPressed() {
		toPre();
	}
	
	public void toNext(Class<?> next_cls, Bundle bundle) {
		// The current class is pushed before switching so a later toPre can return here; the
		// status becomes NEXT even when no switch happened.
		stackController.add(getSlefClass());
		if(switchable != null){
			switchable.switchContent(next_cls, bundle,TabController.FROM_LEFT());
		} else {
			Log.d(TAG, getActivity().getClass().toString() + " is not instanceof Switchable");
		}
		setStatus(SwitchFeatureStatus.NEXT);
	}
 
	public void toNext(Class<?> next_cls) {
		stackController.add(getSlefClass());

		if(switchable != null){
			switchable.switchContent(next_cls, switchToNextBundle() ,TabController.FROM_LEFT());
		} else {
			Log.d(TAG, getActivity().getClass().toString() + " is not instanceof Switchable");
		}
		setStatus(SwitchFeatureStatus.NEXT);
	}

	public void toPre() {

		// True when at least one class is stacked. With a count of 2, the class at index 1 is read
		// and removed, leaving 1, and is shown with the right-side animation.
		boolean hasPre = (stackController.getStackCount() - 1 ) > -1 ? true : false ;

		if(!hasPre){
			if(getActivity() != null){
				// With an empty stack the activity's own back handling runs instead, which can
				// finish it.
				getActivity().onBackPressed();
			}
		} else {
			Class<?> tag = stackController.get(stackController.getStackCount() - 1);
			stackController.remove(stackController.getStackCount() - 1);
			Log.d("toPre", tag.toString() + ": " +String.valueOf(stackController.getStackCount()));
			if(switchable != null){
				switchable.switchContent(tag, switchToPrevBundle(),TabController.FROM_RIGHT());
			} else {
				Log.d(TAG, getActivity().getClass().toString() + " is not instanceof Switchable");
			}
			// Going back cancels any pending replace marker.
			setKeep_fragment(null);
			setStatus(SwitchFeatureStatus.BACK);
		}
	}
	
	public int getStackCount(){
		return stackController.getStackCount();
	}
	
	public static void clearStack(){
		stackController.clearStack();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Placeholder content: a centred text view showing getName() in 30-unit text fills the
		// container.
		TextView tv = new TextView(inflater.getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(30);
		tv.setText(getName());
		return tv;
	}
	
	protected void refresh(){//中間連結switchable
		// The activity is told to refresh, then take this fragment's name, then set up its view,
		// in that order.
		if(getActivity() instanceof Switchable){
			switchable = (Switchable) getActivity();
			switchable.refresh();
			switchable.setName(getName());
			switchable.setupView();
		}
	}
	
	public void setOnSwitchFeatureStatusChanged(OnSwitchFeatureStatusChanged onSwitchFeatureStatusChanged){
		this.onSwitchFeatureStatusChanged = onSwitchFeatureStatusChanged;
	}
	
	public static interface OnSwitchFeatureStatusChanged{
		public void onStatusChange(SwitchFeatureStatus  status);
	}
	
	public void addOnStackClearListener(StackController.OnStackClearListener onStackClearListener){
		stackController.addOnStackClearListener(onStackClearListener);
	}
	

	
	/**
	 * Registers a class with the activity without switching to it, so a later switch can find it.
	 */
	public void addNeedFragment(Class<?> fragment_class){
		addNeedFragment(fragment_class, null);
	}
	
	public void addNeedFragment(Class<?> fragment_class,Bundle bundle){
		if(switchable != null){
			switchable.addFragment(fragment_class, bundle);
		}
	}

	
	/**
	 * Switches without touching the stack or status, so toPre will not come back to this fragment.
	 */
	public void directSwicthTo(Class<?> fragment_class,Bundle bundle,int[] anim){
		if(switchable != null){
			switchable.switchContent(fragment_class, bundle, anim);
		}
	}
	
	public void directSwicthToFromLeft(Class<?> fragment_class,Bundle bundle){
		directSwicthTo(fragment_class, bundle, TabController.FROM_LEFT());
	}
	public void directSwicthToFromRight(Class<?> fragment_class,Bundle bundle){
		directSwicthTo(fragment_class, bundle, TabController.FROM_RIGHT());
	}

	public void directSwicthToNoAnim(Class<?> fragment_class,Bundle bundle){
		directSwicthTo(fragment_class, bundle, TabController.NONE());
	}
	
	//replace fragment
	public void replace(Class<?> fragment_class,Bundle bundle,int[] anim ,boolean isKeep){
		// The stack push is optional: with isKeep false, going back from the new fragment skips
		// this one.
		setKeep_fragment(getSlefClass());
		if(isKeep){
			stackController.add(getSlefClass());
		}
		if(switchable != null){
			switchable.switchContent(fragment_class, bundle, anim);
		} else {
			Log.d(TAG, getActivity().getClass().toString() + " is not instanceof Switchable");
		}
		setStatus(SwitchFeatureStatus.NEXT);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setupView(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() instanceof Switchable){
			// switchable is non-null here because the same instanceof check in refresh already
			// bound it during onAttach. Since the field is static, the activity's controller
			// replaces the stack for every instance.
			stackController = switchable.getStackController();
		}
	}
	
	/**
	 * toString gives the lowercase label, which setStatus writes to the log.
	 */
	public static enum SwitchFeatureStatus{
		BACK("back") ,NEXT("next"), NONE("none");
		String name;
		private SwitchFeatureStatus(String name){
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
	}
	
	public void setStatus(SwitchFeatureStatus status){
		// The shared status is written first, so the listener sees the new value through either
		// its argument or getStatus.
		SwitchFeatureFragment.status = status;
		Log.d("setStatus", "setStatus: " + status.toString());
		if(onSwitchFeatureStatusChanged != null)
			onSwitchFeatureStatusChanged.onStatusChange(SwitchFeatureFragment.status);
	}
	
	public SwitchFeatureStatus getStatus(){	
		return status;
	}


	public Class<?> getCurrStackClass(){
		return stackController.getCurrStackClass();
	}

	
	public static Class<?> getKeep_fragment() {
		return keep_fragment;
	}

	public static void setKeep_fragment(Class<?> fragment) {
		SwitchFeatureFragment.keep_fragment = fragment;
	}


	public static StackController getStackController() {
		return stackController;
	}
	
	
}
