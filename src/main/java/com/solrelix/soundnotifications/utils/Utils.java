/*
 * Holds stateless helpers that read the package manager and secure settings and write into the
 * app's private files directory. getInstalledApps lists every installed application, with the icon
 * as a Drawable. saveIconToFile turns such a Drawable into a PNG path. copyMelodyFromRaw writes a
 * raw resource to a file path in the same directory. isAccessibilityEnabled checks two secure
 * settings in turn, and convertMelodyName turns a resource-style name into a display label.
 */
package com.solrelix.soundnotifications.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.solrelix.soundnotifications.Config;
import com.solrelix.soundnotifications.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Utils {

    /**
     * Every installed application, with its label, package and icon.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // Flag 0 asks for no extra metadata; system applications are included along with
        // user-installed ones.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            AppInfo app = new AppInfo();
            app.appName = String.valueOf(packageManager.getApplicationLabel(info));
            app.packageName = info.packageName;
            app.appIcon = packageManager.getApplicationIcon(info);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Draws the icon, whatever kind of Drawable it is, into a PNG named after name in the app's
     * files, and returns that file's path.
     */
    public static String saveIconToFile(Context context, Drawable icon, String name) {
        // Some drawables report an intrinsic size of -1, and createBitmap throws on a size that is
        // not positive. The max keeps the size at least 1, so such an icon becomes a 1x1 bitmap
        // instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable over the whole bitmap, so it is drawn at the bitmap's size.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);

        // A file already saved under the same name is overwritten.
        File file = new File(context.getFilesDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The path is returned even when writing failed, so the file may be missing or
            // incomplete.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies the raw resource into the app's files under name, and returns that file's path.
     */
    public static String copyMelodyFromRaw(Context context, int resId, String name) {
        File file = new File(context.getFilesDir(), name);
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which stops the loop; only the bytes
            // actually read are written from the reused buffer.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * True when accessibility is on and its enabled services include this app's service.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // Defaults to 0 when the setting is absent, which counts as disabled.
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (Config.LOG) Log.d(Config.ACCESSIBILITY_TAG, "Accessibility enabled: " + enabled);
        if (enabled != 1) {
            return false;
        }

        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (Config.LOG) Log.d(Config.ACCESSIBILITY_TAG, "Enabled services: " + services);
        if (services != null) {
            // The enabled-services setting is a colon-separated list of component names; an entry
            // must equal Config.ACCESSIBILITY_SERVICE_NAME exactly to count.
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            for (String service : splitter) {
                if (service.equals(Config.ACCESSIBILITY_SERVICE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A melody's resource name as the user sees it: soft_bell gives "Soft bell", null gives "".
     */
    public static String convertMelodyName(String melodyName) {
        if (TextUtils.isEmpty(melodyName)) {
            return "";
        }
        // Only the first character is upper-cased and the rest keeps its case, so high_tone
        // becomes "High tone".
        String name = melodyName.replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
