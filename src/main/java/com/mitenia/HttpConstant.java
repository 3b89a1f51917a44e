package com.mitenia;

/**
 * The protected constants are visible only inside com.mitenia and to subclasses. isOpenLog is a
 * mutable static, not volatile, and HttpLoggingInterceptor reads it on every request. A change
 * made on another thread may therefore not be seen right away.
 */
public class HttpConstant {

    /**
     * In REQUEST-Method, GET method
     */
    protected static final String METHOD_GET = "GET";

    /**
     * In REQUEST-Method, the POST method
     */
    protected static final String METHOD_POST = "POST";

    /**
     * In REQUEST-Method, put method
     */
    protected static final String METHOD_PUT = "PUT";

    /**
     * The default value of Connect time
     */
    protected static final int CONNECT_TIME_OUT = 10000;

    /**
     * Default values for Read time
     */
    protected static final int READ_TIME_OUT = 10000;

    /**
     * Whether to open the log，TRUE is on，Default is off
     */
    public static boolean isOpenLog;

    /**
     * LOG Search keywords
     */
    protected static final String LOG_TAG = "httpLog";

    /**
     * ExceptionMSG，When URLLHTTPclient is NULL
     */
    protected static final String EXCEPTION_MSG_URL_HTTP_CLIENT_NULL = "URLHttpClient is null";

    /**
     * ExceptionMSG，当Url is NULL 时
     */
    protected static final String EXCEPTION_MSG_URL_NULL = "Url is null";

    /**
     * Abnormal MSG，When Request is NULL
     */
    protected static final String EXCEPTION_MSG_REQUEST_NULL = "Request is null";

    /**
     * Exception MSG，当Header的Key Is null 或Is Empty 时，The value is null
     */
    protected static final String EXCEPTION_MSG_REQUEST_HEADER_KEY_EMPTY = "Header key is null or empty";

    /**
     * ExceptionMSG，当Header的Value is null
     */
    protected static final String EXCEPTION_MSG_REQUEST_HEADER_VALUE_NULL = "Header value is null";

    /**
     * Exception MSG，当Params-Key is null 时
     */
    protected static final String EXCEPTION_MSG_REQUEST_PARAMS_EMPTY = "Params is null or empty";

    /**
     * Exception MSG，当Param's Key. is null is null
     */
    protected static final String EXCEPTION_MSG_REQUEST_PARAMS_NAME_NULL = "Params name is null";

    /**
     * ExceptionMSG，当Param Value is NULL
     */
    protected static final String EXCEPTION_MSG_REQUEST_PARAMS_VALUE_NULL = "Params value is null";

    /**
     * ExceptionMSG，Interceptor Name
     */
    protected static final String EXCEPTION_MSG_INTERCEPTOR_NULL = "Interceptor name is null";

    /**
     * Exception MSG，当Interceptor return Response Is null
     */
    protected static final String EXCEPTION_MSG_INTERCEPTOR_RESPONSE_NULL = "Interceptor returned response is null";

    /**
     * Public, like the JSON messages below, unlike the protected messages above.
     */
    public static final String EXCEPTION_MSG_OBJECT_NULL = "Object is null";

    /**
     * ExceptionMSG，当Json is NULL or 为EMPTY
     */
    public static final String EXCEPTION_MSG_JSON_EMPTY = "Json is null or empty";

    /**
     * ExceptionMSG，当Json's Forma Incorrect
     */
    public static final String EXCEPTION_MSG_JSON_FORMAT_INCORRECT = "The json format is incorrect";

    /**
     * ExceptionMSG，When Deserialization is primitive type
     */
    public static final String EXCEPTION_MSG_BASE_TYPE_DESERIALIZED = "The base type cannot be deserialized";

}
