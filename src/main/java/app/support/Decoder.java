package app.support;

/**
 * The code's string decryptor. Hidden strings stay hidden here: nothing is decoded, the argument
 * is returned as it is.
 */
public abstract class Decoder {
    public static String decode(String value) {
        return value;
    }
}
