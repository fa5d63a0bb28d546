/*
 * Pull-to-refresh header view that inflates its layout, then reads XML attributes for sizes,
 * margins, colors, drawables and texts. Each text falls back to a static class default and then to
 * a string resource. The refresh layout drives it through onStateChanged, which swaps the title
 * text, arrow rotation and visibility for each state, and through onFinish, which shows the finish
 * or failed text. A last-update time is shown under the title. Normally it is loaded from and
 * saved to SharedPreferences under a key that includes the host context's class name. When the
 * context is a FragmentActivity that already holds fragments, the time is set to now and
 * preferences stay null, so nothing is read or stored.
 */
package app.refresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.res.R;

import com.sobot.widget.refresh.layout.constant.RefreshState;
import com.sobot.widget.refresh.layout.footer.a_2;
import com.sobot.widget.refresh.layout.footer.b_2;

import app.refresh.api.IRefreshHeader;
import app.refresh.api.IRefreshLayout;

import app.ui.DensityUtils;

import security.level.SpinnerStyle;

import ui.drawable.LoadingDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassicsHeader extends b_2 implements IRefreshHeader {

    /**
     * This is the same id the constructor uses to find lastUpdateView, so callers can locate the
     * update-time text with it.
     */
    public static final int ID_TEXT_UPDATE = R.id.header_update;
    /**
     * Static defaults apply to every header built after they are set. An explicit XML text
     * attribute still wins over them, and a null default falls back to the string resource.
     */
    public static String defaultRefreshingText;
    public static String defaultPullDownText;
    public static String defaultFinishText;
    public static String defaultLoadingText;
    public static String defaultReleaseText;
    public static String defaultFailedText;
    public static String defaultLastUpdateFormat;
    public static String defaultReleaseToTwoLevelText;
    public String finishText;
    public String failedText;
    public String refreshingText;
    public String pullDownText;
    public String releaseToRefreshText;
    public String lastUpdateFormat;
    public String releaseToTwoLevelText;
    public String loadingText;
    /**
     * Outside the preview path the constructor appends the context's class name, so each activity
     * class keeps its own stored time, e.g. LAST_UPDATE_TIME followed by the activity's full class
     * name.
     */
    public String lastUpdateKey = "LAST_UPDATE_TIME";
    /**
     * Only controls whether lastUpdateView is shown in the idle and loading states. The time is
     * still formatted and saved when this is false.
     */
    public boolean enableLastUpdateTime = true;
    public Date lastUpdateTime;
    public TextView lastUpdateView;
    public DateFormat dateFormat;
    /**
     * Stays null in the preview path, which is what stops setLastUpdateTime from persisting there.
     */
    public SharedPreferences preferences;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The layout must be inflated into this view before the findViewById calls, or the arrow,
        // progress, title and update views would be null.
        inflate(context, R.layout.header_classics, this);
        mArrowView = findViewById(R.id.header_arrow);
        lastUpdateView = findViewById(R.id.header_update);
        mProgressView = findViewById(R.id.header_progress);
        mTitleText = findViewById(R.id.header_title);

        // Every attribute read must happen before ta.recycle() further down, because the array
        // cannot be used after that.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);

        LinearLayout.LayoutParams lpHeaderText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpHeaderText.topMargin = ta.getDimensionPixelSize(R.styleable.ClassicsHeader_textTimeMarginTop, DensityUtils.dp2px(0f));

        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
        // The arrow and progress views share one right margin, which is 20dp unless the attribute
        // sets it.
        lpArrow.rightMargin = lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsHeader_drawableMarginRight, DensityUtils.dp2px(20f));
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableProgressSize, lpProgress.height);
        // The generic drawableSize is read after the specific sizes, so it overrides them when
        // both are set. For example, drawableArrowSize=24dp with drawableSize=32dp gives a 32dp
        // arrow, and with neither set the layout's own size stays.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_drawableSize, lpProgress.height);

        // Each read falls back to the value already in the field, so an unset attribute keeps the
        // superclass default.
        mFinishDuration = ta.getInt(R.styleable.ClassicsHeader_finishDuration, mFinishDuration);
        enableLastUpdateTime = ta.getBoolean(R.styleable.ClassicsHeader_enableLastTime, enableLastUpdateTime);
        // The attribute is used as an index into SpinnerStyle.ALL, so it must be a valid
        // style or this throws.
        mSpinnerStyle = SpinnerStyle.ALL[ta.getInt(R.styleable.ClassicsHeader_spinnerStyle, mSpinnerStyle.ordinal)];

        // An explicit drawable attribute wins. Otherwise a default arrow drawable is created only
        // when the layout left the image empty, colored by arrowColor or else by the header_arrow
        // color resource.
        if (ta.hasValue(R.styleable.ClassicsHeader_drawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_drawableArrow));
        } else {
            if (mArrowView.getDrawable() == null) {
                mArrowDrawable = new a_2();//箭头
                if (ta.hasValue(R.styleable.ClassicsHeader_arrowColor)) {
                    mArrowDrawable.a(ta.getColor(R.styleable.ClassicsHeader_arrowColor, 0));
                } else {
                    mArrowDrawable.a(getResources().getColor(R.color.header_arrow));
                }
                mArrowView.setImageDrawable(mArrowDrawable);
            }
        }
        // Uses the same precedence as the arrow: the attribute drawable first, then a
        // LoadingDrawable built only for an empty image, colored by progressColor or else by the
        // header_progress color resource.
        if (ta.hasValue(R.styleable.ClassicsHeader_drawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_drawableProgress));
        } else {
            if (mProgressView.getDrawable() == null) {
                mProgressDrawable = new LoadingDrawable();//进度条
                if (ta.hasValue(R.styleable.ClassicsHeader_progressColor)) {
                    mProgressDrawable.setColor(ta.getColor(R.styleable.ClassicsHeader_progressColor, 0));
                } else {
                    mProgressDrawable.setColor(getResources().getColor(R.color.header_progress));
                }
                mProgressView.setImageDrawable(mProgressDrawable);
            }
        }

        // Text sizes are applied in raw pixels and only when the attribute is present; otherwise
        // the layout's sizes stay.
        if (ta.hasValue(R.styleable.ClassicsHeader_textSizeTitle)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsHeader_textSizeTitle, DensityUtils.dp2px(16f)));
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textSizeTime)) {
            lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsHeader_textSizeTime, DensityUtils.dp2px(12f)));
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_primaryColor)) {
            super.setPrimaryColor(ta.getColor(R.styleable.ClassicsHeader_primaryColor, 0));
        }
        // Goes through this class's override, so the update-time text is recolored as well as
        // whatever the superclass colors.
        if (ta.hasValue(R.styleable.ClassicsHeader_accentColor)) {
            //noinspection ResultOfMethodCallIgnored
            setAccentColor(ta.getColor(R.styleable.ClassicsHeader_accentColor, 0));
        }

        // Each text below resolves the same way: the XML attribute first, then the matching static
        // default when it is non-null, then the string resource.
        if (ta.hasValue(R.styleable.ClassicsHeader_textPulling)) {
            pullDownText = ta.getString(R.styleable.ClassicsHeader_textPulling);
        } else {
            pullDownText = defaultPullDownText != null ? defaultPullDownText :
                    context.getString(R.string.header_pulling);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textLoading)) {
            loadingText = ta.getString(R.styleable.ClassicsHeader_textLoading);
        } else {
            loadingText = defaultLoadingText != null ? defaultLoadingText :
                    context.getString(R.string.header_loading);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textRelease)) {
            releaseToRefreshText = ta.getString(R.styleable.ClassicsHeader_textRelease);
        } else {
            releaseToRefreshText = defaultReleaseText != null ? defaultReleaseText :
                    context.getString(R.string.header_release);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textFinish)) {
            finishText = ta.getString(R.styleable.ClassicsHeader_textFinish);
        } else {
            finishText = defaultFinishText != null ? defaultFinishText :
                    context.getString(R.string.header_finish);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textFailed)) {
            failedText = ta.getString(R.styleable.ClassicsHeader_textFailed);
        } else {
            failedText = defaultFailedText != null ? defaultFailedText :
                    context.getString(R.string.header_failed);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textTwoLevel)) {
            releaseToTwoLevelText = ta.getString(R.styleable.ClassicsHeader_textTwoLevel);
        } else {
            releaseToTwoLevelText = defaultReleaseToTwoLevelText != null ? defaultReleaseToTwoLevelText :
                    context.getString(R.string.header_two_level);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_textRefreshing)) {
            refreshingText = ta.getString(R.styleable.ClassicsHeader_textRefreshing);
        } else {
            refreshingText = defaultRefreshingText != null ? defaultRefreshingText :
                    context.getString(R.string.header_refreshing);
        }
        // Used as a String.format pattern in setLastUpdateTime, with the formatted date as its
        // only argument.
        if (ta.hasValue(R.styleable.ClassicsHeader_textUpdate)) {
            lastUpdateFormat = ta.getString(R.styleable.ClassicsHeader_textUpdate);
        } else {
            lastUpdateFormat = defaultLastUpdateFormat != null ? defaultLastUpdateFormat :
                    context.getString(R.string.header_update);
        }

        // Formats month-day hour:minute in the default locale, e.g. 03-07 14:05. It must exist
        // before the setLastUpdateTime calls below.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        ta.recycle();

        // A null interpolator makes the progress view's property animations linear.
        mProgressView.animate().setInterpolator(null);
        lastUpdateView.setVisibility(enableLastUpdateTime ? VISIBLE : GONE);
        // In the layout editor the header previews the refreshing look with the progress view
        // shown. At runtime it starts with the pull-down text, the arrow shown and the progress
        // view hidden.
        mTitleText.setText(isInEditMode() ? refreshingText : pullDownText);
        if (isInEditMode()) {
            mArrowView.setVisibility(GONE);
        } else {
            mProgressView.setVisibility(GONE);
        }

        // Any failure while checking fragments is printed and leaves isPreview false, so the
        // persisted path below still runs.
        boolean isPreview = false;
        try {
            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                // A FragmentActivity that already has fragments gets the current time without
                // loading or saving anything, because preferences is still null when
                // setLastUpdateTime runs.
                if (fm != null && fm.getFragments().size() > 0) {
                    setLastUpdateTime(new Date());
                    isPreview = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isPreview) {
            // The constructor runs once per instance, so the class name is appended exactly once.
            lastUpdateKey += context.getClass().getName();
            preferences = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
            // Falls back to now when nothing is stored. setLastUpdateTime then writes the value
            // straight back, so the key exists after the first construction outside the layout
            // editor.
            setLastUpdateTime(new Date(preferences.getLong(lastUpdateKey, System.currentTimeMillis())));
        }
    }


    @Override
    @SuppressWarnings("UnusedReturnValue")
    public ClassicsHeader setAccentColor(int accentColor) {
        // Keeps the accent's RGB but forces alpha to 0xCC for the update-time text; e.g.
        // 0xFF3366FF becomes 0xCC3366FF.
        lastUpdateView.setTextColor(0xCC000000 | (accentColor & 0x00FFFFFF));
        return (ClassicsHeader) super.setAccentColor(accentColor);
    }

    /**
     * The time must be non-null, since it is formatted before anything is stored. It is saved as
     * epoch milliseconds only when preferences exist and the view is not in the layout editor.
     */
    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdateTime = time;
        lastUpdateView.setText(String.format(lastUpdateFormat, dateFormat.format(time)));
        if (preferences != null && !isInEditMode()) {
            preferences.edit().putLong(lastUpdateKey, time.getTime()).apply();
        }
        return this;
    }

    @Override
    public int onFinish(IRefreshLayout refreshLayout, boolean success) {
        if (success) {
            mTitleText.setText(finishText);
            // A successful finish refreshes the time to now only when a time was already set. A
            // failed finish leaves the time unchanged.
            if (lastUpdateTime != null) {
                setLastUpdateTime(new Date());
            }
        } else {
            mTitleText.setText(failedText);
        }
        return super.onFinish(refreshLayout, success);
    }

    @Override
    public void onStateChanged(IRefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        View arrowView = mArrowView;
        View updateView = lastUpdateView;
        // States not listed here leave the title, arrow and update view as they were.
        switch (newState) {
            // None has no break and falls through into PullDownToRefresh. After resetting the
            // update view's visibility, returning to idle therefore also restores the pull-down
            // text and a visible, unrotated arrow.
            case None:
                updateView.setVisibility(enableLastUpdateTime ? VISIBLE : GONE);
            case PullDownToRefresh:
                mTitleText.setText(pullDownText);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                // INVISIBLE rather than GONE keeps the update view's space during loading when the
                // time is enabled.
                updateView.setVisibility(enableLastUpdateTime ? INVISIBLE : GONE);
                mTitleText.setText(loadingText);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(releaseToRefreshText);
                // The arrow's visibility is not touched here, so it stays as the previous state
                // left it while it rotates 180 degrees. ReleaseToTwoLevel rotates it back to 0.
                arrowView.animate().rotation(180);

                break;
            case ReleaseToTwoLevel:
                mTitleText.setText(releaseToTwoLevelText);
                arrowView.animate().rotation(0);
                break;
            // RefreshReleased falls into Refreshing; both show the refreshing text and hide the
            // arrow. The progress view's visibility is not changed in this method.
            case RefreshReleased:
            case Refreshing:
                mTitleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
        }
    }
}
