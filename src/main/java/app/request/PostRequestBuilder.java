package app.request;

import java.util.LinkedHashMap;

import wd.PostRequest;
import wd.BuiltRequest;

import app.http.RequestCallback;

public class PostRequestBuilder extends RequestBuilderBase {

    public RequestCallback callback;
    public String contentType;

    /**
     * 设置 tag
     * @param obj tag
     * @return PostRequestBuilder
     */
    public PostRequestBuilder setTag(Object obj) {
        tag = obj;
        return this;
    }

    /**
     * 设置 url
     * @param url url
     * @return PostRequestBuilder
     */
    public PostRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置 content type
     * @param type type
     * @return PostRequestBuilder
     */
    public PostRequestBuilder setContentType(String type) {
        contentType = type;
        return this;
    }

    /**
     * 添加 header
     * @param key key
     * @param value value
     * @return PostRequestBuilder
     */
    public PostRequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * 设置 callback
     * @param callback callback
     * @return PostRequestBuilder
     */
    public PostRequestBuilder setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 构造 请求
     * @return BuiltRequest
     */
    public BuiltRequest build() {
        PostRequest bodyRequest = new PostRequest(url, tag, params, headers, contentType, callback);
		return bodyRequest.build();
	}
}
