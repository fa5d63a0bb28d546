/*
 * Matches numbers against a description's national number pattern with regular expressions.
 * Patterns are compiled through a RegexCache sized 100 that each instance owns, so repeated
 * descriptions are compiled once and reused.
 */
package phone.match;

import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.internal.RegexCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneRegexMatcher implements PhoneDescMatcher {

    public final RegexCache regexCache;

    public PhoneRegexMatcher() {
        regexCache = new RegexCache(100);
    }

    public static PhoneDescMatcher create() {
        return new PhoneRegexMatcher();
    }

    public static boolean matchWithPattern(CharSequence input,  Pattern pattern, boolean allowsPrefixMatch) {
        Matcher matcher = pattern.matcher(input);

        // lookingAt needs a match that starts at the first character, and matches needs it to
        // cover the whole input, so input 123 against pattern 12 passes only when
        // allowsPrefixMatch is true.
        return (matcher.lookingAt() && (allowsPrefixMatch || matcher.matches()));
    }

    public boolean matchesDesc(CharSequence normalizedNumber,
                               Phonemetadata.PhoneNumberDesc numberDesc, boolean allowsPrefixMatch) {

        String nationalNumberPattern  = numberDesc.getNationalNumberPattern();
        // An empty pattern matches nothing, and the cache is never asked to compile it.
        if (nationalNumberPattern.length() == 0) {
            return false;
        }
        return matchWithPattern(normalizedNumber, regexCache.getPatternForRegex(nationalNumberPattern), allowsPrefixMatch);
    }
}
