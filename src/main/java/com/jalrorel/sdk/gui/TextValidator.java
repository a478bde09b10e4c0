/*
 * Checks user-entered strings and returns null when a string is accepted, or otherwise a localized
 * warning taken from Strings. The factory always builds the private CommonTextValidator, which
 * stores a type code and a required flag. Its validate method first handles null or empty input
 * using the flag, then dispatches on the type code to exactly one per-type check. Each check
 * returns only the first problem it finds, so callers see one message at a time.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

public abstract class TextValidator {
    public static final int VALIDATOR_NUMBERS = 0;
    public static final int VALIDATOR_PHONE_NUMBER = 1;
    public static final int VALIDATOR_EMAIL = 2;
    public static final int VALIDATOR_YOURCRAFT_LOGIN = 3;
    public static final int VALIDATOR_YOURCRAFT_PASSWORD = 4;
    public static final int VALIDATOR_EMPTY = 5;
    
    /**
     * The type is not range-checked here. A negative type throws IllegalArgumentException in the
     * constructor. A value above 5 is accepted and only fails with IllegalStateException on the
     * first non-empty validate call.
     */
    public static final TextValidator getTextValidator(int type, boolean required) {
        return new CommonTextValidator(type, required);
    }

    /**
     * Validate text.
     * @param s text to validate
     * @return null if text is correct or warning message
     */
    public abstract String validate(String s);

    private static final class CommonTextValidator extends TextValidator {
        
        private int iType = -1;
        private boolean bRequired = false;

        public CommonTextValidator(int type, boolean req) {
            if (type<0) {
                throw new IllegalArgumentException("type "+type);
            }
            iType = type;
            bRequired = req;
        }

        public String validate(String s) {
            // Empty input skips every type check. If the field is required it gets the
            // required-field message, otherwise null, so an optional email field may stay blank.
            if (s==null || s.length()==0) {
                return bRequired ? Strings.getProperty(Strings.TXT_REQ_FIELD, "") : null;
            }

            switch (iType) {
                case VALIDATOR_NUMBERS:
                    return validate_VALIDATOR_NUMBERS(s);
                case VALIDATOR_PHONE_NUMBER:
                    return validate_VALIDATOR_PHONE_NUMBER(s);
                case VALIDATOR_EMAIL:
                    return validate_VALIDATOR_EMAIL(s);
                case VALIDATOR_YOURCRAFT_LOGIN:
                    return validate_VALIDATOR_YOURCRAFT_LOGIN(s);
                case VALIDATOR_YOURCRAFT_PASSWORD:
                    return validate_VALIDATOR_YOURCRAFT_PASSWORD(s);
                case VALIDATOR_EMPTY:
                    // Accepts every non-empty string, so with required set this type acts purely
                    // as a non-empty check.
                    return null;
                default:
                    throw new IllegalStateException("type "+iType);
            }
        }

        private final String validate_VALIDATOR_NUMBERS(String s) {
            for (int i=0; i<s.length(); i++) {
                if (!Utils.isDigit(s.charAt(i))) {
                    return Strings.getProperty(Strings.TXT_ONLY_NUM, "");
                }
            }
            return null;
        }

        private final String validate_VALIDATOR_PHONE_NUMBER(String s) {
            for (int i=0; i<s.length(); i++) {
                // A character fails when it is not a digit, space or hyphen and is not a plus at
                // index 0. For example, "+7 123-45" passes, while "7+1" fails at index 1.
                if ( (!Utils.isDigit(s.charAt(i))) &&
                     s.charAt(i)!=' ' &&
                     s.charAt(i)!='-' &&
                     !(i==0 && s.charAt(i)=='+') ) {
                    return Strings.getProperty(Strings.TXT_ONLY_NUM_N_PLUS, "");
                }
            }
            return null;
        }

        private final String validate_VALIDATOR_EMAIL(String s) {
            // Only checks that '@' and '.' each appear somewhere, in any order, so "a.b@c" passes.
            if (s.indexOf("@")<0 ||
                s.indexOf(".")<0 )
            {
                return Strings.getProperty(Strings.TXT_INCORRECT_FORMAT, "");
            }
            return null;
        }

        private static final int YOURCRAFT_LOGIN_MIN_LENGTH = 4;
        private static final int YOURCRAFT_LOGIN_MAX_LENGTH = 24;

        private final String validate_VALIDATOR_YOURCRAFT_LOGIN(String s) {
            if (s.length()<YOURCRAFT_LOGIN_MIN_LENGTH) {
                // "[m]" in the message is replaced by the limit, so a 3-character login gets the
                // minimum-chars text showing 4.
                return Utils.stringReplace( Strings.getProperty(Strings.TXT_MIN_CHARS, "") , "[m]", String.valueOf(YOURCRAFT_LOGIN_MIN_LENGTH));
            }
            if (s.length()>YOURCRAFT_LOGIN_MAX_LENGTH) {
                return Utils.stringReplace( Strings.getProperty(Strings.TXT_MAX_CHARS, "") , "[m]", String.valueOf(YOURCRAFT_LOGIN_MAX_LENGTH));
            }

            // This runs after the length checks and before the character scan, so ".abcd" reports
            // the dot-edge message rather than an invalid character.
            if ( s.startsWith(".") || s.endsWith(".") ) {
                return Strings.getProperty(Strings.TXT_LOGIN_NO_DOT_EDGES, "");
            }

            for (int i=0; i<s.length(); i++) {
                if (!isYourCraftLoginPermittedSymbol(s.charAt(i))) {
                    return Strings.getProperty(Strings.TXT_INVALID_CHAR, "");
                }
            }
            return null;
        }

        private static final int YOURCRAFT_PASSWORD_MIN_LENGTH = 4;
        private static final int YOURCRAFT_PASSWORD_MAX_LENGTH = 50;

        /**
         * The length range is 4 to 50 inclusive. There is no dot-edge rule, unlike logins.
         */
        private final String validate_VALIDATOR_YOURCRAFT_PASSWORD(String s) {
            if (s.length()<YOURCRAFT_PASSWORD_MIN_LENGTH) {
                return Utils.stringReplace( Strings.getProperty(Strings.TXT_MIN_CHARS, "") , "[m]", String.valueOf(YOURCRAFT_PASSWORD_MIN_LENGTH));
            }
            if (s.length()>YOURCRAFT_PASSWORD_MAX_LENGTH) {
                return Utils.stringReplace( Strings.getProperty(Strings.TXT_MAX_CHARS, "") , "[m]", String.valueOf(YOURCRAFT_PASSWORD_MAX_LENGTH));
            }

            for (int i=0; i<s.length(); i++) {
                if (!isYourCraftPasswordPermittedSymbol(s.charAt(i))) {
                    return Strings.getProperty(Strings.TXT_INVALID_CHAR, "");
                }
            }
            return null;
        }

        /**
         * Allows digits, Latin capital and small letters as the Utils classifiers define them,
         * plus dot and underscore.
         */
        private static final boolean isYourCraftLoginPermittedSymbol(char c) {
            return Utils.isDigit(c) || Utils.isLatinCapital(c) || Utils.isLatinSmall(c) ||
                   c == '.' || c == '_';
        }

        /**
         * Same set as logins, plus '@' and '#'.
         */
        private static final boolean isYourCraftPasswordPermittedSymbol(char c) {
            return Utils.isDigit(c) || Utils.isLatinCapital(c) || Utils.isLatinSmall(c) ||
                   c == '.' || c == '_' || c == '@' || c == '#';
        }

    }

}
