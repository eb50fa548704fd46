// Stand-in for the ad service's app helpers, which are not rebuilt here: the version name comes
// from the app's own manifest, the privacy policy from the app's feedback domain.
package msg.adlibrary.external.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AdLibraryUtils {

    public static String getVersionName() {
        Application app = ActivityThread.currentApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Uri getPrivacyPolicyUri(Context context) {
        return Uri.parse("https://feedback.example/privacy");
    }
}
