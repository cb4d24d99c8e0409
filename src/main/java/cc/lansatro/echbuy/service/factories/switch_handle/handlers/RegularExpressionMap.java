/*
 * A HashMap keyed by Pattern whose get and containsKey take a path instead of a key: each turns
 * its argument into text with String.valueOf and scans the entries for a pattern matching that
 * text in full. put and remove stay the plain HashMap ones, keyed by the Pattern object.
 */
package cc.lansatro.echbuy.service.factories.switch_handle.handlers;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionMap extends HashMap<Pattern, UrlPerformListener> {

	@Override
	public boolean containsKey(Object key) {
		if (getPattern(key) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public UrlPerformListener get(Object key) {
		Pattern pattern = getPattern(key);
		if (pattern == null) {
			return null;
		}
		return super.get(pattern);
	}

	private Pattern getPattern(Object key) {
		String str = String.valueOf(key);
		Log.d("getPattern", "key : " + str);

		Pattern matched = null;

		for (Map.Entry<Pattern, UrlPerformListener> e : this.entrySet()) {
			Pattern p = e.getKey();
			Matcher m = p.matcher(str);
			Log.d("getPattern", e.getKey().pattern());
			if (m.matches()) {
				matched = e.getKey();
				break;
			}
		}

		return matched;
	}
}
