package cn.alrinix.sdk.client.listener;

import cn.alrinix.sdk.communication.socket.ResponseMsg;

/**
 * 异步结果接收接口
 */
public interface ReceiveMessageListener {

	/**
	 * 接收异步发送的结果
	 * @param responseMsg 结果及短信唯一标识
	 */
	void onReceive(ResponseMsg responseMsg);
}
