package cn.alrinix.model;

/**
 * 短信状态报告
 */
public class ReportModelInfo {
	//短信唯一标识
	public long SeqId;
	//手机号
	public String Mobile;
	//提交时间
	public String SubmitDate;
	//错误码
	public String ErrorCode;
	//报告状态
	public int ReportStatus;
}
