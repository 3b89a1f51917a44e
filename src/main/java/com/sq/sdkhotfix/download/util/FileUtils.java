package com.sq.sdkhotfix.download.util;

import com.sq.base.pub.SUnionSdkUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <pre>
 *     desc  : utils about file
 * </pre>
 */
public final class FileUtils {

    static {
        System.getProperty("line.separator");
    }


    /**
     * Delete the file or directory.
     *
     * @param filePath The path of file or directory.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean delete(final File filePath) {
        if (filePath == null) return false;
        if (filePath.isDirectory()) return deleteDir(filePath);
        return deleteFile(filePath);
    }

    /**
     * Create the directory if it doesn't exist.
     *
     * @param dirPath The path of directory.
     * @return {@code true}: the directory exists<br>{@code false}: no
     */
    public static boolean createOrExistsDir(final File dirPath) {
        // An existing plain file at this path gives false; it is not replaced.
        return dirPath != null && (dirPath.exists() ? dirPath.isDirectory() : dirPath.mkdirs());
    }

    /**
     * Clean the directory.
     *
     * @param dirPath The path of directory.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean cleanDir(final File dirPath) {
        if (dirPath == null) return false;
        if (!dirPath.exists()) return true;
        if (!dirPath.isDirectory()) return false;
        File[] files = dirPath.listFiles();
        // A null listing is treated like an empty directory. The directory itself is kept.
        if (files == null || files.length == 0) return true;
        for (File file : files) {
            // Entries that are neither file nor directory are skipped.
            if (file.isFile()) {
                // Stops at the first failure; entries already deleted stay deleted.
                if (!file.delete()) return false;
            } else if (file.isDirectory()) {
                if (!deleteDir(file)) return false;
            }
        }
        return true;
    }

    /**
     * Delete the directory.
     *
     * @param dir The directory.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean deleteDir(final File dir) {
        if (dir == null) return false;
        // dir doesn't exist then return true
        if (!dir.exists()) return true;
        // dir isn't a directory then return false
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        // The directory can only be removed after all its children are gone.
        return dir.delete();
    }

    /**
     * Create the file if it doesn't exist.
     *
     * @param filePath The path of file.
     * @return {@code true}: the file exists<br>{@code false}: no
     */
    public static boolean createOrExistsFile(final File filePath) {
        if (filePath == null) return false;
        // An existing directory at this path gives false.
        if (filePath.exists()) return filePath.isFile();
        if (!createOrExistsDir(filePath.getParentFile())) return false;
        try {
            return filePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delete the file.
     *
     * @param file The file.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean deleteFile(final File file) {
        // A missing file counts as deleted; a directory gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * Copy the file or directory.
     *
     * @param srcFilePath The path of source file.
     * @param destFilePath The path of destination file.
     * @param filter The filter.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean copy(final File srcFilePath,
                               final File destFilePath,
                               final CopyFilter filter) {
        if (srcFilePath == null) return false;
        if (srcFilePath.isDirectory()) {
            return copyDir(srcFilePath, destFilePath, filter, false);
        }
        return copyFile(srcFilePath, destFilePath, filter, false);
    }

    /**
     * Copy the directory.
     *
     * @param srcDirPath The path of source directory.
     * @param destDirPath The path of destination directory.
     * @param filter The filter.
     * @param isMove True to move, false to copy.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean copyDir(final File srcDirPath,
                                  final File destDirPath,
                                  final CopyFilter filter,
                                  final boolean isMove) {
        if (srcDirPath == null || destDirPath == null) return false;
        String srcPathStr = srcDirPath.getPath() + File.separator;
        String destPathStr = destDirPath.getPath() + File.separator;
        // Rejects a destination whose path text contains the source path plus separator, e.g.
        // source /a with destination /a/b. The added separator keeps /ab from matching /a.
        if (destPathStr.contains(srcPathStr)) return false;
        if (!srcDirPath.exists() || !srcDirPath.isDirectory()) return false;
        if (!createOrExistsDir(destDirPath)) return false;
        File[] files = srcDirPath.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                File oneDestFile = new File(destPathStr + file.getName());
                if (file.isFile()) {
                    if (!copyFile(file, oneDestFile, filter, isMove)) return false;
                } else if (file.isDirectory()) {
                    if (!copyDir(file, oneDestFile, filter, isMove)) return false;
                }
            }
        }
        // When moving, the source tree is deleted only after every entry has been copied. A
        // failure midway leaves the source intact and the destination partly filled.
        return !isMove || deleteDir(srcDirPath);
    }

    /**
     * Copy the file.
     *
     * @param srcFile The source file.
     * @param destFile The destination file.
     * @param filter The filter.
     * @param isMove True to move, false to copy.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean copyFile(final File srcFile,
                                   final File destFile,
                                   final CopyFilter filter,
                                   final boolean isMove) {
        if (srcFile == null || destFile == null) return false;
        // srcFile equals destFile then return false
        if (srcFile.equals(destFile)) return false;
        // srcFile doesn't exist or isn't a file then return false
        if (!srcFile.exists() || !srcFile.isFile()) return false;
        if (destFile.exists()) {
            // The filter is only asked when the destination already exists; returning false skips
            // this file and still counts as success.
            if (filter != null && !filter.accept(srcFile, destFile)) return true;//不用拷贝,因此返回true
            // The old destination is deleted before writing, so a failed write leaves no copy at
            // all.
            if (!destFile.delete()) return false;
        }
        if (!createOrExistsDir(destFile.getParentFile())) return false;
        try {
            // Overwrites rather than appends. When moving, the source is deleted only after the
            // write succeeds.
            return StreamUtils.writeFileFromIS(SUnionSdkUtils.toFile(destFile.getAbsolutePath()), new FileInputStream(srcFile), false, null)
                    && !(isMove && !deleteFile(srcFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 过滤器
     */
    public interface CopyFilter {
        boolean accept(File srcFile, File destFile);
    }
}
