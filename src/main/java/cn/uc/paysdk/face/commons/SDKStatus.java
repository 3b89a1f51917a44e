/*
 * Collects integer status and error codes shared across the SDK, grouped by range: small
 * non-negative results from 0 to 4, server errors from -1 down to -10, client-side encoding,
 * network, parsing and signature errors from -256 downward, and SDK errors and channel or login
 * notices from 4095 upward. As interface constants they are compile-time ints, so callers inline
 * the values.
 */
package cn.uc.paysdk.face.commons;

/**
 * Codes are not all distinct: -1 is both NO_INIT and SERVER_SYSTEM_ERROR, and -258 is both
 * PARSE_DATA_ERROR and SIGNATURE_ERROR, so a received value cannot always be mapped back to a
 * single constant name.
 */
public interface SDKStatus {
    /**
     * Basic outcomes: 0 failure, 1 success, 2 server check, 3 sid verification failure.
     */
    public static final int FAILURE = 0;
    public static final int SUCCESSFUL = 1;
    public static final int SERVER_CHECK = 2;
    public static final int SID_VERRIFY_FAILED = 3;

    /**
     * Payment cancellation sits in the small non-negative range with the basic outcomes, apart
     * from the 4095-and-up SDK error codes.
     */
    public static final int ERROR_CODE_PAY_CANCLE = 4;
    // 尚未初始化类错误
    public static final int NO_INIT = -1;


    /**
     * Shares -1 with NO_INIT, so a comparison against -1 matches both.
     */
    public static final int SERVER_SYSTEM_ERROR = -1;

    // 请求的客户端ip错误
    public static final int SERVER_INVALID_REQUEST_IP = -2;

    // 请求的参数无效,例如缺少必须参数，或者参数值无效
    public static final int SERVER_INVALID_REQUEST_PARAM = -3;

    // 请求的服务不存在
    public static final int SERVER_INVALID_SERVICE = -4;

    // 请求的版本不合法
    public static final int SERVER_INVALID_VERSION = -5;

    // 请求的应用不合法
    public static final int SERVER_INVALID_APP = -6;

    // 请求的openid不合法
    public static final int SERVER_INVALID_OPEN_INFO = -7;

    // 请求的安全模式不合法
    public static final int SERVER_INVALID_SECURE_MODE = -8;

    // 请求的签名校验失败
    public static final int SERVER_INVALID_SIGN = -9;

    // 合作方请求失败
    public static final int SERVER_PARTNER_ERROR = -10;

    /**
     * 不支持的编码
     */
    public static final int UNSUPPORT_ENCODING = -256;
    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = -257;
    /**
     * 返回数据解析失败
     */
    public static final int PARSE_DATA_ERROR = -258;
    /**
     * 签名错误
     */
    public static final int SIGNATURE_ERROR = -258;
    /**
     * 签名校验失败
     */
    public static final int VERIFY_ERROR = -259;
    /**
     * 不支持的签名方式
     */
    public static final int UNSUPPORT_SIGNATURE_METHOD = -260;

    /**
     * 授权内容为空
     */
    public static final int AUTHORIZE_BODY_EMPTY = -261;

    /**
     * 授权类型为空
     */
    public static final int AUTHORIZE_TYPE_EMPTY = -262;

    /**
     * 合作方参数无效
     */
    public static final int ERROR_CODE_PARAMS_INVALID = 4096;

    /**
     * 未进行init()操作
     */
    public static final int ERROR_CODE_UNINITIALIZED = 4095;
    /**
     * 还未进行登录处理
     */
    public static final int ERROR_CODE_UNAUTHRIZE = 4097;
    /**
     * 鉴权错误
     */
    public static final int ERROR_CODE_AUTHRIZE_ERROR = 4098;
    /**
     * 传入productName无效
     */
    public static final int ERROR_CODE_PRODUCT_ID_INVALID = 4099;
    /**
     * 传入的回调为空
     */
    public static final int ERROR_CODE_NULL_CALLBACK_METHOD = 4100;
    /**
     * 传入context为空指针
     */
    public static final int ERROR_CODE_CONTEXT_IS_NULL = 4101;
    /**
     * 传入intent为空指针
     */
    public static final int ERROR_CODE_INTENT_IS_NULL = 4102;
    /**
     * 传入参数为空
     */
    public static final int ERROR_CODE_PARAMS_IS_NULL = 4103;
    /**
     * 支付失败
     */
    public static final int ERROR_CODE_PAY_FAIL = 4104;
    /**
     * 未找到MCC配置文件
     */
    public static final int ERROR_CODE_MCC_FILE_ERROR = 4105;
    /**
     * 资源类型不匹配
     */
    public static final int ERROR_CODE_SDK_RESOURCE_ERROR = 4106;
    /**
     * 游戏ID不正确
     */
    public static final int ERROR_CODE_SDK_INVALID_GAME_ID = 4107;
    /**
     * 订单号重复
     */
    public static final int ERROR_CODE_DUPLICATE_TRADE_ID_ERROR = 4108;
    /**
     * 加载密钥文件错误
     */
    public static final int ERROR_CODE_LOAD_SECURITY_FILE = 4109;
    /**
     * 支付受限
     */
    public static final int ERROR_CODE_PAYMENT_LIMITED = 4110;
    /**
     * 开通支付通道成功
     */
    public static final int OPEN_SUCCESSFUL = 4111;
    /**
     * 开通支付通道失败
     */
    public static final int OPEN_FAIL = 4112;
    /**
     * 登录初始化成功
     */
    public static final int LOGIN_INIT_SUC = 4113;
    /**
     * SO文件错误
     */
    public static final int ERROR_SO_ERROR = 4114;

}
