package model;

import android.app.Activity;

/**
 * A screen view of an activity. Not report.SeViewScreenModel.
 */
public class SeViewScreenModel {
    public Activity activity;

    public void fillFromActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
