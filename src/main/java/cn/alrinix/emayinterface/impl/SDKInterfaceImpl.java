/*
 * Adapts the flat ISDKInterface calls onto an SDKClient. Each method forwards the serial number
 * and key, plus whatever further arguments that client call takes, and returns its result. The
 * client is built once per instance from a handler that HandlerFactory makes with no listener and
 * the configured server address. Checked exceptions from the client come back unchecked as
 * IllegalStateException. SendMessage and the two fetch methods also convert between the model
 * classes and the SDK's own types.
 */
package cn.alrinix.emayinterface.impl;

import cn.alrinix.emayinterface.ISDKInterface;
import cn.alrinix.model.MoModelInfo;
import cn.alrinix.model.MtModeInfo;
import cn.alrinix.model.ReportModelInfo;
import cn.alrinix.sdk.client.HandlerFactory;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.SDKClient;
import cn.alrinix.sdk.client.api.StatusReport;
import cn.alrinix.sdk.client.api.impl.SDKClientImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * ISDKInterface的实现，通过SDKClient访问服务器；SDK的异常以非受检异常抛出
 */
public class SDKInterfaceImpl implements ISDKInterface {

	private SDKClient sdkclient;

	/**
	 * Because the handler's exceptions are rethrown here, construction fails outright and a
	 * created instance never has a null sdkclient.
	 */
	public SDKInterfaceImpl() {
		try {
			sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(null, null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int Activation(String sn, String password, String key) {
		// registEx takes the key before the password, so the arguments are reordered here.
		return sdkclient.registEx(sn, key, password);
	}

	public int UnActivation(String sn, String password, String key) {
		return sdkclient.logout(sn, key);
	}

	public int EnterpriseAdd(String sn, String password, String key, String enterpriseName, String companyName,
			String shortName, String email, String fax, String address, String phone, String linkMan,
			String mobile, String postcode) {
		return sdkclient.registDetailInfo(sn, key, enterpriseName, linkMan, phone, mobile, email, fax, address, postcode);
	}

	public double GetBalance(String sn, String password, String key) {
		try {
			return sdkclient.getBalance(sn, key);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public double EachFee(String sn, String password, String key, String mobile) {
		return sdkclient.getEachFee(sn, key);
	}

	public int ChargeUp(String sn, String password, String key, String cardNo, String cardPass) {
		return sdkclient.chargeUp(sn, key, cardNo, cardPass);
	}

	public int PasswordUpdate(String sn, String password, String key, String newPassword) {
		return sdkclient.serialPwdUpd(sn, key, password, newPassword);
	}

	/**
	 * Sends each entry in list order, writes the client's code into its Result, and returns the
	 * first non-zero code it meets, or 0. Example: codes 0, 307, 0 give 307, and a later failure
	 * cannot replace it.
	 */
	public int SendMessage(String sn, String password, String key, List<MtModeInfo> list) {
		int result = 0;
		for (MtModeInfo mt : list) {
			// Mobile is comma-separated, so "13800000001,13800000002" becomes two numbers in one
			// request.
			String[] mobiles = mt.Mobile.split(",");
			// A null or empty SendTime sends at once with priority and SeqId; otherwise the
			// scheduled call is used, which takes neither.
			if (mt.SendTime == null || mt.SendTime.isEmpty()) {
				mt.Result = sdkclient.sendSMS(sn, key, mobiles, mt.SmsContent, mt.AddSerial, mt.SrcCharset, mt.SmsPriority, mt.SeqId);
			} else {
				mt.Result = sdkclient.sendScheduledSMS(sn, key, mobiles, mt.SmsContent, mt.SendTime, mt.AddSerial, mt.SrcCharset);
			}
			if (result == 0) {
				result = mt.Result;
			}
		}
		return result;
	}

	public int MOForward(String sn, String password, String key, String[] mobiles) {
		return sdkclient.setMOForwardEx(sn, key, mobiles);
	}

	public int CancelMOForward(String sn, String password, String key) {
		return sdkclient.cancelMOForward(sn, key);
	}

	public List<MoModelInfo> MOGet(String sn, String password, String key) {
		List<MO> mos;
		try {
			mos = sdkclient.getMO(sn, key);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<MoModelInfo> list = new ArrayList<MoModelInfo>();
		// A null result from the client is returned as an empty list, never null.
		if (mos != null) {
			for (MO mo : mos) {
				MoModelInfo info = new MoModelInfo();
				info.SMSContent = mo.getSmsContent();
				info.ChannelNumber = mo.getChannelnumber();
				info.Mobile = mo.getMobileNumber();
				info.AddSerial = mo.getAddSerial();
				info.AddSerialRev = mo.getAddSerialRev();
				list.add(info);
			}
		}
		return list;
	}

	public List<ReportModelInfo> ReportGet(String sn, String password, String key) {
		List<StatusReport> reports;
		try {
			reports = sdkclient.getReport(sn, key);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<ReportModelInfo> list = new ArrayList<ReportModelInfo>();
		if (reports != null) {
			for (StatusReport report : reports) {
				ReportModelInfo info = new ReportModelInfo();
				info.SeqId = report.getSeqID();
				info.Mobile = report.getMobile();
				info.SubmitDate = report.getSubmitDate();
				info.ErrorCode = report.getErrorCode();
				info.ReportStatus = report.getReportStatus();
				list.add(info);
			}
		}
		return list;
	}
}
