/*
 * Drives automatic tracking from activity lifecycle callbacks. On start it may build a layout
 * listener for the activity, on resume it attaches that listener and reports a screen view off the
 * main thread, and on stop it detaches the listener. Click hooking happens in the listener's
 * onGlobalLayout, which passes the activity and its root view to ViewHookHelper after each layout
 * pass. The single layoutListener field is shared by all activities, so it holds the listener of
 * the last activity that met the start conditions.
 */
package app.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.JsonValidator;
import app.util.SdkLogger;
import autotrack.AutoTrackConfig;
import autotrack.AutoTrackPage;
import model.SeViewScreenModel;
import viewhook.ViewHookHelper;

public class AutoTrackManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only in onActivityStarted when click tracking applies; otherwise it keeps its earlier
     * value, which is null until the first time it is set.
     */
    public ActivityLayoutListener layoutListener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        SdkLogger.debug("AutoTrackManager", "onActivityStarted: name = " + activity.getClass().getSimpleName());
        // Click hooking needs auto-tracking and view-click tracking both enabled, and the activity
        // class must not carry the AutoTrackPage annotation. An annotated activity leaves the
        // previous listener in place.
        if (AutoTrackConfig.getInstance().isAutoTrackEnabled() && AutoTrackConfig.getInstance().isViewClickEnabled() && JsonValidator.isNull(activity.getClass().getAnnotation(AutoTrackPage.class))) {
            layoutListener = new ActivityLayoutListener(activity);
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostStarted(activity);
        SdkLogger.debug("AutoTrackManager", "onActivityPostStarted: name = " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SdkLogger.debug("AutoTrackManager", "onActivityResumed: name = " + activity.getClass().getSimpleName());
        // Still null when no activity has met the start conditions yet.
        if (layoutListener != null) {
            layoutListener.attachLayoutListener();
        }

        // Screen-view tracking runs off the main thread. Every resume creates a new single-thread
        // executor, shut down once its task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> scheduleActivityTrack(activity));
        executor.shutdown();
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostResumed(activity);
        SdkLogger.debug("AutoTrackManager", "onActivityPostResumed: name = " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SdkLogger.debug("AutoTrackManager", "onActivityStopped: name = " + activity.getClass().getSimpleName());
        // Only unregisters from the root view and keeps the object, so the next resume of the same
        // listener registers it again.
        if (JsonValidator.isNotNull(layoutListener)) {
            layoutListener.detachLayoutListener();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkLogger.debug("AutoTrackManager", "onActivityDestroyed: name = " + activity.getClass().getSimpleName());
    }

    /**
     * Runs on the single-thread executor created in onActivityResumed, so trackActivity is not
     * called on the main thread.
     */
    public final void scheduleActivityTrack(Activity activity) {
        trackActivity(activity);
    }

    public final void trackActivity(Activity activity) {
        // All five conditions must hold: a non-null activity, auto-tracking on, screen-view
        // tracking on, the activity not ignored by the config, and no AutoTrackPage annotation. If
        // any one fails, nothing is tracked.
        if (!JsonValidator.isNull(activity) && AutoTrackConfig.getInstance().isAutoTrackEnabled() && AutoTrackConfig.getInstance().isViewScreenEnabled() && !AutoTrackConfig.getInstance().isActivityIgnored(activity) && JsonValidator.isNull(activity.getClass().getAnnotation(AutoTrackPage.class))) {
            SeViewScreenModel model = new SeViewScreenModel();
            model.fillFromActivity(activity);
            // The model filled from the activity becomes a screen-view event, which is handed to
            // SdkCore's track.
            TrackingEvent event = EventFactory.createViewScreenEvent(model, true);
            SdkCore.getInstance().track(event);
        }
    }

    /**
     * Global layout listener on an activity's root view. Every finished layout pass sends the
     * activity and root to ViewHookHelper.hookViews again, so views that appear after the first
     * layout are passed as well.
     */
    public static class ActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final Activity activity;
        public ViewGroup layoutRoot;

        public ActivityLayoutListener(Activity activity) {
            this.activity = activity;
            if (JsonValidator.isNotNull(activity)) {
                // The root is fetched once here, and attachLayoutListener fetches it again, so
                // registration uses the root that is current at resume time.
                this.layoutRoot = ViewHookHelper.getRootView(activity, true);
            }

        }

        public void attachLayoutListener() {
            if (JsonValidator.isNotNull(this.activity)) {
                this.layoutRoot = ViewHookHelper.getRootView(this.activity, true);
            }

            if (JsonValidator.isNotNull(this.layoutRoot)) {
                // Removing before adding keeps the listener registered at most once on this
                // observer when resumes repeat without a stop in between.
                this.layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                this.layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }

        }

        public void detachLayoutListener() {
            if (JsonValidator.isNotNull(this.layoutRoot)) {
                this.layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Both values are checked because a listener built with a null activity has neither.
            if (JsonValidator.isNotNull(this.layoutRoot) && JsonValidator.isNotNull(this.activity)) {
                ViewHookHelper.hookViews(this.activity, this.layoutRoot);
            }

        }
    }
}
