/*
 * Returns the app-specific external files folder, or a named subfolder, through
 * getExternalFilesDir. Either may be null when external storage is not available.
 */
package com.tencent.teg.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public final class AppDirs {

  public static File getAppDir(Context context) {
    return context.getExternalFilesDir(null);
  }

  public static File getAppSubDir(Context context, String name) {
    return context.getExternalFilesDir(name);
  }
}
