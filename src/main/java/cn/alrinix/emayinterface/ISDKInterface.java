package cn.alrinix.emayinterface;

import cn.alrinix.model.MoModelInfo;
import cn.alrinix.model.MtModeInfo;
import cn.alrinix.model.ReportModelInfo;

import java.util.List;

/**
 * 短信接口（示例程序使用）
 */
public interface ISDKInterface {

	/** 注册序列号 */
	int Activation(String sn, String password, String key);

	/** 注销序列号 */
	int UnActivation(String sn, String password, String key);

	/** 企业注册信息 */
	int EnterpriseAdd(String sn, String password, String key, String enterpriseName, String companyName,
			String shortName, String email, String fax, String address, String phone, String linkMan,
			String mobile, String postcode);

	/** 余额查询 */
	double GetBalance(String sn, String password, String key);

	/** 单条费用查询 */
	double EachFee(String sn, String password, String key, String mobile);

	/** 充值 */
	int ChargeUp(String sn, String password, String key, String cardNo, String cardPass);

	/** 密码修改 */
	int PasswordUpdate(String sn, String password, String key, String newPassword);

	/** 发送短信，每条的结果写入其Result，全部成功时返回0，否则返回第一个失败的结果 */
	int SendMessage(String sn, String password, String key, List<MtModeInfo> list);

	/** 上行转发 */
	int MOForward(String sn, String password, String key, String[] mobiles);

	/** 取消上行转发 */
	int CancelMOForward(String sn, String password, String key);

	/** 获取上行短信 */
	List<MoModelInfo> MOGet(String sn, String password, String key);

	/** 获取状态报告 */
	List<ReportModelInfo> ReportGet(String sn, String password, String key);
}
