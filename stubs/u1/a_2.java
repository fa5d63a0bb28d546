package u1;

/** Stand-in for the Alipay+ payment SDK: the listener of a payment's events. */
public interface a_2 {
    void a(String eventCode, v1.a_2 result);
}
