/*
 * Per-request record of its creation time, used to expire requests that got no reply, and of the
 * listener to tell when a reply or failure comes. The stopGlobalListener flag is only stored and
 * printed by toString.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;

public class Observer {

	// 发送时间
	private long sendTime;

	// 监听器
	private ReceiveMessageListener receivemessagelistener;

	// 停止全局监听器返回
	private boolean stopGlobalListener = false;

	public Observer(ReceiveMessageListener receivemessagelistener) {
		// The clock starts at registration, just before the message is sent, so age is measured
		// from there.
		this.sendTime = System.currentTimeMillis();
		this.receivemessagelistener = receivemessagelistener;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public ReceiveMessageListener getReceivemessagelistener() {
		return receivemessagelistener;
	}

	public void setReceivemessagelistener(ReceiveMessageListener receivemessagelistener) {
		this.receivemessagelistener = receivemessagelistener;
	}

	public boolean isStopGlobalListener() {
		return stopGlobalListener;
	}

	public void setStopGlobalListener(boolean stopGlobalListener) {
		this.stopGlobalListener = stopGlobalListener;
	}

	@Override
	public String toString() {
		return "Observer [sendTime=" + sendTime + ", stopGlobalListener="
				+ stopGlobalListener + "]";
	}

}
