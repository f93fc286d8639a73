/*
 * Declares the client operations behind Client: registration; immediate, scheduled and
 * asynchronous sends; forwarding of uplink messages; fee and balance queries; and fetching uplink
 * messages and status reports. Most calls take the software serial number and key first and report
 * an int code, which the tests expect to be 0 on success.
 */
package cn.alrinix.sdk.client.api;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.UtilList;

import java.util.List;
import java.util.Map;

/**
 * 客户端接口，参数说明见Client
 */
public interface SDKClient {

	int registEx(String softwareSerialNo, String key, String serialpass);

	/**
	 * Asynchronous sends take the mobiles as one comma-separated string and a string id. The
	 * outcome reaches the listener as a ResponseMsg that echoes that id.
	 */
	boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsId) throws Exception;

	boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsId, ReceiveMessageListener rml) throws Exception;

	boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority) throws Exception;

	/**
	 * SDKInterfaceImpl passes MtModeInfo.SeqId here, and SDKInterfaceImplTest finds that id again
	 * in the SeqId that ReportGet returns.
	 */
	int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, long smsID);

	int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority);

	int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, int smsPriority);

	int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority);

	/**
	 * Unlike its neighbours, this takes the key id before the serial number.
	 */
	int getMTSMSStatus(String keyID, String softwareSerialNo);

	/**
	 * SDKInterfaceImpl uses this form whenever MtModeInfo.SendTime is non-empty; it takes no
	 * priority and no caller id.
	 */
	int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime,
			String addSerial, String srcCharset);

	int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime,
			String addSerial);

	int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime);

	int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime,
			String srcCharset);

	int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass);

	int logout(String softwareSerialNo, String key);

	int registDetailInfo(String softwareSerialNo, String serialPwd, String eName, String linkMan, String phoneNum,
			String mobile, String email, String fax, String address, String postcode);

	int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew);

	int setMOForward(String softwareSerialNo, String key, String forwardMobile);

	int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile);

	int cancelMOForward(String softwareSerialNo, String key);

	double getBalance(String softwareSerialNo, String key) throws Exception;

	double getEachFee(String softwareSerialNo, String key);

	List<MO> getMO(String softwareSerialNo, String key) throws Exception;

	UtilList getMOEx(String softwareSerialNo, String key) throws Exception;

	List<StatusReport> getReport(String softwareSerialNo, String key) throws Exception;

	UtilList getReportEx(String softwareSerialNo, String key);

	String getVersion();

	Map<String, String> getBalanceCacheMap();

	/**
	 * Closing need not end the client: ClientTest expects a Client's next send after closeChannel
	 * to succeed.
	 */
	void closeChannel();
}
