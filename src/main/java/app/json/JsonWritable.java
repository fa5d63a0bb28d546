package app.json;

/**
 * Implementations write their JSON text into the given Appendable.
 */
public interface JsonWritable {

    /**
     * Write object content to the given writer.
     *
     * @param appendable output writer
     */
    void writeTo(Appendable appendable);
}
