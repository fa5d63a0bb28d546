package app.request;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import wd.GetRequest;
import wd.BuiltRequest;

public class GetRequestBuilder extends RequestBuilderBase {
    /**
     * 设置 tag
     * @param obj tag
     * @return GetRequestBuilder
     */
    public GetRequestBuilder setTag(Object obj) {
        tag = obj;
        return this;
    }

    /**
     * 设置 url
     * @param url url
     * @return GetRequestBuilder
     */
    public GetRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置 参数
     * @param params params
     * @return GetRequestBuilder
     */
    public GetRequestBuilder setParams(Map params) {
        this.params = params;
        return this;
    }

    /**
     * 添加 header
     * @param key key
     * @param value value
     * @return GetRequestBuilder
     */
    public GetRequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * 添加 参数
     * @param key key
     * @param value value
     * @return GetRequestBuilder
     */
    public GetRequestBuilder addParam(String key, String value) {
        if (params == null) {
            params = new LinkedHashMap();
        }
        params.put(key, value);
        return this;
    }

    public String buildUrl(String url, Map params) {
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(url + "?");
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String str : keys) {
                urlBuilder.append(str);
                urlBuilder.append("=");
                urlBuilder.append(Uri.encode(String.valueOf(params.get(str))));
                urlBuilder.append("&");
            }
        }
        return urlBuilder.deleteCharAt(urlBuilder.length() - 1).toString();
    }

    /**
     * 构造请求
     * @return BuiltRequest
     */
    public BuiltRequest build() {
        if (params != null) {
            url = buildUrl(url, params);
        }
        GetRequest bodyRequest = new GetRequest(url, tag, params, headers);
        return bodyRequest.build();
    }
}
