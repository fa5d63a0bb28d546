/*
 * Records the application context, then installs on the shared HttpClient a hostname verifier that
 * defers to the platform's default HTTPS verifier for every host.
 */
package http;

import android.content.Context;
import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import httpclient.HttpClient;
import logging.AppLogger;

/**
 * 设置主机名校验工具
 */
public abstract class HostnameVerifierUtils {

    /**
     * 设置允许访问的域名
     * @param context
     * @param allowedHostname
     */
    public static void initHostnameVerifier(Context context,final String allowedHostname) {
        if (context == null) {
            // A null context only logs a warning. The verifier is still installed below.
            AppLogger.warn("Log2", "SobotHttpUtils init: context is null, please check!");
        }else {
            // The application context, not the caller's, is passed on, and only the first one
            // stored reaches AppContextHolder.
            AppContextHolder.getInstance(context.getApplicationContext());
        }
        // Each call sets a new verifier built around that call's allowedHostname.
        HttpClient.getInstance().setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A case-insensitive match with allowedHostname, like any other host, is checked
                // by the default verifier against the session's certificate.
                if (!TextUtils.isEmpty(allowedHostname) &&
                        allowedHostname.equalsIgnoreCase(hostname)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); // 使用默认校验
            }

        });
    }

}
