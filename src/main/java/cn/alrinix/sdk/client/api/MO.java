/*
 * Plain bean for one uplink message, filled through its setters. SDKInterfaceImpl.MOGet reads the
 * content, channel number, mobile and both add-serial values into MoModelInfo.
 */
package cn.alrinix.sdk.client.api;

/**
 * 上行短信
 */
public class MO {
	//附加码
	private String addSerial;
	//接收方附加码
	private String addSerialRev;
	//手机号
	private String mobileNumber;
	//发送时间
	private String sentTime;
	//短信内容
	private String smsContent;
	//通道号
	private String channelnumber;

	public String getAddSerial() {
		return addSerial;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}

	public String getAddSerialRev() {
		return addSerialRev;
	}

	public void setAddSerialRev(String addSerialRev) {
		this.addSerialRev = addSerialRev;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	/**
	 * MOGet calls this name with its lower-case n, so renaming it means changing SDKInterfaceImpl
	 * too.
	 */
	public String getChannelnumber() {
		return channelnumber;
	}

	public void setChannelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
	}
}
