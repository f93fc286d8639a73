/*
 * Holds the fixed result codes the SDK reports for network, server, send-queue and number errors.
 * Most are int constants, but NETWORK_ERROR and GET_MT_TIMEOUT are Strings, so they must be
 * compared as text, not numbers.
 */
package cn.alrinix.sdk.common;

/**
 * 错误代码异常
 */
public class SDKErrCode {

    /**
     * 网络通信错误
     */
    public static final int NET_COMMUNICATION_ERR = 301;

    /**
     * 连接服务器失败.
     */
    public static final int CONNECT_SERVER_FAIL = 302;

    /**
     * 向发送超时
     */
    public static final int SEND_TIME_OUT = 303;

    /**
     * 向发送三次失败
     */
    public static final int SEND_THREE_FAIL = 304;

    /**
     * 服务器端异常
     */
    public static final int SERVER_DATA_ERR = 305;

    /**
     * 发送队列满,不允许再次发送,请检查网络质量!
     */
    public static final int CLIENT_WINDOW_FULL = 306;

    /**
     * 号码错误
     */
    public static final int MOBILES_ERROR = 307;

    /**
     * 号码格式错误
     */
    public static final int NUMBERFORMAT_ERROR = 308;

    public static final int OPERATE_FREQUENTLY = 999;
    public static final String NETWORK_ERROR = "101";
    public static final String GET_MT_TIMEOUT = "998";

    /**
     * The 99x codes count down from 999, with 998 held as a String.
     */
    public static final int NOT_MT_SMS = 997;
    public static final int SMS_ID_ERROR = 996;
}
