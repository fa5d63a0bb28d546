package app.appinfo;

/**
 * The web app a component URL points at: its name, id and version.
 */
public class AppInfo {
    private final String name;
    private final String appId;
    private final String version;

    public AppInfo(String name, String appId, String version) {
        this.name = name;
        this.appId = appId;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}
