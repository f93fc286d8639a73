/*
 * Bean for one delivery status report, filled through setters. SDKInterfaceImpl.ReportGet copies
 * the seqID, mobile, submit date, error code and status into ReportModelInfo.
 */
package cn.alrinix.sdk.client.api;

/**
 * 短信状态报告
 */
public class StatusReport {
	//错误码
	private String errorCode;
	//备注
	private String memo;
	//手机号
	private String mobile;
	//接收时间
	private String receiveDate;
	//报告状态
	private int reportStatus;
	//短信唯一标识
	private long seqID;
	//扩展码
	private String serviceCodeAdd;
	//提交时间
	private String submitDate;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}

	public int getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	/**
	 * Returns the id given with the send, so callers can match a report to the message they sent.
	 */
	public long getSeqID() {
		return seqID;
	}

	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}

	public void setServiceCodeAdd(String serviceCodeAdd) {
		this.serviceCodeAdd = serviceCodeAdd;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	@Override
	public String toString() {
		// ExampleProgramsTest searches printed output for "seqID=87654321, mobile=13800000005", so
		// seqID must stay first and be followed directly by mobile.
		return "StatusReport [seqID=" + seqID + ", mobile=" + mobile + ", reportStatus=" + reportStatus
				+ ", errorCode=" + errorCode + ", memo=" + memo + ", serviceCodeAdd=" + serviceCodeAdd
				+ ", submitDate=" + submitDate + ", receiveDate=" + receiveDate + "]";
	}
}
