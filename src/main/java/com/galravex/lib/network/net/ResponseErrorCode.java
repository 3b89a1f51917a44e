/*
 * Defines integer response error codes: the 5000x range covers missing, invalid, blacklisted or
 * stale tokens and accounts, 20060 marks a new-device login, 20061 is a further login code, and
 * 401 is the HTTP status for an expired token.
 */
package com.galravex.lib.network.net;

/**
 * @描述 响应错误码定义
 */
public class ResponseErrorCode {
  /**
   * 内存中没找到有效token
   */
  public static final int NOTFIND_TOKEN = 50001;
  /**
   * 找到无效token
   */
  public static final int TOKEN_ERROR = 50002;
  /**
   * 退出无效时间
   */
  public static final int LOGOUT_TIME = 50003;
  /**
   * 结果没找到正确的uid
   */
  public static final int NOTFIND_ACCOUNT = 50004;
  /**
   * 没有打开黑名单限制
   */
  public static final int NOTOPEN_BLACKLIST = 50005;

  /**
   * token黑名单限制
   */
  public static final int TOKEN_IS_BLACKLIST = 50006;
  /**
   * 需要刷新登陆信息
   */
  public static final int TOKEN_NEED_REFRESH = 50007;

  /**
   * new device
   */
  public static final int NEW_DEVICE_LOGIN = 20060;
  public static final int TIME_OUT_UN_LOGIN = 20061;

  //HTTP ERROR

  /**
   * TOKEN过期
   */
  public static final int TOKEN_OVERDUE = 401;
}
