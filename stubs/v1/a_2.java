package v1;

/** Stand-in for the Alipay+ payment SDK: the result that comes with a payment event. */
public class a_2 {
    public final String code;
    public final String message;

    public a_2(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "EventResult{code=" + code + ", message=" + message + "}";
    }
}
