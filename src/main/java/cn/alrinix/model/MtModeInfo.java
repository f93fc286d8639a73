package cn.alrinix.model;

/**
 * 下行短信
 */
public class MtModeInfo {
	//扩展码
	public String AddSerial;
	//手机号，多个以英文逗号分开
	public String Mobile = "";
	//定时发送时间，为空时立即发送
	public String SendTime;
	//短信唯一标识，8位数字
	public long SeqId;
	//短信内容
	public String SmsContent;
	//短信优先级
	public int SmsPriority;
	//短信内容编码
	public String SrcCharset;
	//发送结果
	public int Result;
}
