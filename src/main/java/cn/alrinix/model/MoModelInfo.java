package cn.alrinix.model;

/**
 * 上行短信
 */
public class MoModelInfo {
	//短信内容
	public String SMSContent;
	//通道号
	public String ChannelNumber;
	//手机号
	public String Mobile;
	//附加码
	public String AddSerial;
	//接收方附加码
	public String AddSerialRev;
}
