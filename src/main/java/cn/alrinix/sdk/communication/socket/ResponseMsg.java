/*
 * Carries an asynchronous send's result code and the caller's message id, both as strings, to a
 * ReceiveMessageListener.
 */
package cn.alrinix.sdk.communication.socket;

/**
 * 异步发送的响应消息
 */
public class ResponseMsg {
	//返回结果
	private String result;
	//短信唯一标识
	private String smsId;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}
}
