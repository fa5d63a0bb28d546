package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.http.Callback2;
import java.util.Map;
import org.junit.Test;
import wd.Request2;

public class RequestBuildersTest {
    @Test
    public void getRequestCarriesParamsInTheUrl() {
        Request2 request = new GetRequestBuilder().setUrl("base").addParam("a", "1").addParam("b", "2")
                .addHeader("k", "v").setTag("t").build();
        assertEquals("GET", request.getMethod());
        assertEquals("base?a=1&b=2", request.getUrl());
        assertEquals(Map.of("k", "v"), request.getHeaders());
        assertEquals("t", request.getTag());
        assertEquals(Map.of("a", "1", "b", "2"), request.getParams());
        assertEquals("base", new GetRequestBuilder().setUrl("base").build().getUrl());
    }

    @Test
    public void postRequestCarriesContentTypeAndCallback() {
        Callback2 callback = new Callback2() {
        };
        Request2 request = new PostRequestBuilder().setUrl("u").setContentType("application/json").addHeader("k", "v")
                .setCallback(callback).build();
        assertEquals("POST", request.getMethod());
        assertEquals("u", request.getUrl());
        assertEquals("application/json", request.getContentType());
        assertEquals(Map.of("k", "v"), request.getHeaders());
        assertSame(callback, request.getCallback());
        assertNull(request.getParams());
    }
}
