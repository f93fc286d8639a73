package cn.alrinix.sdk.common;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 读取配置文件，初始化配置参数
 */
@SuppressWarnings("static-access")
public final class SDKProperties {


    /**
     * 客户端配置文件
     */
    private static ResourceBundle bundle = PropertyResourceBundle.getBundle("client");

    /**
     * 传输时编码方式
     */
    public static String CHARSETCODE = bundle.getString("CHARSETCODE");

    /**
     * 短信内容编码格式
     */
    public static String BYTECODE = bundle.getString("BYTECODE");

    /**
     * 服务器地址
     */
    public static String SERVERADDR = bundle.getString("SERVERADDR");

    /**
     * 服务器端口
     */
    public static int SERVERPORT = Integer.parseInt(bundle
            .getString("SERVERPORT"));

    /**
     * 清除SOCKET通道运行信息中的过期缓存间隔时间—分钟
     */
    public static long ClearTimeoutDateTime = Long.parseLong(bundle.getString("ClearTimeoutDateTime"));

    /**
     * 客户端发送缓存大小
     */
    public static int SENDBUFFER = Integer.parseInt(bundle
            .getString("SENDBUFFER"));

    /**
     * 客户端接收缓存大小
     */
    public static int RECEIVEBUFFER = Integer.parseInt(bundle
            .getString("RECEIVEBUFFER"));

    /**
     * 缓存空间不足时,等待多少秒,继续发送
     */
    public static int WAITBUFFERTIME = Integer.parseInt(bundle.getString("WAITBUFFERTIME"));

    /**
     * 接收服务器端响应超时时间
     */
    public static int WAITRESPONSETIME = Integer.parseInt(bundle.getString("WAITRESPONSETIME"));

    /**
     * 收发轮询间隔(毫秒)
     */
    public static int SENDRECEIVESPEED = Integer.parseInt(bundle.getString("SENDRECEIVESPEED"));

    /**
     * 接收线程收取不到需要重复收取的等待时间,以秒为单位
     */
    public static int STOPHEARDTIME = Integer.parseInt(bundle.getString("STOPHEARDTIME"));

    /**
     * 获取MT重发次数
     */
    public static int MTTIMES = Integer.parseInt(bundle.getString("MTTIMES"));

    /**
     * 获取MT的频率, 次/秒
     */
    public static int MTFREQUENCY = Integer.parseInt(bundle.getString("MTFREQUENCY"));

    /**
     * SDK SOCKET通道测试尝试连接服务器 次数
     */
    public static int TESTCONECTTIMES = Integer.parseInt(bundle.getString("TESTCONECTTIMES"));

    /**
     * 每次尝试连接服务器的间隔时间,以秒为单位
     */
    public static int TESTINTERVAL = Integer.parseInt(bundle.getString("TESTINTERVAL"));


    /**
     *  成功提交的数量(DEMO用)
     */
    public static int success=0;
    /**
     * 失败的数量(DEMO用)
     */
    public static int fail=0;
    /**
     * 成功提交的对象(DEMO用)
     */
    public static StringBuffer suc = new StringBuffer();
    /**
     * 失败的对象(DEMO用)
     */
    public static StringBuffer fai = new StringBuffer();
    /**
     * 存储本次发送成功提交的短信序列号(DEMO用)
     */
    public static StringBuffer smsidOK = new StringBuffer();

    /**
     * 多任务测试保存唯一序列号使用的(DEMO用)
     */
    public static StringBuffer smsid = new StringBuffer();

}
