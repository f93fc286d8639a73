/*
 * Builds and sends the text request frames of an SMS gateway client through the MessageHandler
 * given to the constructor, which is the only collaborator and the only mutable state. Each public
 * operation checks its inputs through Verify, joins the fields with commas, and wraps them via
 * chuliMsg4 or chuliMsg8 into a Base64 body behind a length pattern and a four- or eight-letter
 * type tag. It then appends a key ID and a ",SYNC@" or ",ASYN@" tail. sendMessage turns the reply
 * into an int code, selectBalance into a double, and selectMO into a page of MO or StatusReport
 * records that getMO and getReport keep fetching while a page reports more. Synchronous and
 * scheduled sends fall back to polling getMTSMSStatus when the first reply is a timeout.
 */
package cn.alrinix.sdk.client.api.impl;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.SDKClient;
import cn.alrinix.sdk.client.api.StatusReport;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.common.UtilList;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.MonitorThread;
import cn.alrinix.sdk.communication.util.Verify;
import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SDKClientImpl implements SDKClient {

	Log logger = LogFactory.getLog(SDKClientImpl.class);
	
	/*
	 * 服务类型
	 */
	private String serviceType = "01";

	/**
	 * Set only by the constructor; asynSendSMS returns false when it is null, while the other
	 * request paths call it directly.
	 */
	private MessageHandler messagehandler;

	// 申请序列号
	public int registEx(String softwareSerialNo, String key, String serialpass) {
		// Registration frame: serial, serviceType, key, password and the literal client version
		// "4.0.4_JAVA", each trimmed and comma-joined, tagged SYNC-C001.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		serialpass = Verify.propertiesVerify(serialpass);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType)
				.append(",").append(key.trim()).append(",").append(serialpass.trim()).append(",").append("4.0.4_JAVA")
				.toString();

		// The same sequence ID is both the correlation key handed to sendMessage and the field
		// after the Base64 body, so the reply is matched to this request.
		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C001-")).append(",").append(keyID.trim())
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 异步发送短信
	public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsID) throws Exception {
		// Overload without a listener; passes null for rml, so the handler gets no callback
		// object.
		return asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsID, null);
	}

	public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, String smsID, ReceiveMessageListener rml) throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		mobiles = Verify.propertiesVerify(mobiles);
		smsContent = Verify.propertiesVerify(smsContent);
		// addSerial is limited to 15 characters by maxLang; its PropertyMaxLengthException is not
		// caught here and reaches the caller through the throws clause.
		addSerial = Verify.maxLang(addSerial, 15, "附加码");
		srcCharset = Verify.propertiesVerify(srcCharset);

		// An over-long smsID does not abort the send: the exception is logged and a generated
		// sequence ID replaces it, so the caller's ID may not be the one the gateway sees.
		try {
			smsID = Verify.seqIDVerify(smsID);
		} catch (PropertyMaxLengthException e) {
			e.printStackTrace();
			logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
			smsID = Verify.getSeqID();
		}
		// Content over the limit in isContentOverflow returns false before any mobile check or
		// network use.
		boolean isSMSOverflow = isContentOverflow(smsContent);
        
		if (isSMSOverflow) {
			return false;
		}else{
			//目标手机合法校验
			String tmpmobiles="";
			try {
				// The comma-separated mobiles string is split into an array for mobilesVerify; any
				// invalid number makes the whole send return false.
				tmpmobiles = Verify.mobilesVerify(mobiles.split(","));
			} catch (ErrorMobilesException e) {
				logger.warn("目标手机号码不符合规格");
				e.printStackTrace();
				return false;
			}
			// Priority is capped at 5 but not floored, so 9 is sent as 5 while -1 is sent as -1.
			String message = new StringBuffer().append(softwareSerialNo.trim()).append(",")
					.append(smsPriority > 5 ? 5 : smsPriority).append(",").append(key.trim()).append(",")
					.append(smsID.trim()).append(",").append(addSerial.trim()).append(",").append(srcCharset.trim())
					.append(",").append(tmpmobiles.trim()).append(",").append(smsContent.trim()).toString();

			// Async frames use the ASYN-C002 tag and the ",ASYN@" tail, and are keyed by smsID,
			// not by a fresh sequence ID.
			String msg = new StringBuffer().append(chuliMsg4(message, "ASYN-C002-")).append(",").append(smsID.trim())
					.append(",ASYN@").toString();
			// The boolean comes from the handler's asynSendMessage; no int code is parsed on this
			// path.
			return messagehandler == null ? false : messagehandler.asynSendMessage(smsID, msg, rml);
		}
	}

	public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority) throws Exception {
		// Passes a null smsID, which Verify.seqIDVerify then handles in the nine-argument
		// overload.
		return asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, null);
	}

	// 同步发送短信
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority, long smsID) {
		// Unlike asynSendSMS, the mobiles array skips propertiesVerify and only goes through
		// mobilesVerify below.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);
		// Overflowing content returns -1, a plain value rather than an SDKErrCode constant.
		boolean isSMSOverflow = isContentOverflow(smsContent);

		if (isSMSOverflow) {
			return -1;
		}else{
			//目标手机合法校验
			String tmpmobiles="";
			try {
				// The array is verified as a whole; one bad number returns
				// SDKErrCode.MOBILES_ERROR with nothing sent.
				tmpmobiles = Verify.mobilesVerify(mobiles);
			} catch (ErrorMobilesException e) {
				e.printStackTrace();
				return SDKErrCode.MOBILES_ERROR;
			}
			logger.debug(new StringBuffer().append("send mobiles:").append(tmpmobiles).toString());
			String realMobiles = tmpmobiles;// 经过号码校验的手机号码
			String keyID = "";
			// A positive long has at most 19 digits, so only a 19-digit negative ID (20 characters
			// with the sign) returns 996. 0 gets a sequence ID, so this message's status can be
			// asked for by it.
			if (smsID == 0L) {
				keyID = Verify.getSeqID();
			} else {
				if (String.valueOf(smsID).length() > 19) {
					logger.debug(new StringBuffer().append("信息ID的长度为").append(String.valueOf(smsID).length()).append("位，超出19位!").toString());
					return SDKErrCode.SMS_ID_ERROR;
				}
				keyID = String.valueOf(smsID);
			}
	
			// Same field order as the async frame, but the caller's numeric ID or a generated one
			// takes the smsID slot.
			String message = new StringBuffer().append(softwareSerialNo.trim()).append(",")
					.append(smsPriority > 5 ? 5 : smsPriority).append(",").append(key.trim()).append(",")
					.append(keyID.trim()).append(",").append(addSerial.trim()).append(",").append(srcCharset.trim())
					.append(",").append(realMobiles.trim()).append(",").append(smsContent.trim()).toString();
	
			String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C002-")).append(",").append(keyID.trim())
					.append(",SYNC@").toString();
			// sendMessage may return the network error code without contacting the gateway when
			// the handler reports no connection.
			int result = sendMessage(keyID, msg, 0);
			// Only a timeout (GET_MT_TIMEOUT, held as a String and parsed) or NOT_MT_SMS triggers
			// confirmation polling; any other code is returned as is.
			int times = SDKProperties.MTTIMES;
			if ((result == Integer.parseInt(SDKErrCode.GET_MT_TIMEOUT)) || (result == SDKErrCode.NOT_MT_SMS)) { 
				// Polls up to MTTIMES times, sleeping MTFREQUENCY after each failed poll,
				// including the last; with MTTIMES of 3 that is at most 3 status requests and 3
				// sleeps. The first 0 status turns the result into 0, otherwise the original
				// timeout code stays.
				while (times > 0) {
					int response = getMTSMSStatus(keyID, softwareSerialNo);
					if (response == 0) {
						result = 0;
						break;
					}
					times--;
					// An interrupted sleep is swallowed and polling continues.
					try {
						Thread.sleep(SDKProperties.MTFREQUENCY);
					} catch (InterruptedException e) {
					}
				}
			}
			return result;
		}
	}

	/**
	 * Asks the gateway about one earlier request by keyID. The request is sent under the same
	 * keyID, so its int reply is read like any other sendMessage result.
	 */
	public int getMTSMSStatus(String keyID, String softwareSerialNo) {
		StringBuffer buffer = new StringBuffer();
		String body = "";
		try {
			// "serial,keyID" is GBK-encoded and Base64'd, and line breaks are removed so the
			// length below counts only encoded characters; if GBK is unavailable the body stays ""
			// and the length is 0.
			body = Base64.base64Str(new StringBuffer().append(softwareSerialNo).append(",").append(keyID).toString().getBytes("GBK"));
			body = body.replaceAll("\r\n", "");
			body = body.replaceAll("\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same header shape as chuliMsg4 but with {9}, sized for the nine-letter AUTOMATON tag; a
		// 12-character body gives "...{12},".
		buffer.append(new StringBuffer().append("[A-Z]{9}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{").append(body.length()).append("},").toString());
		buffer.append(new StringBuffer().append("AUTOMATON-C016-").append(body).append(",").toString());
		buffer.append(new StringBuffer().append(keyID).append(",").toString());
		buffer.append("AUTOMATON@");
		return sendMessage(keyID, buffer.toString(), 0);
	}

	// 同步发送短信
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
			String srcCharset, int smsPriority) {
		// Passing 0L makes the full overload generate a sequence ID.
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, 0L);
	}

	public int sendSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String srcCharset,
			int smsPriority) {
		// Empty addSerial; the charset is left to the caller.
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, "", srcCharset, smsPriority);
	}

	// 同步发送短信
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
			int smsPriority) {
		// Fixes the source charset to "GBK".
		return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, "GBK", smsPriority);
	}

	// 同步发送短信
	public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority) {
		// Goes through sendSMSEx, so addSerial is "" and the charset is "GBK".
		return sendSMSEx(softwareSerialNo, key, mobiles, smsContent, "GBK", smsPriority);
	}

	/**
	 * Same flow as the synchronous sendSMS, but with no priority and a SYNC-C003 tag.
	 */
	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent,
			String sendTime, String addSerial, String srcCharset) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		smsContent = Verify.propertiesVerify(smsContent);
		sendTime = Verify.propertiesVerify(sendTime);
		addSerial = Verify.propertiesVerify(addSerial);
		srcCharset = Verify.propertiesVerify(srcCharset);
		boolean isSMSOverflow = isContentOverflow(smsContent);

		if (isSMSOverflow) {
			return -1;
		}else{
			//目标手机合法校验
			String tmpmobiles="";
			try {
				tmpmobiles = Verify.mobilesVerify(mobiles);
			} catch (ErrorMobilesException e) {
				e.printStackTrace();
				return SDKErrCode.MOBILES_ERROR;
			}
			String realMobiles = tmpmobiles;// 经过号码校验的手机号码
			// The scheduled send gets a sequence ID, so any status polling below asks for this
			// message.
			String keyID = Verify.getSeqID();
			// sendTime sits in the second field, where the immediate send puts the priority.
			String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(sendTime.trim())
					.append(",").append(key.trim()).append(",").append(keyID.trim()).append(",")
					.append(addSerial.trim()).append(",").append(srcCharset.trim()).append(",")
					.append(realMobiles.trim()).append(",").append(smsContent.trim()).toString();

			String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C003-")).append(",").append(keyID)
					.append(",SYNC@").toString();
			int result = sendMessage(keyID, msg, 0);
			int times = SDKProperties.MTTIMES;
			// Timeout confirmation uses the same polling loop and limits as sendSMS.
			if ((result == Integer.parseInt(SDKErrCode.GET_MT_TIMEOUT)) || (result == SDKErrCode.NOT_MT_SMS)) { // 异常才需要确认
				while (times > 0) {
					int response = getMTSMSStatus(keyID, softwareSerialNo);
					if (response == 0) {
						result = 0;
						break;
					}
					times--;
					try {
						Thread.sleep(SDKProperties.MTFREQUENCY);
					} catch (InterruptedException e) {
					}
				}
			}
			return result;
		}
	}

	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent,
			String sendTime, String addSerial) {
		// Defaults the charset to "GBK".
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, addSerial, "GBK");
	}

	public int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent,
			String sendTime, String srcCharset) {
		// Defaults addSerial to "".
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "", srcCharset);
	}

	public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent,
			String sendTime) {
		// Ends up with addSerial "" and charset "GBK" through the six-argument overload.
		return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "");
	}

	// 充值
	public int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass) {
		// Recharge frame tagged SYNC-C004; card number comes before the key, an order that differs
		// from the other frames.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		cardNo = Verify.propertiesVerify(cardNo);
		cardPass = Verify.propertiesVerify(cardPass);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(cardNo.trim())
				.append(",").append(key.trim()).append(",").append(cardPass.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C004-")).append(",").append(keyID.trim())
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 注销
	public int logout(String softwareSerialNo, String key) {
		// Logout frame: serial, serviceType, key, tagged SYNC-C005.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C005-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 修改客户信息接口
	public int registDetailInfo(String softwareSerialNo, String serialPwd, String eName, String linkMan,
			String phoneNum, String mobile, String email, String fax, String address, String postcode) {
		// The eight detail fields must each be non-null and non-empty, otherwise -1 is returned;
		// softwareSerialNo and serialPwd are not checked or passed through Verify here.
		if ((eName == null) || (linkMan == null) || (phoneNum == null) || (mobile == null) || (email == null)
				|| (fax == null) || (address == null) || (postcode == null) || ("".equals(eName)) || ("".equals(linkMan))
				|| ("".equals(phoneNum)) || ("".equals(mobile)) || ("".equals(email)) || ("".equals(fax))
				|| ("".equals(address)) || ("".equals(postcode))) {
			return -1;
		}
		// Per-field length caps, in characters; a 7-character postcode such as "1000001" returns
		// -1.
		if ((linkMan.length() > 20) || (eName.length() > 255) || (phoneNum.length() > 20) || (mobile.length() > 20)
				|| (email.length() > 60) || (fax.length() > 20) || (address.length() > 80) || (postcode.length() > 6)) {
			return -1;
		}
		
		//目标手机合法校验
		String tmpmobiles="";
		try {
			// The single contact mobile goes through mobilesVerify, and its normalized form
			// replaces the raw value in the frame.
			tmpmobiles = Verify.mobilesVerify(mobile);
		} catch (ErrorMobilesException e) {
			e.printStackTrace();
			return SDKErrCode.MOBILES_ERROR;
		}
		
		// Field order: serial, serviceType, password, company name, contact, phone, mobile, email,
		// fax, address, postcode, tagged SYNC-C006.
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(serialPwd.trim()).append(",").append(eName.trim()).append(",")
				.append(linkMan.trim()).append(",").append(phoneNum.trim()).append(",").append(tmpmobiles.trim())
				.append(",").append(email.trim()).append(",").append(fax.trim()).append(",").append(address.trim())
				.append(",").append(postcode.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C006-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 密码修改
	public int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		try {
			// If maxLang throws, the exception is only logged and serialPwdNew keeps the caller's
			// value, so the length check below is what rejects it.
			serialPwdNew = Verify.maxLang(serialPwdNew, 6, "新密码长度");
		} catch (PropertyMaxLengthException e1) {
			logger.warn("新密码长度必须小于6位");
			e1.printStackTrace();
		}
		// More than 6 characters returns -1; exactly 6 is allowed.
		if (serialPwdNew.length() > 6) {
			return -1;
		}
		try {
			// Integer.parseInt is used only to test for digits: "12a4" or "" returns
			// NUMBERFORMAT_ERROR, while a leading sign such as "-123" passes.
			Integer.parseInt(serialPwdNew);
		} catch (NumberFormatException e) {
			logger.warn("修改的密码必须为数字!");
			e.printStackTrace();
			return SDKErrCode.NUMBERFORMAT_ERROR;
		}
		// Field order: serial, old password, key, new password, tagged SYNC-C007.
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(serialPwd.trim())
				.append(",").append(key.trim()).append(",").append(serialPwdNew.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C007-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 设置转发
	public int setMOForward(String softwareSerialNo, String key, String forwardMobile) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		forwardMobile = Verify.propertiesVerify(forwardMobile);
		//目标手机合法校验
		String tmpmobiles="";
		try {
			// One forward number, verified and normalized before being placed after serviceType in
			// the SYNC-C009 frame.
			tmpmobiles = Verify.mobilesVerify(forwardMobile);
		} catch (ErrorMobilesException e) {
			e.printStackTrace();
			return SDKErrCode.MOBILES_ERROR;
		}
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).append(",").append(tmpmobiles.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C009-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 设置转发
	public int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		StringBuffer tmpmobilest = new StringBuffer();
		// Each number is verified on its own and followed by a comma; the first invalid one
		// returns MOBILES_ERROR. A null array simply skips the loop.
		for (int i = 0; (forwardMobile != null) && (i < forwardMobile.length); i++) {
			try {
				tmpmobilest.append(Verify.mobilesVerify(forwardMobile[i]));
			} catch (ErrorMobilesException e) {
				e.printStackTrace();
				return SDKErrCode.MOBILES_ERROR;
			}
			tmpmobilest.append(",");
		}
		//去掉最后一个","; no number at all gives 307
		if (tmpmobilest.length() == 0) {
			return SDKErrCode.MOBILES_ERROR;
		}
		// Drops the trailing comma, so "a,b," becomes "a,b"; this is safe only because the empty
		// case returned above.
		tmpmobilest.deleteCharAt(tmpmobilest.length()-1);
		
		String tmpmobiles = tmpmobilest.toString();
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).append(",").append(tmpmobiles.trim()).toString();

		String keyID = Verify.getSeqID();
		// The multi-number variant uses tag SYNC-C010, while the single-number one uses C009.
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C010-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 取消转发
	public int cancelMOForward(String softwareSerialNo, String key) {
		// Cancel frame carries only serial, serviceType and key, tagged SYNC-C008.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C008-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return sendMessage(keyID, msg, 0);
	}

	// 查询余额
	public double getBalance(String softwareSerialNo, String key) throws Exception {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C011-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		// The balance reply is parsed as a number by selectBalance, which gives 0.0 when the first
		// field is rejected.
		return selectBalance(keyID, msg, 0);
	}

	// 取得单条费用
	public double getEachFee(String softwareSerialNo, String key) {
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg4(message, "SYNC-C012-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		// Uses the same reply parser as getBalance, only with tag SYNC-C012.
		return selectBalance(keyID, msg, 0);
	}

	// 取得上行短信
	public ArrayList getMO(String softwareSerialNo, String key) throws Exception {
		// Gathers every page of MO records by calling getMOEx until a page is null or says there
		// is no next page. It returns null if the first page is null, and a list otherwise.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		ArrayList moAList = null;
		UtilList ul = null;
		while (true) {
			ul = getMOEx(softwareSerialNo.trim(), key.trim());
			if (ul == null) {
				break;
			}
			if (moAList == null) {
				moAList = new ArrayList();
			}
			for (int i = 0; i < ul.size(); i++) {
				// Page items are cast to MO; getMOList only ever adds MO objects.
				moAList.add((MO) ul.get(i));
			}
			if (!ul.isHaveNext()) {
				break;
			}
		}
		return moAList;
	}

	// 取得上行短信
	public UtilList getMOEx(String softwareSerialNo, String key) throws Exception {
		// Built with chuliMsg8 because the tag MOANDRPT-C013 has eight letters; the tail is still
		// ",SYNC@".
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg8(message, "MOANDRPT-C013-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		// selectMO returns null for an empty result and for any reply it cannot parse, and getMO
		// treats both as the end of the data.
		return selectMO(keyID, msg, 0);
	}

	// 取得状态报告
	public ArrayList getReport(String softwareSerialNo, String key) throws Exception {
		// Same paging loop as getMO, for status reports fetched through getReportEx.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		ArrayList reportAList = null;
		UtilList ul = null;
		while (true) {
			ul = getReportEx(softwareSerialNo.trim(), key.trim());
			if (ul == null) {
				break;
			}
			if (reportAList == null) {
				reportAList = new ArrayList();
			}
			for (int i = 0; i < ul.size(); i++) {
				reportAList.add((StatusReport) ul.get(i));
			}
			if (!ul.isHaveNext())
				break;
		}
		return reportAList;
	}

	// 取得状态报告
	public UtilList getReportEx(String softwareSerialNo, String key) {
		// Tag MOANDRPT-C014; selectMO routes the reply by its R001/R002 prefix, not by which
		// request was sent.
		softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
		key = Verify.propertiesVerify(key);
		String message = new StringBuffer().append(softwareSerialNo.trim()).append(",").append(this.serviceType.trim())
				.append(",").append(key.trim()).toString();

		String keyID = Verify.getSeqID();
		String msg = new StringBuffer().append(chuliMsg8(message, "MOANDRPT-C014-")).append(",").append(keyID)
				.append(",SYNC@").toString();
		return selectMO(keyID, msg, 0);
	}

	// 取得版本号
	public String getVersion() {
		// Hard-coded version string, independent of the version sent in registEx.
		return "4.1.1_JAVA";
	}

	
	/**
	 * Stores the handler that all request methods depend on; a null here is tolerated only by
	 * asynSendSMS.
	 */
	public SDKClientImpl(MessageHandler messagehandler) {
		this.messagehandler = messagehandler;
	}

	
	/**
	 * Plain-text detection compares the String length with the byte length in the platform default
	 * charset. If they match, the limit is 1000 characters, otherwise 500. 600 ASCII letters pass,
	 * while 600 characters including one Chinese character fail under a multi-byte default
	 * charset.
	 */
	private boolean isContentOverflow(String smsText) {
		int strByteLength = smsText.getBytes().length;// byte字节长度
		int chinaCharLength = smsText.length();// 普通字符长度
		if (chinaCharLength == strByteLength) {// 判断短信内容是否为纯英文内容
			if (smsText.length() > 1000) {
				logger.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
				return true;
			}
		} else {
			if (smsText.length() > 500) {
				logger.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private UtilList getMOList(String data) {
		String dataTemp = Base64.base64ToStr(data);
		String[] datas = dataTemp.split(",");
		if (datas[0].equals("0")) {
			return null;
		}
		UtilList ul = new UtilList();
		ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
		datas[3] = datas[3].replaceAll(";", ",");
		String[] mos = datas[3].split(",");
		for (int i = 0; i < mos.length; i++) {
			MO mo = new MO();
			mos[i] = mos[i].replaceAll("\\.", ",");
			String[] aMO = mos[i].split(",");
			// split drops trailing empty strings, so every index is length-checked and a missing
			// field becomes "".
			mo.setAddSerial(aMO.length > 5 ? aMO[5] : "");
			mo.setAddSerialRev(aMO.length > 7 ? aMO[7] : "");
			mo.setMobileNumber(aMO.length > 8 ? aMO[8] : "");
			mo.setSentTime(aMO.length > 3 ? aMO[3] : "");
			mo.setSmsContent(aMO.length > 2 ? aMO[2] : "");
			mo.setChannelnumber(aMO.length > 9 ? aMO[9] : "");
			ul.add(mo);
		}
		return ul;
	}

	@SuppressWarnings("unchecked")
	private UtilList getRptList(String data) {
		// Same layout as getMOList, but fields 0 to 8 are indexed and parsed without length
		// checks. A short record or non-numeric status or sequence ID throws, and selectMO catches
		// it and returns null.
		String dataTemp = Base64.base64ToStr(data);
		String[] datas = dataTemp.split(",");
		if (datas[0].equals("0")) {
			return null;
		}
		UtilList ul = new UtilList();
		ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
		datas[3] = datas[3].replaceAll(";", ",");
		String[] rpts = datas[3].split(",");
		for (int i = 0; i < rpts.length; i++) {
			StatusReport rpt = new StatusReport();
			rpts[i] = rpts[i].replaceAll("\\.", ",");
			String[] aRpt = rpts[i].split(",");
			rpt.setErrorCode(aRpt[0]);
			rpt.setMemo(aRpt[2]);
			rpt.setMobile(aRpt[8]);
			rpt.setReceiveDate(aRpt[3]);
			rpt.setReportStatus(Integer.parseInt(aRpt[4]));
			rpt.setSeqID(Long.parseLong(aRpt[5]));
			rpt.setServiceCodeAdd(aRpt[6]);
			rpt.setSubmitDate(aRpt[7]);
			ul.add(rpt);
		}
		return ul;
	}

	@SuppressWarnings("unused")
	private String chuliMsg4(String msg, String type) {
		String message = "";
		try {
			message = Base64.base64Str(msg.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		message = message.replaceAll("\r\n", "");
		message = message.replaceAll("\n", "");
		int msgLength = message.length();
		message = new StringBuffer().append(type).append(message).toString();
		String temp = new StringBuffer().append("[A-Z]{4}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{").append(msgLength)
				.append("}").toString();
		return new StringBuffer().append(temp).append(",").append(message).toString();
	}

	@SuppressWarnings("unused")
	private String chuliMsg8(String msg, String type) {
		String message = "";
		try {
			message = Base64.base64Str(msg.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		message = message.replaceAll("\r\n", "");
		message = message.replaceAll("\n", "");
		int msgLength = message.length();
		message = new StringBuffer().append(type).append(message).toString();
		String temp = new StringBuffer().append("[A-Z]{8}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{").append(msgLength)
				.append("}").toString();
		return new StringBuffer().append(temp).append(",").append(message).toString();
	}

	private int sendMessage(String key, String message, int sendTimes) {
		int resp = 0;// 返回的数字标识码
		// With no connection, it waits 2 seconds and returns NETWORK_ERROR without sending.
		if ((this.messagehandler.connectEUCP() == null) || (!this.messagehandler.connectEUCP().isConnected())) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException localInterruptedException) {
			}
			return Integer.parseInt(SDKErrCode.NETWORK_ERROR);
		}

		String response = this.messagehandler.sendSMStoEUCP(key, message);
		try {
			// Any reply that is not an integer, null included, becomes SERVER_DATA_ERR, so callers
			// only ever see int codes.
			resp = Integer.parseInt(response);
		} catch (NumberFormatException localNumberFormatException) {
			resp = SDKErrCode.SERVER_DATA_ERR;
		}
		return resp;
	}

	/**
	 * Makes no connection check. Only the first comma field is used, and it is checked by the
	 * handler against "[0-9|.]{len}" sized to that field, so "12.50,x" yields 12.5 if accepted and
	 * 0.0 if rejected.
	 */
	private double selectBalance(String key, String message, int sendTimes) {
		String response = this.messagehandler.sendSMStoEUCP(key, message);
		String[] respDatas = response.split(",");
		String returnValue = respDatas[0];
		if (this.messagehandler.isSuccCheckData(
				new StringBuffer().append("[0-9|.]{").append(returnValue.length()).append("}").toString(),
				returnValue)) {
			return Double.parseDouble(returnValue);
		}
		return 0.0D;
	}

	private UtilList selectMO(String key, String message, int sendTimes) {
		String response = this.messagehandler.sendSMStoEUCP(key, message);
		// '.' is turned into ',' before splitting, so field 1 holds the tagged payload; R001
		// routes to MO parsing and R002 to status reports.
		response = response.replaceAll("\\.", ",");
		String[] respDatas = response.split(",");
		try {
			if ("R001".equals(respDatas[1].substring(0, 4))) {
				// substring(5) skips the four-letter tag and the one character after it.
				return getMOList(respDatas[1].substring(5, respDatas[1].length()));
			}
			if ("R002".equals(respDatas[1].substring(0, 4)))
				return getRptList(respDatas[1].substring(5, respDatas[1].length()));
		} catch (Exception localException) {
		}
		return null;
	}

	public Map getBalanceCacheMap() {
		// Delegates to the handler; no cache is kept in this class.
		return this.messagehandler.getBalanceCacheMap();
	}

	// 释放通道资源
	public void closeChannel() {
		// Cancels the MonitorThread monitor before the handler closes its socket channel.
		MonitorThread.cancelMonitor();
		this.messagehandler.closeSocketChannel();
	}
}
