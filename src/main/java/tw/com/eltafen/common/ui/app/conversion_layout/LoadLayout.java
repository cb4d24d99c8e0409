/*
 * Loads content in the background and swaps a progress bar for a result view. executeTask starts
 * an AsyncTask whose pre-execute step fades the progress bar in and calls preLoad, whose
 * background step sleeps for delay and then calls load, and whose post-execute step stores the
 * returned code and fades the result view in. The code selects a LoadHandler from loadHandlerMap,
 * which supplies the result view; otherwise a blank View is shown. The subclass provides the
 * listener through getLoadListener, which is called once from the constructor.
 */
package tw.com.eltafen.common.ui.app.conversion_layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

public abstract class LoadLayout extends FrameLayout {
	private static final String TAG = "LoadLayout";
	/**
	 * Milliseconds slept before load; 0 means no wait.
	 */
	private int delay = 0;
	public Handler handler = new Handler();
	/**
	 * The code returned by the last load, used as the key into loadHandlerMap.
	 */
	private Integer handleCode = 0;
	
	private Map<Integer, LoadHandler> loadHandlerMap = new HashMap<Integer, LoadHandler>();
	/**
	 * The view on screen; it starts as the progress bar.
	 */
	private View currentView = null;
	private ProgressBar progressBar = null;
	private Animation zoomIn = null;
	private Animation zoomOut = null;
	
	private LoadListener loadListener = null;
	private LoadAsyncTask task = null;
	
	public LoadLayout(Context context) {
		super(context);
		initial();
	}
	
	private void initial(){
		loadListener = getLoadListener();
		
		this.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getContext());
		progressBar.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setVisibility(View.VISIBLE);
		addView(progressBar);
		currentView = progressBar;
		
		// Both animations are 150 ms alpha fades shared across calls, so each show method replaces
		// their listeners before starting them.
		zoomOut = new AlphaAnimation(1.0f, 0.0f);
		zoomOut.setDuration(150);
		zoomOut.setRepeatCount(0);
		zoomOut.setRepeatMode(Animation.RESTART);
		zoomIn = new AlphaAnimation(0.0f, 1.0f);
		zoomIn.setDuration(150);
		zoomIn.setRepeatCount(0);
		zoomIn.setRepeatMode(Animation.RESTART);
	}
	
	/**
	 * A new AsyncTask is created each time because one instance can only be executed once. The
	 * params reach doInBackground, which ignores them.
	 */
	public void executeTask(Void... params){
		task = new LoadAsyncTask();
		task.execute(params);
	}
	
	/**
	 * cancel(true) interrupts the worker thread and makes onCancelled run instead of
	 * onPostExecute.
	 */
	public void cancelTask(){
		if(task != null)
			task.cancel(true);
	}
	
	public void reloadTask(Void... params){
		cancelTask();
		executeTask(params);
	}
	
	/**
	 * Any result view is removed, but the progress bar stays, and it is re-added if an earlier
	 * result swap removed it.
	 */
	private void showPreZoomAnimation(){
		if(currentView != null && currentView.getParent() == LoadLayout.this){
			if(currentView != progressBar)
				removeView(currentView);
		}
		
		if(progressBar.getParent() != LoadLayout.this)
			addView(progressBar);

		zoomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Setting this at the start means the next result fade-out targets the progress
				// bar.
				currentView = progressBar;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		progressBar.startAnimation(zoomIn);
		
	}
	
	// Fades out the current view, then fades in the result view
	private void showResultZoomAnimation(final View switchView){
		// The result view is added invisible so it takes its place in the frame without showing
		// before its fade-in.
		if(switchView.getParent() != LoadLayout.this){
			switchView.setVisibility(View.INVISIBLE);
			addView(switchView);
		}
		
		if(currentView.getParent() != LoadLayout.this){
			currentView.setVisibility(View.INVISIBLE);
			addView(currentView);
		}
		
		

		zoomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				currentView = switchView;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// task is cleared only once the fade-in ends.
				task = null;
			}
		});
		
		zoomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting defers the removal and the next fade until after the animation callback
				// has returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// currentView is still the old view here, because zoomIn reassigns it only
						// when it starts.
						removeView(currentView);
						switchView.setVisibility(View.VISIBLE);
						switchView.startAnimation(zoomIn);
					}
				});
			}
		});
		
		currentView.setVisibility(View.VISIBLE);
		currentView.startAnimation(zoomOut);
	}
	
	
	private void showResultAnimation(){
		// The blank view is kept when there is no listener, no handler for the code, or the
		// handler returns no view.
		View view = new View(getContext());
		if(loadListener != null){
			LoadHandler loadHandler = loadHandlerMap.get(handleCode);
			if(loadHandler != null){
				// handle runs on the UI thread, before getView.
				loadHandler.handle();
				View handlerView = loadHandler.getView(getContext());
				if (handlerView != null)
					view = handlerView;
			}
		}
		if(view != null)
			showResultZoomAnimation(view);
	}
	
	public Map<Integer, LoadHandler> getLoadHandlerMap(){
		return loadHandlerMap;
	}
	
	public void setDelay(int delay){
		this.delay = delay;
	}
	
	public abstract LoadListener getLoadListener();

	
	
	public interface LoadHandler{
		public void handle();
		public View getView(Context context);
	}
	
	public interface LoadListener{
		abstract void preLoad();
		abstract void onPostExecute();
		abstract void onCancel();
		abstract int load();
	}
	
	private class LoadAsyncTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showPreZoomAnimation();
			if(loadListener != null)
				loadListener.preLoad();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(loadListener != null)
				loadListener.onCancel();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(loadListener != null)
				loadListener.onPostExecute();
			// The code is stored after the listener's onPostExecute and before the handler lookup
			// that uses it.
			handleCode = result;
			showResultAnimation();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// An interrupt from cancelTask is swallowed, so load can still be called after
				// cancellation.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			// Without a listener the code is 0.
			if(loadListener != null)
				return loadListener.load();
			else
				return 0;
		}
		
	}

}
