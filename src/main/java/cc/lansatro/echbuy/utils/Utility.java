package cc.lansatro.echbuy.utils;

/**
 * The app's name for the UI kit's list helpers (setListViewHeightBasedOnChildren).
 */
public class Utility extends tw.com.eltafen.common.ui.app.utils.Utility {
}
