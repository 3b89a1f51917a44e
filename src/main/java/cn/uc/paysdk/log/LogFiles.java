/*
 * Maintains the log folder under the app's files directory. clearAndUpload deletes files matching
 * one filter, then passes files matching another to the uploader, and trimOldLogs deletes the
 * oldest files beyond the configured count. All listing goes through listLogFiles, which reads
 * only the direct children of LogContext.getInternalLogPath. setUploader must fill the static
 * uploader, and LogContext needs its system proxy and config, before these run.
 */
package cn.uc.paysdk.log;

import android.text.TextUtils;

import cn.uc.paysdk.common.utils.NetWorkInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogFiles {

    /**
     * 清理并且上传符合条件的日志
     * 
     * @param logContext
     * @param removedFilter 删除所有符合此条件的日志
     * @param uploadedFilter 上传所有符合此条件的日志
     */
    public static void clearAndUpload(LogContext logContext,
            FileFilter removedFilter,
            FileFilter uploadedFilter) {

        // 先删除, 再上传
        deleteLogs(logContext,removedFilter);

        uploadLogs(logContext,uploadedFilter);

    }

    /**
     * 将旧日志裁剪掉.
     */
    public static void trimOldLogs(LogContext logContext) {
        List<File> files = listLogFiles(logContext, null);
        if (files == null || files.size() == 0) {
            return;
        }

        // Example: with a maximum of 5 and 8 files present, 3 files are chosen for deletion.
        int MAX_FILE_COUNT = logContext.getConfig().getMaxFileCount();
        if (files.size() > MAX_FILE_COUNT) {
            List<File> discardFiles = selectOldestFiles(files, MAX_FILE_COUNT);
            for (File file : discardFiles) {
                file.delete();
            }
        }
    }

    /**
     * 将文件名中第一个 '_' 之后的部分移到前面, 用于排序.
     * 
     * @param fileName 文件名, 未拼接于路径中.
     * @return reordered filename for sorting.
     */
    static
        String reorderFileName(String fileName) {
        try {
            if (!TextUtils.isEmpty(fileName)) {
                int pos = fileName.indexOf('_');
                if (pos != -1) {
                    // Moves the part after the first underscore to the front so sorting compares
                    // that part first; "a_b.log" becomes "b.loga". Names without an underscore
                    // come back unchanged.
                    return fileName.substring(pos + 1) + fileName.substring(0, pos);
                }
            }

        } catch (StringIndexOutOfBoundsException iob) {
            iob.printStackTrace();
        }
        return fileName;
    }

    static List<File>
        selectOldestFiles(
                List<File> files, int maxFileCount) {
        List<File> discardedFiles = new ArrayList<File>();

        // TreeMap iterates in ascending key order, so the smallest reordered names are discarded
        // first; files whose reordered names collide keep only the last one seen.
        Map<String, File> fileMap = new TreeMap<String, File>();
        for (File file : files) {
            String fileName = reorderFileName(file.getName());
            if (fileName != null) {
                fileMap.put(fileName, file);
            }
        }

        // trimOldLogs calls this only when files exceed the maximum, so surplusCount starts at 1
        // or more and counts down to the break.
        int surplusCount = files.size() - maxFileCount;
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            discardedFiles.add(entry.getValue());
            surplusCount--;
            if (surplusCount == 0) {
                break;
            }
        }

        return discardedFiles;
    }

    /**
     * 删除指定的日志文件.
     * 
     * @param logContext
     * @param discardFilter 日志过滤器
     */
    public static void deleteLogs(LogContext logContext, FileFilter discardFilter) {
        // listLogFiles never returns null, so an empty or missing folder deletes nothing.
        List<File> files = listLogFiles(logContext, discardFilter);
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 上传指定的日志文件
     * 
     * @param logContext
     * @param acceptFilter
     */
    private static void uploadLogs(LogContext logContext, FileFilter acceptFilter) {

        // 没网不能上传
        if (!NetWorkInfoUtil.isNetworkAvailableAndConnected(logContext.getSystemProxy().getContext2())) {
            // Without a connected network nothing is uploaded, and the files stay for a later
            // call.
            return;
        }
        List<File> files = listLogFiles(logContext, acceptFilter);
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Each file is handed over by absolute path to the uploader set by setUploader.
            uploader.upload(file.getAbsolutePath());
        }

    }

    static List<File> listLogFiles(LogContext logContext, FileFilter filter) {

        // 内部路径取log
        String logPath = logContext.getInternalLogPath();
        List<File> fileList = new ArrayList<File>();
        collectFiles(logPath, filter, fileList);
        return fileList;
    }

    static void
        collectFiles(
                String path, FileFilter filter,
                List<File> files) {
        File[] newFiles = listFiles2(path, filter);
        if (newFiles != null) {
            for (File file : newFiles) {
                files.add(file);
            }
        }
    }

    static File[] listFiles2(String path, FileFilter filter) {
        try {
            File dir = new File(path);
            // listFiles returns only direct children that pass the filter, or null when the path
            // is not a readable directory; a null path makes the File constructor throw, and the
            // catch turns that into null as well.
            File[] fileList = dir.listFiles(filter);
            return fileList;
        } catch (Throwable t) {
            return null;
        }
    }

    static LogUploader uploader;

    /**
     * 日志上传实现外接
     * 
     * @param uploaderStrategy
     */
    public static void setUploader(LogUploader uploaderStrategy) {
        uploader = uploaderStrategy;
    }

}
