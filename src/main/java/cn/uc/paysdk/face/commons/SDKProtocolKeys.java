/*
 * Holds string constants used as Bundle or parameter keys across the payment SDK, such as app and
 * game identifiers, order details, device identifiers and display flags, plus two pay-type values.
 * The constants carry no behavior, so what each key means is set by the code that reads or writes
 * it.
 */
package cn.uc.paysdk.face.commons;

public class SDKProtocolKeys {

	public static final String IS_NEXT_CYCLE = "is_next_cycle";
	public static final String INTEGRATION_MODE = "integration_mode";
	public static final String CI = "ci";
	public static final String APP_ID = "app_id";
	public static final String APP_KEY = "app_key";
	public static final String DEBUG_MODE = "debug_mode";
	public static final String CP_ORDER_ID = "cp_order_id";
	public static final String ATTACH_INFO = "attach_info";
	/**
	 * The key string is "tools_des", which is spelled differently from the constant name; readers
	 * and writers must use the value.
	 */
	public static final String TOOLS_DESC = "tools_des";
	public static final String PAY_TYPE = "pay_type";
	public static final String GAME_ID = "game_id";
	public static final String BIZ_ID = "biz_id";
	/**
	 * Unlike most keys here, this value is camelCase rather than snake_case.
	 */
	public static final String ANDROID_ID = "androidId";
	public static final String IMEI = "imei";
	public static final String SESSION_ID = "session_id";
	public static final String GAME_SDK_VER = "game_sdk_ver";
	public static final String AMOUNT = "order_amount";
	public static final String SERVICE_TICKET = "service_ticket";
	public static final String GUI_STYLE = "gui_style";
	public static final String USER_ID = "user_id";
	public static final String PRODUCT_NAME = "product_name";
	public static final String BUY_DETAIL = "buy_detail";
	public static final String PREFERENTIAL = "buy_preferential";
	public static final String CHANNEL_ID = "channel_id";
	public static final String NOTIFY_URL = "notify_url";
	public static final String PAY_INFO = "pay_info";
	public static final String SHOW_LOADING = "show_loading";
	public static final String FEE_TYPE = "fee_type";
	public static final String UMID = "umid";
	public static final String UCID = "ucid";
	public static final String UTDID = "utdid";
	public static final String IMSI = "imsi";
	public static final String ICCID = "iccid";
	public static final String SIM_OPERATOR = "sim_operator";
	public static final String MAC = "mac";
	public static final String GPS = "gps";
	public static final String OAID = "oaid";
	public static final String APP_NAME = "app_name";
	public static final String PAY_CODE = "pay_code";
	public static final String SCENE = "scene";
	public static final String ORIGINAL_PACKNAME = "original_packname";
	/**
	 * Also styled differently from the snake_case keys, so match the value exactly.
	 */
	public final static  String UT_DATA_CALLBACK="DataCallback";

	/**
	 * Pay-type values rather than keys: ALIPAY is "1" and WECHAT is "2".
	 */
	public final static String ALIPAY = "1";
	public final static String WECHAT = "2";

}
