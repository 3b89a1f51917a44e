package com.brarario.devicesdk.LDNetDiagnoService;

/**
 * 网络诊断过程的回调: 每一步的日志与最终的诊断日志
 */
public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
