package cn.uc.paysdk.log;

/**
 * 日志文件上传
 */
public interface LogUploader {
    void upload(String path);
}
