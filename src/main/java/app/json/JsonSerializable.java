package app.json;

/**
 * Implementations return their complete JSON text as one String.
 */
public interface JsonSerializable {

    /**
     * Serialize object to a JSON string.
     *
     * @return JSON representation as a String
     */
    String toJSONString();
}
