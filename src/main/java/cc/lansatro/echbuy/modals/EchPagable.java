package cc.lansatro.echbuy.modals;

import java.util.Collection;

import org.json.JSONObject;

/**
 * One page of a list reply. The subclass builds the results; next is the absolute URL of the
 * following page, or "null" (a JSON null) or "" when there is none.
 */
public abstract class EchPagable<T> {
    private String next;

    public EchPagable(JSONObject jsonObject) {
        next = jsonObject.optString("next");
    }

    public String getNext() {
        return next;
    }

    /**
     * Generic in its return type so that an override may return a Collection while a caller
     * takes a List.
     */
    public abstract <C extends Collection<T>> C getResults();
}
