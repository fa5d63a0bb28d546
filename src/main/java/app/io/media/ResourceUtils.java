/*
 * Looks up app resources by type and name at runtime through getIdentifier, using the application
 * context's package, with shortcuts for layouts and strings.
 */
package app.io.media;

import android.content.Context;

/***
 * 获取资源的 工具类
 */
public abstract class ResourceUtils {

    /**
     * 获取 资源id
     */
    public static int getResourceId(Context context, String type, String name) {
        Context applicationContext = context.getApplicationContext();
        String packageName = applicationContext.getPackageName();
        // getIdentifier returns 0 when no resource of that type and name exists.
        return applicationContext.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * 获取布局 资源id
     */
    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    /**
     * 获取 strings id
     */
    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    /**
     * 获取 string 资源的文本
     */
    public static String getString(Context context, String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, name));
    }

}
