/*
 * Contract for testing a normalized number against one number description's pattern, whole or by
 * prefix.
 */
package phone.match;

import com.google.i18n.phonenumbers.Phonemetadata;

public interface PhoneDescMatcher {
    
    boolean matchesDesc(CharSequence normalizedNumber,
                        Phonemetadata.PhoneNumberDesc numberDesc, boolean allowsPrefixMatch);


}
