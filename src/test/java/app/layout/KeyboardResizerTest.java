/*
 * Tests KeyboardResizer against a content view whose visible window frame is set by hand.
 * layoutWith stores a visible height, fires a global-layout event and returns the height the
 * resizer then left in the layout params. While the visible height is below the root height, the
 * content height follows it; when the full root height is visible again, the original
 * layout-params height comes back.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardResizerTest {
    /** A content view whose visible window height is set by hand (the examples use it too). */
    public static class Content extends View {
        public int visibleHeight;

        public Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            // The frame starts at 0, so its height equals visibleHeight, while the width comes
            // from the root view.
            outRect.set(0, 0, getRootView().getWidth(), visibleHeight);
        }

        public int layoutWith(int visible) {
            visibleHeight = visible;
            // No real keyboard opens under Robolectric, so the global-layout event is fired by
            // hand, just as a keyboard would trigger one.
            getViewTreeObserver().dispatchOnGlobalLayout();
            return getLayoutParams().height;
        }
    }

    @Test
    public void shrinksWhileTheKeyboardIsOpenAndRestores() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        activity.setContentView(content);
        int root = content.getRootView().getHeight();
        // Recorded before attach, so the final check can show that the resizer restores this
        // value.
        int original = content.getLayoutParams().height;

        KeyboardResizer.attach(activity);
        assertEquals(root / 2, content.layoutWith(root / 2));
        assertEquals(root / 3, content.layoutWith(root / 3));
        assertEquals(original, content.layoutWith(root));
    }
}
