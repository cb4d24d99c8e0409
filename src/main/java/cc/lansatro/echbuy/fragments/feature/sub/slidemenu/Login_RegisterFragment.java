/*
 * Builds a screen with a header image and a two-page swipeable pager, one page for login and one
 * for registration. Login works either by username and password or through a Facebook session.
 * Both run the sign-in call on a worker thread and post back through the shared Handler. On
 * success they either open LatestEventsFragment and clear the stack, or return to the previous
 * fragment, depending on the mode read from the arguments. Static fields hold the context, the
 * host interfaces, the mode, the back target and the current instance, which the static Facebook
 * callback and the static nested page fragments need; the page fragments rely on setupView having
 * set them. onActivityResult forwards results to the active Facebook session so its login flow can
 * finish.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.interfce.SlidingMenuChangedListener;
import cc.lansatro.echbuy.custom_ui.CustomTitlePageIndicator;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.factories.signs.FacebookSign;
import cc.lansatro.echbuy.service.factories.signs.NormalSign;
import cc.lansatro.echbuy.service.factories.signs.SignService;
import cc.lansatro.echbuy.utils.StringUtils;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.viewpagerindicator.PageIndicator;

import java.util.Arrays;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ITabHostControl;
import tw.com.eltafen.lib.commonforums_master.fragments.SwitchFeatureFragment;

public class Login_RegisterFragment extends BasicSwitchFeatureFragment {
	public static String TAG = "Login_RegisterFragment";
	/**
	 * Argument key for an int choosing what happens after a successful login, either
	 * MOVE_TO_DEFAULT or BACK_PRE_FRAGEMNT; when it is absent, MOVE_TO_DEFAULT is used.
	 */
	public final static String BACK_MODE = "back_mode";
	/**
	 * Argument key for a fully qualified class name; setupView loads it with Class.forName, and in
	 * back mode it is pushed on the stack before returning.
	 */
	public final static String DEFAULT_BACK_FRGMENT = "back_fragment";

	/**
	 * After login, open LatestEventsFragment, clear the stack, show the tab host and notify the
	 * sliding menu.
	 */
	public final static int MOVE_TO_DEFAULT = 0;
	/**
	 * After login, go back to the previous fragment, first adding the back target if one was
	 * loaded.
	 */
	public final static int BACK_PRE_FRAGEMNT = 1;

	private static PageIndicator mIndicator;
	private static ViewPager mPager;
	/**
	 * Kept static because the static Facebook callback and the static nested page fragments have
	 * no reference to an outer instance; each setupView call overwrites these.
	 */
	private static Context context;
	private static ITabHostControl iTabHostControl;
	private static SlidingMenuChangedListener slidingMenuChangedListener;
	/**
	 * Read again on every setupView; with no arguments it resets to MOVE_TO_DEFAULT.
	 */
	private static int mode = MOVE_TO_DEFAULT;
	/**
	 * Keeps its previous value when no class name is passed or the name fails to load; toPre
	 * resets it to null.
	 */
	private static Class<?> back_fragment = null;
	private static SwitchFeatureFragment fragment;
	/**
	 * Bound to the looper of the thread that loads this class; the worker threads send all dialog,
	 * toast and navigation work through it.
	 */
	private static Handler handler = new Handler();
	/**
	 * Given to the Facebook login button, so every session state change goes to
	 * onSessionStateChange.
	 */
	private static Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private ViewFragmentAdapter adapter;
	/**
	 * Root view built in setupView and returned as is by onCreateView.
	 */
	private LinearLayout linearLayout;
	private View v;
	/**
	 * Used to size the header image to a fifth of the screen height.
	 */
	private DisplayMetrics metrics;

	/**
	 * Starts the Facebook sign-in only when the app is not yet logged in and the session has
	 * opened; a closed session is only logged. The wait dialog is created on every call but shown
	 * only on the sign-in path. On success it navigates according to mode. On failure it closes
	 * the session, clears its token and unsets the active session. The dialog is dismissed in
	 * finally either way.
	 */
	private static void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		final ProgressDialog dialog = DialogFactory.getInsatance().creatPleaseWaitDialog(context);
		Log.d(TAG, "EchBuyService.getInstance().isLogin() : " + EchBuyService.getInstance().isLogin());
		Log.d(TAG, "state.isOpened() : " + state.isOpened());
		if (EchBuyService.getInstance().isLogin() == false && state.isOpened()) {
			Log.d(TAG, "Logged in...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Views must be touched on the main thread, so even showing the dialog is
					// posted from this worker.
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.show();
						}
					});
					try {
						// A blocking call; any exception it throws skips the navigation post and
						// goes to the catch block.
						SignService.getInstance().sign("login_facebook",
								FacebookSign.packing(session.getAccessToken()));
						handler.post(new Runnable() {

							@Override
							public void run() {
								// A mode other than the two constants matches no case and leaves
								// the screen unchanged.
								switch (mode) {
								case MOVE_TO_DEFAULT:
									fragment.toNext(LatestEventsFragment.class);
									clearStack();
									iTabHostControl.tabHostShow();
									notifySlidingMenuChanged();
									break;
								case BACK_PRE_FRAGEMNT:
									// With no back target, toPre works on the stack as it stands.
									if (back_fragment != null) {
										getStackController().add(back_fragment);
									}
									fragment.toPre();
									notifySlidingMenuChanged();
									break;
								}
							}
						});

					} catch (Exception e) {
						Log.d("fbSginIn", "onSessionStateChange", e);
						session.closeAndClearTokenInformation();
						session.close();
						Session.setActiveSession(null);
					} finally {
						// Runs on success and on failure; because posts to one Handler run in
						// order, the dialog closes after the navigation post has run.
						handler.post(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}
				}
			}).start();

		} else if (state.isOpened() == false) {
			Log.d(TAG, "Logged out...");
		}
	}

	@Override
	protected void setupView(Activity activity) {
		metrics = activity.getResources().getDisplayMetrics();
		super.setupView(activity);
		// Stored statically for the toasts in checkText and the Facebook wait dialog.
		context = getActivity();
		// These host interfaces are optional; when the activity lacks one, the static field keeps
		// whatever value it had before.
		if (getActivity() instanceof ITabHostControl) {
			iTabHostControl = (ITabHostControl) getActivity();
		}
		if (getActivity() instanceof SlidingMenuChangedListener) {
			slidingMenuChangedListener = (SlidingMenuChangedListener) getActivity();
		}
		// LatestEventsFragment is the destination used by MOVE_TO_DEFAULT.
		addNeedFragment(LatestEventsFragment.class);
		if (getArguments() != null) {
			mode = getArguments().getInt(BACK_MODE, MOVE_TO_DEFAULT);
			String defaultBackFrag = getArguments().getString(DEFAULT_BACK_FRGMENT);
			if (defaultBackFrag != null) {
				try {
					// An unknown class name is only logged, and back_fragment keeps its earlier
					// value.
					back_fragment = Class.forName(defaultBackFrag);
				} catch (ClassNotFoundException e) {
					Log.d(TAG, "ClassNotFoundException", e);
				}
			}
		} else {
			mode = MOVE_TO_DEFAULT;
		}
		// Static handle that the worker-thread callbacks and the Facebook button use to navigate
		// from this instance.
		fragment = this;
		linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView titleImage = new ImageView(activity);
		// The header height is a fifth of the screen height; for example, a 1920-pixel-tall
		// display gives 384.
		titleImage.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				metrics.heightPixels / 5));
		titleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleImage.setImageResource(R.drawable.login_register_title_background);
		linearLayout.addView(titleImage);
		// This layout supplies the pager and the indicator that are looked up by id below.
		v = View.inflate(getActivity(), R.layout.simple_titles, null);
		linearLayout.addView(v);

		// Titles and page classes are parallel arrays: page 0 is LoginFragment and page 1 is
		// RegisterFragment.
		adapter = new ViewFragmentAdapter(getActivity(), getActivity().getSupportFragmentManager(), new String[] {
				getString(R.string.login), getString(R.string.register_for_free) }, new Class<?>[] {
				LoginFragment.class, RegisterFragment.class });
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mIndicator = (CustomTitlePageIndicator) v.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// No page events are handled; every callback is empty.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void toPre() {
		super.toPre();
		// setupView keeps the old target when no class name is passed, so resetting it here stops
		// a later back-mode login from pushing it again.
		back_fragment = null;
	}

	@Override
	public String getName() {
		return getString(R.string.login_register);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in setupView rather than inflated here, so the inflater and container
		// are ignored.
		return linearLayout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Facebook login activity to the active session so it can open
		// and fire the status callback.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * Login page with username and password fields, a normal login button and a Facebook login
	 * button. Normal login checks that both fields are non-empty, signs in on a worker thread,
	 * then navigates the same way as the Facebook path, using the outer class's static state.
	 */
	public static class LoginFragment extends Fragment {
		public static String TAG = "LoginFragment";
		private EditText username;
		private EditText password;
		private Button button;
		private LoginButton authButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int padding = (int) getResources().getDimension(R.dimen.list_padding);
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setPadding(padding, padding, padding, padding);

			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			username = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.username, 0, linearLayout)
					.getEditText();
			username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			username.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			password = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.password, 0, linearLayout)
					.getEditText();
			// Masks the typed characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setImeOptions(EditorInfo.IME_ACTION_DONE);
			password.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);

			LinearLayout buttonLinearLayout = new LinearLayout(getActivity());
			buttonLinearLayout.setGravity(Gravity.CENTER);
			buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
			buttonLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.addView(buttonLinearLayout);
			// Shared by both buttons so they get the same full width and the same vertical
			// margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, padding, 0, padding);

			button = new Button(getActivity());
			button.setLayoutParams(params);
			button.setBackgroundResource(R.drawable.corner_style_orange);
			button.setTextColor(getResources().getColor(android.R.color.white));
			button.setText(R.string.login);
			buttonLinearLayout.addView(button);

			// View.inflate with a parent returns that parent, so the Facebook button is found by
			// id inside buttonLinearLayout.
			authButton = (LoginButton) View.inflate(getActivity(), R.layout.facebook_login_btn, buttonLinearLayout)
					.findViewById(R.id.authButton);
			authButton.setLayoutParams(params);
			// Tied to the outer fragment, so the login activity's result arrives at its
			// onActivityResult.
			authButton.setFragment(fragment);
			authButton.setSessionStatusCallback(callback);
			authButton.setReadPermissions(Arrays.asList("public_profile", "user_status", "email", "user_birthday"));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shown on the main thread before the worker starts; the worker's finally
					// block dismisses it.
					final ProgressDialog dialog = DialogFactory.getInsatance().showPleaseWaitDialog(getActivity());
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String username = LoginFragment.this.username.getText().toString();
								String password = LoginFragment.this.password.getText().toString();
								// On empty input, checkText posts a field-specific toast and
								// throws; the catch block then also shows the general login error
								// toast.
								checkText(getString(R.string.username), username);
								checkText(getString(R.string.password), password);
								SignService.getInstance().sign("login_normal",
										NormalSign.packing(username, password));
								handler.post(new Runnable() {

									@Override
									public void run() {
										switch (mode) {
										case MOVE_TO_DEFAULT:
											fragment.toNext(LatestEventsFragment.class);
											clearStack();
											iTabHostControl.tabHostShow();
											notifySlidingMenuChanged();
											break;
										case BACK_PRE_FRAGEMNT:
											if (back_fragment != null) {
												getStackController().add(back_fragment);
											}
											fragment.toPre();
											notifySlidingMenuChanged();
											break;
										}
									}
								});
								// Posted after the navigation post, so the success toast appears
								// once the screen has changed.
								handler.post(new Runnable() {

									@Override
									public void run() {
										EchbuyCommonUI.showLoginSuccessToast(getActivity());
									}
								});
							} catch (Exception e) {
								Log.e(TAG, "sginIn failed", e);
								handler.post(new Runnable() {

									@Override
									public void run() {
										EchbuyCommonUI.showLoginErrorToast(getActivity());
									}
								});
							} finally {
								handler.post(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
									}
								});
							}
						}
					}).start();
				}
			});

			return linearLayout;
		}
	}

	/**
	 * Registration page with username, password, confirmation and email fields. It checks the
	 * fields and registers on a worker thread, then only shows a toast; it does not navigate.
	 */
	public static class RegisterFragment extends Fragment {
		private EditText username;
		private EditText password;
		private EditText confirm_password;
		private EditText email;
		private Button submit_btn;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int padding = (int) getResources().getDimension(R.dimen.list_padding);
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.setPadding(padding, padding, padding, padding);
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			username = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.username, 0, linearLayout)
					.getEditText();
			username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			username.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);

			password = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.password, 0, linearLayout)
					.getEditText();
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			password.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);

			confirm_password = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.confirm_password, 0,
					linearLayout).getEditText();
			confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirm_password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			confirm_password.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);

			email = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.email, 0, linearLayout)
					.getEditText();
			email.setImeOptions(EditorInfo.IME_ACTION_DONE);
			email.setSingleLine();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			LinearLayout buttonLinearLayout = new LinearLayout(getActivity());
			buttonLinearLayout.setGravity(Gravity.CENTER);
			buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
			buttonLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.addView(buttonLinearLayout);
			submit_btn = new Button(getActivity());
			submit_btn.setBackgroundResource(R.drawable.corner_style_orange);
			submit_btn.setText(R.string.register_for_free);
			submit_btn.setTextColor(getResources().getColor(android.R.color.white));
			buttonLinearLayout.addView(submit_btn);
			submit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ProgressDialog dialog = DialogFactory.getInsatance().showPleaseWaitDialog(getActivity());
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String username = RegisterFragment.this.username.getText().toString();
								String password = RegisterFragment.this.password.getText().toString();
								String confirm_password = RegisterFragment.this.confirm_password.getText().toString();
								String email = RegisterFragment.this.email.getText().toString();
								// Email is not checked for emptiness and is passed on exactly as
								// typed.
								checkText(getString(R.string.username), username);
								checkText(getString(R.string.password), password);
								checkText(getString(R.string.confirm_password), confirm_password);

								// On a mismatch it shows the failure toast and returns without
								// registering; the finally block still dismisses the dialog.
								if (!password.equals(confirm_password)) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											EchbuyCommonUI.showRegisterFailedToast(getActivity());
										}
									});
									return;
								}
								// Any exception here, including an empty field reported by
								// checkText, shows the same-account failure toast.
								EchBuyService.getInstance().register(username, password, confirm_password, email);
								handler.post(new Runnable() {

									@Override
									public void run() {
										EchbuyCommonUI.showRegisterSuccessToast(getActivity());
									}
								});
							} catch (Exception e) {
								Log.e(TAG, "sginIn failed", e);
								handler.post(new Runnable() {

									@Override
									public void run() {
										EchbuyCommonUI.showRegisterFailedToastSameAccount(getActivity());
									}
								});
							} finally {
								handler.post(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
									}
								});
							}
						}
					}).start();
				}
			});
			return linearLayout;
		}

	}

	/**
	 * For empty text, posts a toast made of the field label, a space and the no_empty string (for
	 * example, the username label followed by that text), then throws a bare Exception so the
	 * caller's catch block ends the attempt. Uses the static context set in setupView.
	 */
	private static void checkText(final String label, String text) throws Exception {
		if (StringUtils.isEmpty(text)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, label+" "+context.getString(R.string.no_empty), Toast.LENGTH_SHORT).show();

				}
			});
			throw new Exception();
		}
	}

	/**
	 * Notifies the host's listener after a successful login; does nothing when setupView found no
	 * listener.
	 */
	private static void notifySlidingMenuChanged() {
		if (slidingMenuChangedListener != null) {
			slidingMenuChangedListener.onChanged();
		}
	}
}
