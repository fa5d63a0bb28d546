/*
 * Holds the tag, URL, parameter and header maps shared by request builders.
 */
package app.request;

import java.util.Map;

public abstract class RequestBuilderBase {

    public Object tag;
    public String url;
    public Map params;
    public Map headers;
}
