package com.brarario.devicesdk.LDNetDiagnoService;

/**
 * 网络诊断服务 (DiagnosisActivity 只持有它的引用, 诊断由 DiagnosisActivity 自己完成)
 */
public class LDNetDiagnoService {
}
