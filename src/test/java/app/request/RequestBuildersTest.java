/*
 * Checks that GetRequestBuilder makes a GET request whose parameters, in the order added, are
 * percent-encoded into the query string.
 */
package app.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import wd.BuiltRequest;

public class RequestBuildersTest {
    @Test
    public void getRequestCarriesParamsInTheUrl() {
        BuiltRequest request = new GetRequestBuilder().setUrl("base").addParam("a", "1").addParam("b", "2")
                .addHeader("k", "v").setTag("t").build();
        assertEquals("GET", request.getMethod());
        assertEquals("base?a=1&b=2", request.getUrl());
        // With no parameters the URL stays bare, with no trailing question mark.
        assertEquals("base", new GetRequestBuilder().setUrl("base").build().getUrl());
        // Space becomes %20 rather than +, & and = are escaped so they cannot split the parameter,
        // and é is written as its two UTF-8 bytes C3 A9.
        assertEquals("base?q=a%20b%26c%3Dd%C3%A9", new GetRequestBuilder().setUrl("base").addParam("q", "a b&c=dé").build().getUrl());
    }
}
