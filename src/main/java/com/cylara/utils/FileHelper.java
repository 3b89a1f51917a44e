/*
 * Small file utilities: copying a file into a directory with a FileChannel transfer, copying an
 * Android asset into a directory with a buffered read loop, and writing a JSONObject's text to a
 * stream or file. Each method logs IOExceptions instead of throwing and reports failure as false
 * or null. Each closes the streams it opened through the null-tolerant close helper.
 */
package com.cylara.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public final class FileHelper {

  public static boolean copyFile(File src, File dstDir) {
    // Directories and missing sources are rejected. The copy keeps the source's name inside dstDir
    // and replaces any file already there.
    if (src.isDirectory() || !src.exists())
      return false;
    FileChannel istream = null, ostream = null;
    try {
      if (!dstDir.exists() && !dstDir.mkdirs())
        return false;
      File dst = new File(dstDir, src.getName());
      istream = new FileInputStream(src).getChannel();
      ostream = new FileOutputStream(dst).getChannel();
      // A single transferFrom call covers the whole source size, starting at offset 0 of the new
      // file.
      ostream.transferFrom(istream, 0, istream.size());
      return true;
    } catch (IOException e) {
      Log.error("FileHelper", e.toString());
    } finally {
      // Closing in finally also covers the case where opening the output fails after the input
      // channel is already open.
      close(istream);
      close(ostream);
    }
    return false;
  }

  public static File copyAsset(Context context, String file, File destinationPath) {
    InputStream istream = null;
    FileOutputStream ostream = null;
    try {
      final int BUFFER_SIZE = 256*1024;
      istream = context.getAssets().open(file);
      File dir = destinationPath;
      if (dir.exists() || dir.mkdirs()) {
        // Only the last segment of the asset name is kept, so asset "models/a.bin" is written to
        // destinationPath/a.bin.
        File dst = new File(dir, new File(file).getName());
        ostream = new FileOutputStream(dst);
        for (byte[] buffer = new byte[BUFFER_SIZE]; ; ) {
          int read = istream.read(buffer);
          // read returns -1 at the end of the asset, which ends the loop.
          if (read > 0) {
            ostream.write(buffer, 0, read);
          } else
            break;
        }
        return dst;
      }
    } catch (IOException e) {
      Log.error("FileHelper", e.toString());
      e.printStackTrace();
    } finally {
      close(istream);
      close(ostream);
    }
    // Reached when the directory can't be created or an IOException occurred.
    return null;
  }

  /**
   * Null is ignored and close failures are only logged, so this can run in finally blocks without
   * replacing the result.
   */
  public static void close(Closeable c) {
    try {
      if (c != null)
        c.close();
    } catch (IOException e) {
      Log.error("FileHelper", e.toString());
    }
  }

  public static boolean writeJson(OutputStream o, JSONObject m) {
    // The stream is closed in finally whatever happens, so callers hand ownership of o to this
    // method. The bytes use the platform default charset.
    try {
      o.write(m.toString().getBytes());
      return true;
    } catch (Exception e) {
      Log.error("FileHelper", e.toString());
    } finally {
      close(o);
    }
    return false;
  }

  public static boolean writeJson(File file, JSONObject m) {
    try {
      return writeJson(new FileOutputStream(file), m);
    } catch (FileNotFoundException e) {
      Log.error("FileHelper", e.toString());
    }
    return false;
  }
}
