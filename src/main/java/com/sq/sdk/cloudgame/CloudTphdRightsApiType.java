package com.sq.sdk.cloudgame;

/**
 * 云手机实物操作授权接口类型
 */
public enum CloudTphdRightsApiType {
    /**
     * 授权用户添加到房间内
     */
    RIGHTS_ADD,
    /**
     * 向触动用户申请授权
     */
    RIGHTS_APPLY,
    /**
     * 取消操作
     */
    RIGHTS_CANCEL,
    /**
     * 房间信息刷新
     */
    RIGHTS_ROOM_REFRESH,
    /**
     * 审核
     */
    RIGHTS_AUDIT,
    /**
     * 授权用户退出房间
     */
    RIGHTS_VISITOR_EXIT,
    /**
     * 房主关闭
     */
    RIGHTS_ROOM_CLOSE,
    /**
     * 转移权限
     */
    RIGHTS_GRANT,
}
