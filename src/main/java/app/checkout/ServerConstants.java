/*
 * Holds the server host, decoded once by Decoder when the class is initialized; ComponentUrlParams
 * puts it in front of its component path.
 */
package app.checkout;

import app.support.Decoder;

public interface ServerConstants {
    public final static String HOST = Decoder.decode(
        "/nJMdSe7Ui/ZZSamPL4wDWeGokU+56nYqyyKAb+1pjGWQrQhnEVv1A3qcRLoNW9sQFcnl1lfyqF2qN9B1shRHA=="
    );
}
