package si.selredex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shranjevanje & nalaganje nastavitev
 */

public class Preferences {


    /**
     * Settings and saved IPs share this one file. Setting keys are the decimal form of the
     * constants below, e.g. "2165" for TIMEOUT, so they cannot collide with the "ip", "ipcount"
     * and "selected" keys.
     */
    private static final String PREFS = "user_prefs";
    /**
     * Display type
     */
    public static final int DISPLAY_WATCH_MAIN = 2153;
    /**
     * Display type
     */
    public static final int DISPLAY_WATCH_TEXT = 2160;
    /**
     * Slide shift type
     */
    public static final int AUTOMATIC_SHIFT = 2161;

    /**
     * Stopwatch type
     */
    public static final int STOPWATCH_DIRECT = 2162;
    /**
     * Vibration type
     */
    public static final int VIBRATE_TIMEOUT = 2163;
    /**
     * Sound type
     */
    public static final int SOUND_TIMEOUT = 2164;
    /**
     * Timeout amount
     */
    public static final int TIMEOUT = 2165;
    /**
     * Toogle settings
     */
    public static final int DEFAULT_SETTINS = 2166;

    /**
     * Nastavi nastavitve uporabnika
     * @param c Context
     * @param whichSetting nastavitev
     * @param setTo vrednost
     */
    public static void saveSetting(Context c, int whichSetting, int setTo) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(String.valueOf(whichSetting), setTo);
        // commit writes synchronously, so the value is stored when this returns.
        editor.commit();
    }

    /**
     * Vrne nastavitev uporabnika
     * @param c Context
     * @param settings nastavitev
     * @return vrednost ali 0
     */
    public static int getSetting(Context c,int settings){
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An unset setting reads as 0, which matches none of the constants.
        return sp.getInt(String.valueOf(settings), 0);
    }


    /**
     * Save ip address to shared preffs
     *
     * @param c   context
     * @param ip  ip address
     * @param pos ip position
     */
    public static void saveIP(Context c, String ip, int pos) {
        int counter = getIpCount(c);
        Log.d("SAVE_IP", counter + " IP: " + ip + " POS:" + pos);
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ip" + pos, ip);
        editor.commit();
        // IPs occupy keys ip0 to ip(count-1). Saving at pos == count appends and grows the count;
        // any other pos overwrites in place. Example: count 2, pos 2 writes ip2 and sets count 3.
        if (pos == counter) {
            updateIpCount(c, counter + 1);
        }
    }

    /**
     * Update IP count in shared preferences
     *
     * @param c
     * @param count
     */
    private static void updateIpCount(Context c, int count) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ipcount", count);
        editor.commit();
    }

    /**
     * Get count of how many IP addresses is stored in share
     * preferences
     *
     * @param c
     * @return
     */
    public static int getIpCount(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt("ipcount", 0);
    }

    /**
     * Get all saved IP addresses
     *
     * @param c
     * @return List of IP addresses
     */
    public static List<String> getIPs(Context c) {
        return getIPs(c, getIpCount(c));
    }

    /**
     * Get IP addresses
     *
     * @param c
     * @param count Amount of IP addresses to retrieve
     * @return List of IP addresses
     */
    protected static List<String> getIPs(Context c, int count) {
        List<String> ips = new ArrayList<String>();
        StringBuilder build = new StringBuilder();
        // An empty store yields one empty string rather than an empty list, so size 1 does not
        // mean one saved IP.
        if (count == 0) {
            ips.add("");
        } else {
            SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            for (int i = 0; i < count; i++) {
                build.setLength(0);
                build.append("ip").append(i);
                ips.add(sp.getString(build.toString(), ""));
            }
        }
        return ips;
    }

    /**
     * Save last position of slected IP
     *
     * @param c
     * @param pos
     */
    public static void saveSelectedIPPos(Context c, Integer pos) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("selectedpos", pos);
        editor.commit();
    }

    /**
     * Save last position of slected port
     *
     * @param c
     * @param pos
     */
    public static void saveSelectedPortPos(Context c, Integer pos) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("selectedportpos", pos);
        editor.commit();
    }

    /**
     * Get position of selected IP
     *
     * @param c
     * @return int pos - position of selected IP
     */
    public static int getSelectedIPPos(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt("selectedpos", 0);
    }

    /**
     * Get position of selected port
     *
     * @param c
     * @return int pos - position of selected port
     */
    public static int getSelectedPortPos(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt("selectedportpos", 0);
    }

    /**
     * Get IP address
     *
     * @param c
     * @return IP address
     */
    public static String getIP(Context c, Integer pos) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString("ip" + pos, "");
    }

    /**
     * Get port
     *
     * @param c
     * @return port
     */
    public static String getPort(Context c, Integer pos) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString("port" + pos, "");
    }

    /**
     * Delete IP
     *
     * @param c              Context
     * @param selectedToDelete position
     */
    public static void deleteIP(Context c, Integer selectedToDelete) {
        String key = String.valueOf(selectedToDelete);

        SharedPreferences pref = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("ip" + key);
        editor.commit();
        // The count drops first, so reSaveAllIPs reads count + 1 entries to include the old last
        // one.
        updateIpCount(c, getIpCount(c) - 1);
        reSaveAllIPs(c, selectedToDelete);
        Log.d("COUNT", String.valueOf(getIpCount(c)));
    }

    /**
     * Shift the IPs after the deleted one down by one position
     *
     * @param c
     * @param sel selected to delete
     */
    private static void reSaveAllIPs(Context c, int sel) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        List<String> addresses = getIPs(c, getIpCount(c) + 1);
        Log.d("RESAVE", "--------------------------");
        for (String ip : addresses) {
            Log.d("IP: ", ip);
        }
        Log.d("END RESAVE", "--------------------------");
        StringBuilder build = new StringBuilder();
        // Example: ip0=A, ip1=B, ip2=C, delete 0: count becomes 2, entries read as ["", B, C],
        // then ip0=B and ip1=C. The old ip2 key stays stored beyond the count, so getIPs no longer
        // returns it.
        for (int i = sel + 1; i < addresses.size(); i++) {
            build.setLength(0);
            build.append("ip").append(i - 1);
            editor.putString(build.toString(), addresses.get(i));
        }
        editor.commit();
    }

}
