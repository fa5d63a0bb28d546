/*
 * Dependency that attaches the install referrer JSON held by InstallReferrerManager to an event as
 * the inner property _meta_install_referrer.
 */
package app.tracking;

import android.text.TextUtils;

import referrer.InstallReferrerManager;

import app.util.SdkLogger;

import org.json.JSONObject;

public class MetaInstallReferrerDependency extends Dependency {

    public MetaInstallReferrerDependency(String name, boolean ready) {
        super(name, ready);
    }


    public MetaInstallReferrerDependency(String name, String type, boolean ready) {
        super(name, type, ready);
    }

    /**
     * When the manager has no referrer JSON, nothing is added; exceptions are logged and swallowed
     * so event processing goes on.
     */
    @Override
    public void applyTo(TrackingEvent event) {
        try {
            InstallReferrerManager installReferrerClient = InstallReferrerManager.getInstance();
            String key = "_meta_install_referrer";
            if (!TextUtils.isEmpty(key)) {
                JSONObject installReferrerJson = installReferrerClient.getMetaInstallReferrer();
                if (installReferrerJson != null) {
                    event.putInnerProperty(key, installReferrerJson);
                }
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("mateInstallReferrer", "DependencyMetaInstallReferrer Exception : ", e);
        }
    }
}
