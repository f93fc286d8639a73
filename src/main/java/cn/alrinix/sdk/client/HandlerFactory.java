/*
 * Creates the socket-backed MessageHandler that the SDK client talks through.
 */
package cn.alrinix.sdk.client;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.socket.AsynSocketImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * MessageHandler工厂
 */
public class HandlerFactory {

	/**
	 * 获得与服务器的连接
	 * @param listener 异步结果接收接口
	 * @param remoteServerIP 服务器地址，为null时使用配置文件的SERVERADDR
	 */
	public static MessageHandler getMessageHandler(ReceiveMessageListener listener, String remoteServerIP)
			throws UnknownHostException {
		// A null argument falls back to SDKProperties.SERVERADDR; getByName then resolves the name
		// and throws UnknownHostException to the caller if it cannot.
		String address = remoteServerIP == null ? SDKProperties.SERVERADDR : remoteServerIP;
		return AsynSocketImpl.getAsynSocketImpl(listener, InetAddress.getByName(address));
	}
}
