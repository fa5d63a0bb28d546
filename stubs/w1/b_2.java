package w1;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Stand-in for the Alipay+ payment SDK: a payment's configuration, kept as given. */
public class b_2 {
    public Locale locale;
    public final Map<String, String> options = new HashMap<>();
    public u1.a_2 listener;

    public b_2() {
    }

    public void h(Locale locale) {
        this.locale = locale;
    }

    public void i(u1.a_2 listener) {
        this.listener = listener;
    }

    public void j(String key, String value) {
        options.put(key, value);
    }
}
