/*
 * Reports an OAID fetch outcome: a filled OaidInfo or error text.
 */
package oaid;

public interface OaidCallback {

    void onSuccess(OaidInfo oaidInfo);

    void onFailure(String errMsg);

}
