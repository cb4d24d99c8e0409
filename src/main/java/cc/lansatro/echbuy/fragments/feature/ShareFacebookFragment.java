/*
 * Shows the Facebook share page for a URL passed in the arguments under URL_TAG, inside a WebView
 * built in setupView and returned by onCreateView. The URL is UTF-8 encoded into the sharer's u
 * parameter. If the argument is missing or encoding fails, a toast appears and nothing loads.
 */
package cc.lansatro.echbuy.fragments.feature;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;

import java.net.URLEncoder;

public class ShareFacebookFragment extends BasicSwitchFeatureFragment{
	private final String FB_SHARER = "http://www.facebook.com/sharer.php";
	
	public static final String URL_TAG = "share_url";
	
	private WebView webView;
	
	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		
		webView = new WebView(getActivity());
		webView.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT
				));
		webView.setWebViewClient(webViewClient);
		try {
			String url = FB_SHARER + "?u=" +  URLEncoder.encode(getArguments().getString(URL_TAG), "utf8");
			webView.loadUrl(url);
		} catch (Exception e) {
			EchbuyCommonUI.showToast(getActivity(), "找不到分享內容");
		}
	}
	
	@Override
	public String getName() {
		return "Facebook分享";
	}
	
	/**
	 * Loads every link inside this WebView instead of handing it to another app.
	 */
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return webView;
	}
}
