/*
 * Static helpers that check or request runtime permissions and report connectivity. Every request
 * uses the same request code, 112, so an activity's permission result callback cannot tell which
 * helper asked from the code alone. Requests are asynchronous: the answer arrives later through
 * the activity's callback.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.styles.NetworkChecker;

/**
 * Runtime permission and connectivity helpers.
 */
public class ConnectionUtils {
    private static final int REQUEST_CODE = 112;

    /** The notification permission the app asks for at start. */
    public static String[] getPermissions() {
        return new String[]{Manifest.permission.POST_NOTIFICATIONS};
    }

    public static void requestNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, getPermissions(), REQUEST_CODE);
    }

    /** True when the app may read the user's images and files; otherwise asks for it and returns false. */
    public static boolean checkPermission(Activity activity) {
        // From API 33 image access is its own runtime permission, so the check picks
        // READ_MEDIA_IMAGES there and READ_EXTERNAL_STORAGE on older releases.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The dialog result comes back later, so false means "not granted yet" and the caller must
        // retry once the grant arrives.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Returns the raw PackageManager result (PERMISSION_GRANTED or PERMISSION_DENIED), not a
     * boolean, and checks only the write permission.
     */
    public static int checkStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isConnected(Context context) {
        // A new NetworkChecker is made for each call; no state is kept between checks.
        return new NetworkChecker(context).isConnected();
    }
}
