package app.appinfo;

import org.json.JSONObject;

/**
 * Hands in the web app versions: {"versions":{merchantId:{appId:version}}}.
 */
public interface VersionProvider {
    JSONObject getVersionData();
}
