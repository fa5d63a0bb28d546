/*
 * Downloads a URL with a single GET through the injected HttpClient and packs the response into a
 * DownloadResult. The result carries the status code, the body, the content length and a flattened
 * header map. Each header's value list becomes one string.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import downloader.DownloadResult;
import downloader.FileDownloader;

import http.HttpRequest;
import http.HttpResponse;

import network.HttpClient;

public class WebFileDownloader implements FileDownloader {
    private static final String TAG = "WebFileDownloader";
    public final HttpClient client;

    public WebFileDownloader(HttpClient client) {
        this.client = client;
    }

    @Override
    public DownloadResult download(String url) {
        Log.d(TAG, "start download: " + url);
        HttpRequest request = new HttpRequest(url, "GET", null);
        // Mode 2 is set before execute so the client sees it for this request.
        request.setRequestMode(2);
        HttpResponse response = client.execute(request);
        return new DownloadResult(url, response.getStatusCode(), flattenHeaders(response), response.getBody(), response.getContentLength());
    }

    /** Joins each header's values with ';', skipping headers without values. */
    public static HashMap flattenHeaders(HttpResponse response) {
        HashMap headerMap = new HashMap();
        // Headers whose value list is null or empty are left out. A list ["a", "b"] is stored as
        // "a;b", and a single value "x" stays "x".
        for (Map.Entry entry : (Set<Map.Entry>) response.getHeaders().entrySet()) {
            List values = (List) entry.getValue();
            if (values != null && !values.isEmpty()) {
                headerMap.put(entry.getKey(), TextUtils.join(";", values));
            }
        }
        return headerMap;
    }
}
