/*
 * Resizes the activity's content view when the soft keyboard opens. A global layout listener calls
 * adjustHeight, which compares the window's visible height with the root height. While more than a
 * quarter of the root is hidden, it shrinks the view to the visible height, and afterwards it
 * restores the saved height. The listener keeps the instance reachable, so attach needs no
 * returned reference.
 */
package app.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {
    public View contentView;
    public FrameLayout.LayoutParams contentLayoutParams;
    public int originalHeight = 0;
    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    public int previousVisibleHeight;

    public KeyboardResizer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustHeight();
                }
            }
        );
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    /**
     * 计算内容区域可见高度
     */
    public final int computeVisibleHeight() {
        // The visible display frame leaves out what the keyboard and system bars cover.
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * 当键盘弹出和收起时调整高度
     */
    public final void adjustHeight() {
        int currentVisibleHeight = computeVisibleHeight();
        if (currentVisibleHeight != previousVisibleHeight) {
            // Example: root 2000 and visible 1200 give 800, which is above 500, so the height
            // becomes 1200. Visible 1900 gives 100 and restores the saved height.
            int heightDifference = contentView.getRootView().getHeight() - currentVisibleHeight;
            if (heightDifference > contentView.getRootView().getHeight() / 4) {
                // Saved once for the restore branch. While originalHeight is 0, nothing is restored.
                if (originalHeight == 0) originalHeight = contentLayoutParams.height;
                contentLayoutParams.height = contentView.getRootView().getHeight() - heightDifference;
            } else if (originalHeight != 0) {
                contentLayoutParams.height = originalHeight;
            }
            contentView.requestLayout();
            // Recorded so that later layout passes with an unchanged height do nothing.
            previousVisibleHeight = currentVisibleHeight;
        }
    }
}
