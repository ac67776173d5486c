/*
 * Supplies the English text for a parental lock dialog by mapping the public key constants below
 * to display strings in a static map. The map is built lazily: getLangString calls initStrings on
 * every lookup, which fills the map only while it is null or empty, then looks up the key. Unknown
 * keys yield an empty string rather than null. Some values are format templates or fragments that
 * callers complete themselves.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import java.util.HashMap;

public class StringAssetsUtils {

	public static final String PLD_TITLE_ACTIVATE 					= "ParentalLockDialogTitleActivate";
	public static final String PLD_TITLE_DEACTIVATE 					= "ParentalLockDialogTitleDeActivate";
	public static final String PLD_TITLE_FOR_GOOGLE_PLAY 			= "ParentalLockDialogTitleForGooglePlay";

	public static final String PLD_TITLE_LOCK_ACTIVATION  			= "ParentalLockDialogMessageParentalLockActivation";
	public static final String PLD_TITLE_LOCK_DEACTIVATION 		= "ParentalLockDialogMessageParentalLockDeactivation";
	public static final String PLD_TITLE_GOOGLE_PLAY_GATE 			= "ParentalLockDialogMessageGooglePlayGate";

	public static final String PLD_TITLE_WRONG_SELECTION  			= "ParentalLockDialogWrongSelection";
	public static final String PLD_TITLE_WRONG_SELECTION_TRY_AGAIN= "ParentalLockDialogWrongSelectionTryAgain";

	public static final String PLD_TITLE_LOCK_STATUS 				= "ParentalLockDialogLockStatus";

	public static final String PLD_TITLE_LOCK_STATUS_ON 			= "ParentalLockDialogLockStatusOn";

	public static final String PLD_TITLE_LOCK_STATUS_OFF 			= "ParentalLockDialogLockStatusOff";

	public static final String PLD_TITLE_LOCK_ACTIVATE 			= "ParentalLockDialogLockActivate";
	public static final String PLD_TITLE_LOCK_DEACTIVATE 			= "ParentalLockDialogLockDeactivate";

	public static final String PLD_TITLE_LOCK_ACTIVATED 			= "ParentalLockDialogLockActivatedTitle";
	public static final String PLD_TITLE_LOCK_DEACTIVATED 			= "ParentalLockDialogLockDeactivatedTitle";
	
	
	/**
	 * Shared by every caller; it stays null until the first getLangString call fills it.
	 */
	private static HashMap<String, String> mLang;


	/**
	 * A null key or any key not put by initStrings returns "", since no entry is stored under
	 * null.
	 */
	public static String getLangString(String p_key) {
		initStrings();

		String val = "";
		if (mLang.containsKey(p_key))
			val = mLang.get(p_key);

		return val;
	}

	private static void initStrings() {
		// Treating an empty map like a null one means a cleared map is refilled on the next
		// lookup.
		if (mLang == null || mLang.isEmpty()) {
			mLang = new HashMap<String, String>();


			// The embedded newline splits the title over two lines.
			mLang.put(PLD_TITLE_ACTIVATE, "Activate\nParental Lock?");
			mLang.put(PLD_TITLE_DEACTIVATE, "Deactivate\nParental Lock?");
			mLang.put(PLD_TITLE_FOR_GOOGLE_PLAY, "Parental Lock");

			// Each of these three holds two %s slots, so callers need two arguments; String.format
			// with fewer throws MissingFormatArgumentException.
			mLang.put(PLD_TITLE_LOCK_ACTIVATION, "To block external links tap %s and then %s");
			mLang.put(PLD_TITLE_LOCK_DEACTIVATION, "To enable external links tap %s and then %s");
			mLang.put(PLD_TITLE_GOOGLE_PLAY_GATE, "Tap %s and then %s to access content");

			mLang.put(PLD_TITLE_WRONG_SELECTION, "Wrong selection...");
			mLang.put(PLD_TITLE_WRONG_SELECTION_TRY_AGAIN, "TRY AGAIN");

			// The trailing space lets ON or OFF be appended directly, giving "Parental lock is now
			// ON".
			mLang.put(PLD_TITLE_LOCK_STATUS, "Parental lock is now ");

			mLang.put(PLD_TITLE_LOCK_STATUS_ON, "ON");

			mLang.put(PLD_TITLE_LOCK_STATUS_OFF,"OFF");

			mLang.put(PLD_TITLE_LOCK_ACTIVATE, "ACTIVATE");
			mLang.put(PLD_TITLE_LOCK_DEACTIVATE, "DEACTIVATE");

			mLang.put(PLD_TITLE_LOCK_ACTIVATED, "LOCK ACTIVATED");
			mLang.put(PLD_TITLE_LOCK_DEACTIVATED, "LOCK DEACTIVATED");

		}
	}

}
