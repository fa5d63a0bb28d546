/*
 * Verifies ClassicsHeader under Robolectric: how building it from code or from XML attributes sets
 * its texts, colours, sizes and visibility, and how it keeps the last refresh time in a
 * SharedPreferences file named ClassicsHeader. It also checks how its views change through each
 * RefreshState and when a refresh finishes. The time is stored under LAST_UPDATE_TIME plus the
 * host activity's class name. Expected strings are built with the same header_update format and
 * date pattern the header shows, so the checks do not depend on the time zone.
 */
package app.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sobot.widget.refresh.layout.constant.RefreshState;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.R;
import security.level.SpinnerStyle;

@RunWith(RobolectricTestRunner.class)
public class ClassicsHeaderTest {
    /**
     * A fresh activity for each test, since JUnit builds a new instance per test method.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    SharedPreferences prefs() {
        return activity.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
    }

    /**
     * Formats a time as MM-dd HH:mm in the default zone and inserts it into header_update, giving
     * the text the header is expected to show.
     */
    String timeText(long millis) {
        return activity.getString(R.string.header_update, new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis)));
    }

    @Test
    public void headerFromCodeShowsAndStoresTheTime() {
        String key = "LAST_UPDATE_TIME" + Activity.class.getName();
        // Building a header with no saved time writes the current time into the preferences.
        ClassicsHeader header = new ClassicsHeader(activity);

        assertEquals(activity.getString(R.string.header_pulling), header.mTitleText.getText().toString());
        assertEquals(View.VISIBLE, header.mArrowView.getVisibility());
        assertSame(header.mArrowDrawable, header.mArrowView.getDrawable());
        assertEquals(activity.getColor(R.color.header_arrow), header.mArrowDrawable.paint.getColor());
        assertEquals(View.GONE, header.mProgressView.getVisibility());
        long stored = prefs().getLong(key, 0);
        // The stored value must be within a minute of now, so it was written during construction.
        assertTrue(System.currentTimeMillis() - stored < 60000);
        assertEquals(timeText(stored), header.lastUpdateView.getText().toString());

        // 86400000 ms is one day after the epoch, 01-02 00:00 in UTC; timeText renders it in the
        // local zone, so the expectation matches whatever zone the test runs in.
        prefs().edit().putLong(key, 86400000L).commit();
        // A second header reads the saved value instead of overwriting it with the current time.
        assertEquals(timeText(86400000L), new ClassicsHeader(activity).lastUpdateView.getText().toString());
    }

    @Test
    public void headerInAFragmentActivityStoresNothing() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so the host already holds a fragment when the
        // header is built.
        host.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();

        ClassicsHeader header = new ClassicsHeader(host);

        // In this host the header keeps no preferences handle and the file stays empty, yet the
        // header still shows the current time.
        assertNull(header.preferences);
        assertEquals(timeText(header.lastUpdateTime.getTime()), header.lastUpdateView.getText().toString());
        assertTrue(System.currentTimeMillis() - header.lastUpdateTime.getTime() < 60000);
        assertTrue(host.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void headerFromAttributes() {
        // Each attribute overrides one default; the assertions below read back the resulting
        // fields and views.
        ClassicsHeader header = new ClassicsHeader(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textPulling, "P").addAttribute(R.attr.textLoading, "L")
                .addAttribute(R.attr.textRelease, "R").addAttribute(R.attr.textFinish, "F")
                .addAttribute(R.attr.textFailed, "X").addAttribute(R.attr.textTwoLevel, "2")
                .addAttribute(R.attr.textRefreshing, "G").addAttribute(R.attr.textUpdate, "U %s")
                .addAttribute(R.attr.arrowColor, "#FF00FF00").addAttribute(R.attr.progressColor, "#FFFF0000")
                .addAttribute(R.attr.drawableArrowSize, "30px").addAttribute(R.attr.drawableSize, "40px")
                .addAttribute(R.attr.drawableMarginRight, "7px").addAttribute(R.attr.finishDuration, "900")
                .addAttribute(R.attr.enableLastTime, "false").addAttribute(R.attr.spinnerStyle, "1")
                .addAttribute(R.attr.textSizeTitle, "21px").addAttribute(R.attr.textSizeTime, "11px")
                .addAttribute(R.attr.primaryColor, "#FF00FFFF")
                .build());

        assertEquals("P", header.mTitleText.getText().toString());
        assertEquals("L|R|F|X|2|G", String.join("|", header.loadingText, header.releaseToRefreshText,
                header.finishText, header.failedText, header.releaseToTwoLevelText, header.refreshingText));
        assertTrue(header.lastUpdateView.getText().toString().startsWith("U "));
        assertEquals(0xFF00FF00, header.mArrowDrawable.paint.getColor());
        assertEquals(0xFFFF0000, header.mProgressDrawable.paint.getColor());
        RelativeLayout.LayoutParams arrow = (RelativeLayout.LayoutParams) header.mArrowView.getLayoutParams();
        RelativeLayout.LayoutParams progress = (RelativeLayout.LayoutParams) header.mProgressView.getLayoutParams();
        // Both images end up 40 by 40 with a 7px right margin: drawableSize sizes the arrow and
        // the progress view, and the 30px arrow size does not win over it.
        assertEquals("40 40 7 40 40 7", arrow.width + " " + arrow.height + " " + arrow.rightMargin + " "
                + progress.width + " " + progress.height + " " + progress.rightMargin);
        assertEquals(900, header.mFinishDuration);
        // enableLastTime false hides the time line with GONE rather than INVISIBLE.
        assertEquals(View.GONE, header.lastUpdateView.getVisibility());
        // The spinnerStyle integer is an index into SpinnerStyle.ALL.
        assertSame(SpinnerStyle.ALL[1], header.mSpinnerStyle);
        assertEquals(21f, header.mTitleText.getTextSize(), 0f);
        assertEquals(11f, header.lastUpdateView.getTextSize(), 0f);
        // primaryColor becomes a ColorDrawable background.
        assertEquals(0xFF00FFFF, ((ColorDrawable) header.getBackground()).getColor());

        header = new ClassicsHeader(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.accentColor, "#FF3366FF").addAttribute(R.attr.drawableProgressSize, "30px").build());
        // accentColor drives both text colours, but the time line gets alpha 0xCC (204 of 255)
        // while the title keeps full opacity.
        assertEquals(0xCC3366FF, header.lastUpdateView.getCurrentTextColor());
        assertEquals(0xFF3366FF, header.mTitleText.getCurrentTextColor());
        // drawableProgressSize sizes the progress view on its own, here 30px.
        assertEquals(30, header.mProgressView.getLayoutParams().width);
    }

    @Test
    public void statesAndFinish() {
        ClassicsHeader header = new ClassicsHeader(activity);
        // Attaching the header to the activity's window lets its animations run on the main
        // looper.
        activity.setContentView(header);
        String[] titles = new String[RefreshState.values().length];
        for (RefreshState state : RefreshState.values()) {
            // Each state is entered from None, so each result depends only on the target state.
            header.onStateChanged(null, RefreshState.None, state);
            // One second of simulated time lets the arrow rotation finish before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Visibilities appear as Android constants: 0 is VISIBLE, 4 INVISIBLE, 8 GONE.
            titles[state.ordinal()] = header.mTitleText.getText() + "/" + header.mArrowView.getVisibility()
                    + "/" + header.lastUpdateView.getVisibility() + "/" + (int) header.mArrowView.getRotation();
        }
        // None, PullDownToRefresh, Loading, ReleaseToRefresh, ReleaseToTwoLevel, RefreshReleased, Refreshing
        assertEquals("Pull down to refresh/0/0/0", titles[0]);
        assertEquals("Pull down to refresh/0/0/0", titles[1]);
        assertEquals("Loading/8/4/0", titles[2]);
        // Only ReleaseToRefresh turns the arrow to 180 degrees; from Loading on, the arrow is gone
        // and the time line invisible.
        assertEquals("Release to refresh/8/4/180", titles[3]);
        assertEquals("Release to open/8/4/0", titles[4]);
        assertEquals("Refreshing/8/4/0", titles[5]);
        assertEquals("Refreshing/8/4/0", titles[6]);

        // Clearing the file proves that the value checked below is written by onFinish.
        prefs().edit().clear().commit();
        header.mProgressView.setVisibility(View.VISIBLE);
        // The progress view is made visible and running so that onFinish has something to stop and
        // hide.
        header.mProgressDrawable.start();
        // With no finishDuration attribute the returned delay is 500 ms, where the attribute test
        // reads 900.
        assertEquals(500, header.onFinish(null, true));
        assertEquals("Refresh finished", header.mTitleText.getText().toString());
        assertFalse(header.mProgressDrawable.isRunning());
        assertEquals(View.GONE, header.mProgressView.getVisibility());
        // A successful finish saves lastUpdateTime under the same key that construction uses.
        assertEquals(header.lastUpdateTime.getTime(), prefs().getLong("LAST_UPDATE_TIME" + Activity.class.getName(), 0));
        // A failed finish shows the failure text instead.
        header.onFinish(null, false);
        assertEquals("Refresh failed", header.mTitleText.getText().toString());
    }
}
