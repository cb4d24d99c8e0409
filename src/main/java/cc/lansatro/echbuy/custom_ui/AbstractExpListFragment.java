/*
 * Base fragment that builds its whole view tree in onCreate and returns that same tree from
 * onCreateView. The tree is a vertical LinearLayout. From top to bottom it holds a scroll view
 * wrapping the subclass's content view, an ExpList wired to a styled ExpListAdapter, and an
 * optional bottom view from the subclass. After building, onCreate calls reload, which passes the
 * shared adapter to the subclass's setAdapter so the subclass can fill it, for example through
 * addItem.
 */
package cc.lansatro.echbuy.custom_ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cc.lansatro.echbuy.R;

import java.util.HashMap;

import tw.com.eltafen.common.ui.app.listview.ExpList;
import tw.com.eltafen.common.ui.app.listview.ExpList.ExpListAdapter;

abstract public class AbstractExpListFragment extends Fragment {
	private ExpList expList;
	private ScrollView scrollView;
	private ExpListAdapter adapter = null;
	private LinearLayout l;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrollView = new ScrollView(new ContextThemeWrapper(getActivity(),
				R.style.EchbuyScorllViewStyle));
		scrollView.setFocusable(false);
		// Weight 1 lets the scroll view take the height left over once the list and the bottom
		// view are measured.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		scrollView.setLayoutParams(params);
		l = new LinearLayout(getActivity());
		l.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.VERTICAL);
		expList = new ExpList(getActivity());
		expList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		adapter = new ExpListAdapter(getActivity(), R.style.ExpItemStyle);
		adapter.setBackgroundStyleRes(R.array.ExpListStyle);
		adapter.setExpList(expList);
		expList.setAdapter(adapter);
		// Either hook may return null to leave that area out of the layout.
		View v = getContentView();
		if (v != null)
			scrollView.addView(getContentView());
		l.addView(scrollView);
		l.addView(expList);
		v = getBottomView();
		if (getBottomView() != null)
			l.addView(v);
		reload();
	}

	public void reload() {
		Log.d("onChanged", "reload");
		setAdapter(adapter);
	}

	public void addItem(String tag, HashMap<String, String> map) {
		adapter.addItem(tag, map);
	}

	abstract protected void setAdapter(ExpListAdapter adapter);

	/**
	 * 中間未展開的 顯示區域
	 */
	abstract protected View getContentView();

	/**
	 * 底部的區域
	 */
	abstract protected View getBottomView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tree already exists here because onCreate built it, so both content hooks have run
		// before the fragment is shown.
		return l;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public ExpList getExpList() {
		return expList;
	}
}
