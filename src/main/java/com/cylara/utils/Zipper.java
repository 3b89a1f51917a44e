package com.cylara.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs files into a zip archive. */
public final class Zipper {

    /** Packs one file into the archive. */
    public boolean compress(File file, File zipFile) {
        return zip(new File[]{file}, zipFile);
    }

    /** Packs the files, each under its own name, into the archive; false when one cannot be read. */
    public boolean zip(File[] files, File zipFile) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buffer = new byte[64 << 10];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                } finally {
                    FileHelper.close(in);
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            Log.error("Zipper", e.toString());
            zipFile.delete();
            return false;
        } finally {
            FileHelper.close(out);
        }
    }
}
