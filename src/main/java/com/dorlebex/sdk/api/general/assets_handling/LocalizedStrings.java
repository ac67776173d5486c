/*
 * Supplies the parental lock dialog texts. On the first lookup, ensureLoaded reads a JSON object
 * from the app-private file "StringsFile". It then fills a static map with ten known keys, each
 * taking the file's value or a built-in English default. getString serves later lookups from that
 * map and returns "" for any key it does not hold.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class LocalizedStrings {

    private static final String logTag = "a";

    /**
     * Built lazily on the first getString and shared by every caller in the process.
     */
    private static HashMap<String, String> strings;

    public static String getString(Context aContext, String aKey) {

        String result = "";

        ensureLoaded(aContext);

        // Keys outside the ten loaded ones give "", never null.
        if (strings.containsKey(aKey)) {
            result = strings.get(aKey);
        }

        return result;
    }

    private static void ensureLoaded(Context aContext) {
        // The empty check also covers a map left with no entries; after one load the map always
        // holds ten entries, so it is not rebuilt.
        if (strings == null || strings.isEmpty()) {
            strings = new HashMap<String, String>();
            // A missing or malformed file yields null, which becomes an empty object, so all ten
            // defaults are used.
            JSONObject existingStrings = readStringsFile(aContext);

            if (existingStrings == null) {
                existingStrings = new JSONObject();
            }

            // Only these ten keys are stored; any other key in the file is ignored.
            strings.put("parentalLockDialogTitleActivate", existingStrings.optString("parentalLockDialogTitleActivate", "Activate\nParental Lock?"));
            strings.put("parentalLockDialogTitleDeActivate", existingStrings.optString("parentalLockDialogTitleDeActivate", "Deactivate\nParental Lock?"));
            strings.put("parentalLockDialogTitleForGooglePlay", existingStrings.optString("parentalLockDialogTitleForGooglePlay", "Parental Lock"));
            strings.put("parentalLockDialogWrongSelection", existingStrings.optString("parentalLockDialogWrongSelection", "Wrong selection..."));
            strings.put("parentalLockDialogWrongSelectionTryAgain", existingStrings.optString("parentalLockDialogWrongSelectionTryAgain", "TRY AGAIN"));
            strings.put("parentalLockDialogLockActivatedTitle", existingStrings.optString("parentalLockDialogLockActivatedTitle", "LOCK ACTIVATED"));
            strings.put("parentalLockDialogLockDeactivatedTitle", existingStrings.optString("parentalLockDialogLockDeactivatedTitle", "LOCK DEACTIVATED"));
            strings.put("parentalLockDialogMessageParentalLockActivationNew", existingStrings.optString("parentalLockDialogMessageParentalLockActivationNew", "To block external links solve the equation"));
            strings.put("parentalLockDialogMessageParentalLockDeactivationNew", existingStrings.optString("parentalLockDialogMessageParentalLockDeactivationNew", "To enable external links solve the equation"));
            strings.put("parentalLockDialogMessageGooglePlayGateNew", existingStrings.optString("parentalLockDialogMessageGooglePlayGateNew", "Solve the equation to access content"));
        }
    }

    /**
     * Reads the whole file and parses it as one JSON object; a missing file, a read error or bad
     * JSON is logged and gives null.
     */
    public static JSONObject readStringsFile(Context aContext) {

        JSONObject result = null;

        String inputStreamFileName = "StringsFile";

        StringBuilder data = new StringBuilder();
        try {
            FileInputStream fis = aContext.openFileInput(inputStreamFileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader buffreader = new BufferedReader(isr);

            String readString = buffreader.readLine();
            while (readString != null) {
                // Lines are joined without their line breaks; JSON escapes such as \n inside
                // strings are plain text, so they survive.
                data.append(readString);
                readString = buffreader.readLine();
            }

            // Closing the reader wrapper also closes the FileInputStream beneath it.
            isr.close();

            String stringsFileContent = data.toString();

            result = new JSONObject(stringsFileContent);

        } catch (Exception ex) {
            DorlebexDebugSettings.logError(logTag ,"Error when trying to load strings file: "+ ex.getMessage());
        }

        return result;
    }

}
