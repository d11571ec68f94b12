package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Server addresses are settings whose defaults point at the school
 * server on this machine; a run or test may store its own under the same keys.
 */
public class LocationPrefs {
    private static final String SERVER = "http://127.0.0.1:8080/";
    private final SharedPreferences prefs;

    public LocationPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Base URL of the server requests, as used now (debug mode may change it). */
    public String getBaseUrl() {
        return prefs.getString("base_url", SERVER);
    }

    public void setBaseUrl(String url) {
        setValue("base_url", url);
    }

    /** The school server the base URL is set to when the app initialises. */
    public String getServerUrl() {
        return prefs.getString("server_url", SERVER);
    }

    /** The portal server: debug password check and the base URL after leaving debug mode. */
    public String getPortalUrl() {
        return prefs.getString("portal_url", SERVER);
    }

    /** Base of uploaded files: school id and file name follow. */
    public String getUploadsUrl() {
        return prefs.getString("uploads_url", SERVER + "uploads/schools/");
    }

    public String getAtomVerifyUrl() {
        return prefs.getString("atom_verify_url", SERVER + "paynetz/vfts");
    }

    public String getGcmId() {
        return getValue("gcm_id");
    }

    public void setGcmId(String gcmId) {
        setValue("gcm_id", gcmId);
    }

    public String getNewGcmId() {
        return getValue("new_gcm_id");
    }

    public void setNewGcmId(String gcmId) {
        setValue("new_gcm_id", gcmId);
    }

    public String getLatitude() {
        return prefs.getString("latitude", "0");
    }

    public void setLatitude(String latitude) {
        setValue("latitude", latitude);
    }

    public String getLongitude() {
        return prefs.getString("longitude", "0");
    }

    public void setLongitude(String longitude) {
        setValue("longitude", longitude);
    }

    public String getInitStatus() {
        return getValue("init_status");
    }

    public void setInitStatus(String status) {
        setValue("init_status", status);
    }

    public String getLoginStatus() {
        return getValue("login_status");
    }

    public void setLoginStatus(String status) {
        setValue("login_status", status);
    }

    /** "1" while the app is in debug mode. */
    public String isDebug() {
        return getValue("debug");
    }

    public void setLoginFlag(String flag) {
        setValue("debug", flag);
    }

    public void setSchoolCode1(String code) {
        setValue("school_code1", code);
    }

    public void setSchoolCode2(String code) {
        setValue("school_code2", code);
    }

    public void setSchoolCode3(String code) {
        setValue("school_code3", code);
    }

    public void setPackageName(String packageName) {
        setValue("package_name", packageName);
    }

    public void setProfileUpdated(String updated) {
        setValue("profile_updated", updated);
    }

    public void saveAudioPath(String path) {
        setValue("audio_path", path);
    }

    public String getAudioPath() {
        return getValue("audio_path");
    }

    public void clearSession() {
        prefs.edit().clear().apply();
    }
}
