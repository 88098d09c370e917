/*
 * Stores the player's UUID as a string under "PlayerID" in the "Wuziqi" shared preferences and
 * caches it in a static field. Once an ID has been read or set, later lookups skip the
 * preferences.
 */
package de.ralvino.wuziqi.Storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.UUID;

public class PlayerIDProvider {
    private static UUID s_playerID = null;
    @Nullable
    public static UUID getPlayerID(Context context) {
        //Get data from preferences file

        UUID myId = null;

        // With no stored ID the cache stays null, so every call reads the preferences again and
        // returns null until setPlayerID runs. Mode 0 is Context.MODE_PRIVATE.
        if (s_playerID != null)
            myId = s_playerID;
        else {
            SharedPreferences pref = context.getSharedPreferences("Wuziqi", 0);
            String value = pref.getString("PlayerID", null);
            if (value != null) {
                myId = UUID.fromString(value);
                s_playerID = myId;
            }
        }

        return myId;
    }

    public static void setPlayerID(Context context, UUID playerid) {
        SharedPreferences pref = context.getSharedPreferences("Wuziqi", 0);
        pref.edit().putString("PlayerID", playerid.toString()).apply();
        s_playerID = playerid;
    }
}
