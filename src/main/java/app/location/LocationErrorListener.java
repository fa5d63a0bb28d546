/*
 * Callback that receives one geolocator ErrorCodes value per reported error.
 */
package app.location;

import com.baseflow.geolocator.errors.ErrorCodes;

public interface LocationErrorListener {
    void onError(ErrorCodes errorCodes);
}
