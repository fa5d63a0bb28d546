/*
 * Supplies a default file extension for implementers to return.
 */
package document;

public interface FileExtensionProvider {

    String getDefaultExtension();
}
