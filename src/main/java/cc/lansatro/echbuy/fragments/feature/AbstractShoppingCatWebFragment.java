/*
 * Adds asynchronous loading to the shopping car base fragment: subclasses fetch data in load_data
 * and supply the view shown on success. setupView creates a LoadLayout that uses this fragment as
 * its load listener. It fills the layout's handler map, keyed by result code, with views for
 * network error, success, empty data, server error, 403 and 404, plus a 401 handler that sends the
 * user to login. onCreateView starts the load task and returns the layout itself, so setupView
 * must run first. load turns the outcome of load_data into one of those keys, and handle runs the
 * matching handler's action.
 */
package cc.lansatro.echbuy.fragments.feature;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEchbuyDescriptionView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.Login_RegisterFragment;
import cc.lansatro.echbuy.service.EchBuyService;

import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout;
import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public abstract class AbstractShoppingCatWebFragment extends AbstractShoppingCatFragment implements LoadLayout.LoadListener{
	/**
	 * Result codes that load returns and that key the handlers. Client failures use their own
	 * status codes, such as 401, so these small values stay clear of them.
	 */
	protected static final int INTERNET_ERROR = -1;
	protected static final int DEF_SUCCESS = 2;
	protected static final int DEF_CLIENT_ERROR= 4;
	protected static final int DEF_SERVER_ERROR= 5;
	protected static final int DEF_EMPTY_DATA = 6;
	
	private LoadLayout loadLayout;
	/**
	 * Holds whichever 403 or 404 view was built last, so onDestroy can recycle it.
	 */
	private AbstractEchbuyDescriptionView descriptionView= null;

	protected void initLoadHandler(
			Map<Integer, LoadLayout.LoadHandler> map) {
		map.put(INTERNET_ERROR, new LoadLayout.LoadHandler() {
			@Override
			public void handle() {
				
			}

			@Override
			public View getView(Context context) {
				View view = View.inflate(context, R.layout.internet_error_layout, null);
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Retries only when the finger lifts; returning true consumes the whole
						// gesture.
						if(event.getAction() == MotionEvent.ACTION_UP)
							loadLayout.reloadTask();
						return true;
					}
				});
				return view;
			}
		});
		
		map.put(DEF_SUCCESS, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
			}
			
			@Override
			public View getView(Context context) {
				return getSuccessView();
			}
		});
		
		map.put(DEF_EMPTY_DATA, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
				
			}
			
			@Override
			public View getView(Context context) {
				AutoResizeTextView textView = new AutoResizeTextView(
						getActivity());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
								FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				textView.setText(getString(R.string.no_product));
				
				return textView;
			}
		});
		
		map.put(DEF_SERVER_ERROR, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
				
			}
			
			@Override
			public View getView(Context context) {
				
				View view = View.inflate(context, R.layout.internet_error_layout, null);
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP)
							loadLayout.reloadTask();
						return true;
					}
				});
				return view;
			}
		});
		
		// A ClientException with status 403 ends up here because load returns its status code
		// unchanged.
		map.put(403, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
				
			}
			
			@Override
			public View getView(Context context) {
				descriptionView = new AbstractEchbuyDescriptionView(context, null,
							R.style.EchbuyAccessDenyTheme) {
					@Override
					public void setDescriptionText(TextView textView) {
						textView.setText(getString(R.string.forbidden));
					}
				};

				return descriptionView;
			}
			
		});

		map.put(404, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
				
			}
			
			@Override
			public View getView(Context context) {
				descriptionView = new AbstractEchbuyDescriptionView(context, null,
							R.style.EchbuyConnotFoundTheme) {
					@Override
					public void setDescriptionText(TextView textView) {
						textView.setText(getString(R.string.not_found));
					}
				};

				return descriptionView;
			}
			
		});
		
		map.put(401, new LoadLayout.LoadHandler() {
			
			@Override
			public void handle() {
				toLogin();
			}
			
			@Override
			public View getView(Context context) {
				// Gives no view for 401; its handle sends the user to login instead.
				return null;
			}
			
		});
	}

	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		addNeedFragment(Login_RegisterFragment.class);
		loadLayout = new LoadLayout(getActivity()) {
			@Override
			public LoadLayout.LoadListener getLoadListener() {
				return AbstractShoppingCatWebFragment.this;
			}
		};
		loadLayout.setDelay(300);
		// Handlers must be in the map before onCreateView calls execute.
		initLoadHandler(getLoadHandlers());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		execute();
		return loadLayout;
	}

	@Override
	public int load() {
		// Stays a network error unless a branch below sets another code.
		int result = INTERNET_ERROR;
		try {
			load_data();
			Log.d("SwitchFeatureFragment", "load success");
			result = DEF_SUCCESS;
		} catch (EmptyResponseException e) {
			Log.e("SwitchFeatureFragment", "load EmptyResponseException", e);
			result = DEF_EMPTY_DATA;
		} catch (ClientException e) {
			Log.e("SwitchFeatureFragment", "load ClientException", e);
			// The status code becomes the result; for example, 404 selects the not-found view.
			result = e.getStatusCode();
		} catch (ServerException e) {
			Log.e("SwitchFeatureFragment", "load ServerException", e);
			result = DEF_SERVER_ERROR;
		} catch (NetworkErrorException e) {
			result = INTERNET_ERROR;
			Log.e("SwitchFeatureFragment", "load NetworkErrorException", e);
		} catch (Exception e) {
			result = INTERNET_ERROR;
			Log.e("SwitchFeatureFragment", "load Exception", e);
		}
		return result;
	}
	
	public void execute(){
		loadLayout.executeTask();
	}

	public void cancel() {
		loadLayout.cancelTask();
	}
	
	public void reload(){
		loadLayout.reloadTask();
	}
	
	/**
	 * When signed out, it swaps in the login fragment with a slide-in animation and passes the
	 * keep flag to replace. When signed in and the fragment is not kept, it adds its own class
	 * back to the stack controller before toPre, so the page runs again.
	 */
	private void toLogin(){
		if(!EchBuyService.getInstance().isLogin()){
			Bundle bundle = new Bundle();
			bundle.putInt("back_mode", Login_RegisterFragment.BACK_PRE_FRAGEMNT);
			// 如果是要丟棄這頁，才需要回原本頁面
			if(!isKeepFragment()){
				Log.d("toLogin", "isNotKeepFragment "+getSlefClass().getName());
				bundle.putString("back_fragment", getSlefClass().getName());
			}else{
				Log.d("toLogin", "isKeepFragment");
			}
			int[] args = new int[]{R.anim.push_buttom_in,R.anim.push_buttom_out};
			replace(Login_RegisterFragment.class, bundle, args, isKeepFragment());
		}else{
			// 登入完成需要再次執行，所以也要再次加入back stack
			if(!isKeepFragment()){
				getStackController().add(getSlefClass());
				toPre();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the task that execute started, along with the recycle below.
		loadLayout.cancelTask();
		if(descriptionView != null)
			descriptionView.recycle();
	}
	
	/**
	 * Subclasses return true to keep this fragment when login replaces it; back_fragment is then
	 * left out of the bundle.
	 */
	protected boolean isKeepFragment(){return false;}
	
	private Map<Integer, LoadLayout.LoadHandler> getLoadHandlers(){
		return loadLayout.getLoadHandlerMap();
	}
	 
	/**
	 * A status with no registered handler, such as DEF_CLIENT_ERROR, does nothing.
	 */
	public void handle(Integer status) {
		if(getLoadHandlers().containsKey(status)){
			getLoadHandlers().get(status).handle();
		}
	}
	
	/**
	 * Thrown EmptyResponseException, ClientException, ServerException or NetworkErrorException
	 * selects the matching view through load.
	 */
	protected abstract void load_data() throws Exception;
	
	protected abstract View getSuccessView();
}
