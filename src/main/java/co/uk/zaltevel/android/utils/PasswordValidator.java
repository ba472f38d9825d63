package co.uk.zaltevel.android.utils;

/**
 * Password must be at least 8 characters and contain an upper & lowercase letter and a number
 */
public class PasswordValidator {

	/**
	 * Flags are distinct powers of two, so the sum can be split apart, and 0 means valid. For
	 * example, "abc" gives 8 + 1 + 4 = 13.
	 */
	public static final int ERROR_LENGTH = 8;
	public static final int ERROR_NUMERIC = 4;
	public static final int ERROR_UPPER = 1;
	public static final int ERROR_LOWER = 2;

	public int validatePassword(String password) {
		int errorCodes = 0;

		if (password.length() < 8) {
			errorCodes += ERROR_LENGTH;
		}

		// Each class needs at least one matching character. A missing class adds its flag only
		// once.
		for (CharacterClass characterClass : CharacterClass.values()) {
			boolean valid = false;
			for (char c : password.toCharArray()) {
				if (characterClass.validate(c)) {
					valid = true;
					break;
				}
			}

			if (!valid) {
				errorCodes += characterClass.getErrorCode();
			}
		}

		return errorCodes;
	}

	/**
	 * The Character checks accept any Unicode uppercase, lowercase letter or digit, not only
	 * ASCII.
	 */
	protected enum CharacterClass {
		UPPER {
			@Override
			boolean validate(char c) {
				return Character.isUpperCase(c);
			}
		},
		LOWER {
			@Override
			boolean validate(char c) {
				return Character.isLowerCase(c);
			}
		},
		NUMERIC {
			@Override
			boolean validate(char c) {
				return Character.isDigit(c);
			}
		};

		private int errorCode = 0;

		static {
			//number of enum values must by different powers of 2 to enable combined error code to be split into the constituent parts
			//e.g. ERROR_UPPER(1) + ERROR_LOWER(2) + ERROR_LENGTH(8) = 11 and 11 == 1 + 2 + 8
			UPPER.errorCode = ERROR_UPPER;
			LOWER.errorCode = ERROR_LOWER;
			NUMERIC.errorCode = ERROR_NUMERIC;
		}

		public int getErrorCode() {
			return errorCode;
		}

		abstract boolean validate(char c);
	}
}
