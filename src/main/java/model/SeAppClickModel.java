/*
 * Pairs the clicked Android View with the custom properties reported for that click; both are
 * final, set once in the constructor, and neither is checked for null.
 */
package model;

import android.view.View;

import org.json.JSONObject;

/**
 * A click on a view.
 */
public class SeAppClickModel {
    public final View view;
    public final JSONObject customProperties;

    public SeAppClickModel(View view, JSONObject customProperties) {
        this.view = view;
        this.customProperties = customProperties;
    }

    public View getView() {
        return view;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
