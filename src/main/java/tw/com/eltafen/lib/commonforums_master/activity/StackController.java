/*
 * Keeps an ordered list of classes used as a stack, with the last one added on top, plus listeners
 * that fire once when the stack is cleared. Callers push with add, read with getCurrStackClass or
 * get, and remove entries by index.
 */
package tw.com.eltafen.lib.commonforums_master.activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StackController {
    private final List<Class<?>> stack = new ArrayList<Class<?>>();
    
    private final List<OnStackClearListener> onStackClearListeners = new ArrayList<OnStackClearListener>();
    
    public List<Class<?>> getStack() {
        // Returns the live list, so changes made through it change the stack itself.
        return stack;
    }
    
    /**
     * @return the class on top of the stack, or null if the stack is empty
     */
    public Class<?> getCurrStackClass() {
        return stack.size()>0? stack.get(stack.size() - 1) : null;
    }
    
    public int getStackCount() {
        return stack.size();
    }
    
    public void add(Class<?> cls) {
        stack.add(cls);
    }
    
    public void remove(int i) {
        stack.remove(i);
    }
    
    public Class<?> get(int i) {
        return stack.get(i);
    }
    
    public void clearStack() {
        // The stack is cleared before any listener runs, so getStackCount() is already 0 inside
        // onClear().
        stack.clear();
        // Each listener is notified once and then dropped
        final Iterator<OnStackClearListener> iter = onStackClearListeners.iterator();
        while(iter.hasNext()) {
            final OnStackClearListener onStackClearListener = iter.next();
            onStackClearListener.onClear();
            iter.remove();
        }
    }
    
    public void addOnStackClearListener(OnStackClearListener onStackClearListener) {
        // A null listener is ignored, and a listener added twice is called twice on the next
        // clear.
        if(onStackClearListener!=null) {
            onStackClearListeners.add(onStackClearListener);
        }
    }
    
    public interface OnStackClearListener {
        void onClear();
    }
}
