package cn.alrinix.sdk.common;

/**
 * 扣费配置
 *
 *
 */
public class SystemConfig {

    /**
     * 短信每条的费用
     */
    public  static final double eachFee = 0.1;

    /**
     * 用户注册的扣款频率
     */
    public static final int registerFre = 20;

    /**
     * 用户注销的扣款频率
     */
    public static final int logoutFre = 20;

    /**
     * 注册信息修改扣款频率
     */
    public static final int registerInfoFre = 20;

    /**
     * 密码修改价格频率
     */
    public static final int pwdupdateFre = 20;

    /**
     * 转发上行短信扣款频率
     */
    public static final int forwardFre = 20;

    /**
     * 取消转发上行的扣款频率
     */
    public static final int cancelForwardFre = 20;
    /**
     * 接受上行的扣款频率
     */
    public static final int receiveMOFre = 10;
    /**
     * 接受状态报告的扣款频率
     */
    public static final int receiveReportFre = 20;
    /**
     * 用户储值的频率
     */
    public static final int chargeValueFre = 20;
    
    /**
     * 发送短信
     */
    public static final String command_C001 = "C001";
    /**
     * 更改短信密码
     */
    public static final String command_C004 = "C004";
    /**
     * 注销序列号
     */
    public static final String command_C005 = "C005";
    /**
     * 查询序列号 余额
     */
    public static final String command_C006 = "C006";
    /**
     * 转发上行
     */
    public static final String command_C007 = "C007";
    /**
     * 取消转发上行
     */
    public static final String command_C009 = "C009";
    /**
     * 获取上行
     */
    public static final String command_C010 = "C010";
    /**
     * 获取状态报告
     */
    public static final String command_C008 = "C008";
    /**
     * 添加序列号
     */
    public static final String command_C013 = "C013";
    /**
     * 被转发的上行
     */
    public static final String command_C015 = "C015";
    /**
     * 查询终端是否在线
     */
    public static final String command_C014 = "C014";
    /**
     * 发送IVR
     */
    public static final String command_C016 = "C016";
}
