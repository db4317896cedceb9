package com.talnono.vvmanager.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AndroidUtils {

    /**
     * Opens the system installer for the APK that DownloadFile saved at FileUtils.getFilePath(dir,
     * fileName). From API 24 the file is handed over as a FileProvider content Uri.
     */
    public static void installApp(Context context, String dir, String fileName) {
        File apk = new File(FileUtils.getFilePath(dir, fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed to start an activity from a context that may not be an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared for the app. Its paths must cover
            // the download location, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.talnono.vvmanager.fileprovider", apk);
            // Lets the installer read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
