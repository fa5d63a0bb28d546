package phone.match;

import java.util.List;

import com.google.i18n.phonenumbers.CountryCodeToRegionCodeMap;

public abstract class RegionCodes {
    
    /**
     * Returns true if the country calling code maps to region codes and none of them is the non-geographic region "001".
     */
    public static boolean hasNonWorldRegions(int countryCallingCode) {

        // An unmapped calling code gives null, so the method returns false.
        List<String> regionCodes = CountryCodeToRegionCodeMap.getCountryCodeToRegionCodeMap().get(countryCallingCode);
        if (regionCodes != null && !regionCodes.contains("001")) {
            return true;
        }

        return false;
    }

    /**
     * Throws NullPointerException when regionCode is null.
     */
    public static boolean isNotWorldRegion(String regionCode) {
        return !regionCode.equals("001");
    }
}
