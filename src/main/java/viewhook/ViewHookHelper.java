/*
 * Walks an activity's view tree from a root chosen by getRootView. Each clickable view gets a
 * ClickHook accessibility delegate, and the shared hooked set records which views already have
 * one. ClickHook turns each click notification into an app-click event sent through SdkCore.
 */
package viewhook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.tracking.EventFactory;
import app.tracking.SdkCore;
import model.SeAppClickModel;

/**
 * Hooks the clickable views of an activity so that each click is tracked as an app-click event.
 */
public abstract class ViewHookHelper {
    /**
     * Weak keys let hooked views be collected with their activity instead of being held here. The
     * synchronized wrapper lets walks on several threads share the set.
     */
    public static final Set<View> hooked = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * The decor view, else the content view.
     */
    public static ViewGroup getRootView(Activity activity, boolean decor) {
        if (decor && activity.getWindow() != null) {
            return (ViewGroup) activity.getWindow().getDecorView();
        }
        // Used when decor is false or the activity has no window.
        return activity.findViewById(android.R.id.content);
    }

    public static void hookViews(Activity activity, ViewGroup root) {
        // add is tried only after isClickable is true. So a view that is not clickable on one walk
        // is not recorded, and a later walk can still hook it. A view already in the set keeps its
        // first delegate.
        if (root.isClickable() && hooked.add(root)) {
            root.setAccessibilityDelegate(new ClickHook());
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Groups are recursed into and their own clickability is checked at the top of that
            // call. Leaf views are checked here.
            if (child instanceof ViewGroup) {
                hookViews(activity, (ViewGroup) child);
            } else if (child.isClickable() && hooked.add(child)) {
                child.setAccessibilityDelegate(new ClickHook());
            }
        }
    }

    /**
     * A click sends TYPE_VIEW_CLICKED through the view's accessibility delegate.
     */
    public static class ClickHook extends View.AccessibilityDelegate {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // The normal accessibility handling runs first, then the click is tracked.
            super.sendAccessibilityEvent(host, eventType);
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                SdkCore.getInstance().track(EventFactory.createAppClickEvent(new SeAppClickModel(host, null), false));
            }
        }
    }
}
