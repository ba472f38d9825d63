/*
 * Checks user-entered strings against whole-string character regexes and length bounds. The
 * boolean methods answer yes or no. Each validate method returns its own four-value enum and tests
 * characters before length, so a string that fails both reports INVALID_CHAR. validateText alone
 * checks null or empty first, and it and validateShortText use isValidName as their character
 * rule.
 */
package co.uk.zaltevel.android.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

public class InputValidator {
    public boolean isValidName(String name) {
        // Anchored with ^ and $ around a * class, so find() must cover the whole input: only
        // letters, digits, apostrophe, hyphen and space pass, and so does the empty string.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9'\\- ]*$");
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

    public boolean isValidPassword(String password) {
        String specialCharPatten = "[-!$%^&*()_+|~=`{}\\[\\]:\";'<>?,.\\/]";
        // Any listed punctuation character anywhere fails the check; letters, digits and
        // characters not in the list still pass.
        boolean valid = !new Regex(specialCharPatten).containsMatchIn(password);
        // Length must be 8 to 15 inclusive; a 16-character password is false whatever the
        // character check said.
        valid = password.length() >= 8 ? valid : false;
        valid = password.length() <= 15 ? valid : false;
        return valid;
    }

    public boolean isValidEmail(String target) {
        boolean valid = !TextUtils.isEmpty(target);
        // Both must hold: the string is non-empty, and the whole string matches the platform email
        // pattern.
        valid = !Patterns.EMAIL_ADDRESS.matcher(target).matches() ? false : valid;
        return valid;
    }

    public TextError validateText(String text) {
        // Null and empty are caught here, before isValidName sees the text; the upper limit is 20,
        // so 21 letters give TOO_LONG.
        if (text == null || text.length() < 1) return TextError.TOO_SHORT;
        if (!isValidName(text)) return TextError.INVALID_CHAR;
        if (text.length() > 20) return TextError.TOO_LONG;
        return TextError.NO_ERROR;
    }

    public TextError validateShortText(String text) {
        // The empty string passes the character rule and no length check rejects it, so it gives
        // NO_ERROR; 11 characters give TOO_LONG.
        if (!isValidName(text))
            return TextError.INVALID_CHAR;
        if (text.length() < 0)
            return TextError.TOO_SHORT;
        if (text.length() > 10)
            return TextError.TOO_LONG;
        return TextError.NO_ERROR;
    }

    public PasswordError validatePassword(String text) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return PasswordError.INVALID_CHAR;
        }
        // Only exactly eight letters or digits pass: 7 gives TOO_SHORT and 9 gives TOO_LONG.
        if (text.length() < 8) {
            return PasswordError.TOO_SHORT;
        }
        if (text.length() > 8) {
            return PasswordError.TOO_LONG;
        }
        return PasswordError.NO_ERROR;
    }

    public InitialsError validateInitials(String text) {
        Pattern pattern = Pattern.compile("^[a-zA-Z]*$");
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return InitialsError.INVALID_CHAR;
        }
        // Exactly two letters pass, e.g. "AB"; "A" is TOO_SHORT and "A1" is INVALID_CHAR.
        if (text.length() < 2) {
            return InitialsError.TOO_SHORT;
        }
        if (text.length() > 2) {
            return InitialsError.TOO_LONG;
        }
        return InitialsError.NO_ERROR;
    }

    public ShortTextError validateName(String text) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9 ]*$");
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return ShortTextError.INVALID_CHAR;
        }
        // Letters, digits and spaces, 2 to 10 long: "Al" passes and "A" is TOO_SHORT.
        if (text.length() < 2) {
            return ShortTextError.TOO_SHORT;
        }
        if (text.length() > 10) {
            return ShortTextError.TOO_LONG;
        }
        return ShortTextError.NO_ERROR;
    }

    /**
     * The four error enums hold the same constants but are distinct types, so values from
     * different validators never compare equal.
     */
    public enum ShortTextError {
        TOO_LONG,
        TOO_SHORT,
        INVALID_CHAR,
        NO_ERROR
    }

    public enum TextError {
        TOO_LONG,
        TOO_SHORT,
        INVALID_CHAR,
        NO_ERROR
    }

    public enum PasswordError {
        TOO_LONG,
        TOO_SHORT,
        INVALID_CHAR,
        NO_ERROR
    }

    public enum InitialsError {
        TOO_LONG,
        TOO_SHORT,
        INVALID_CHAR,
        NO_ERROR
    }
}
