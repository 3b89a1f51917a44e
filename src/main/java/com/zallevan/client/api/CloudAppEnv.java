/*
 * Deployment environments, each holding the lowercase string that getValue returns, such as
 * "for_test" for FOR_TEST.
 */
package com.zallevan.client.api;

public enum CloudAppEnv {
    LOCAL("local"),         // 本地环境
    FOR_TEST("for_test"),             // 测试环境
    FOR_SQC("for_sqc"),
    PRO("pro"),              // 正式环境
    PRO_CLUSTER("pro_cluster");             // 正式环境

    public String value;

    CloudAppEnv(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
