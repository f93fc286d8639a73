package cn.alrinix.sdk.client;

import cn.alrinix.sdk.client.listener.ReceiveMessageListener;

import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 * 消息收发接口
 */
public interface MessageHandler {

	/**
	 * 创建连接，失败时返回null
	 */
	SocketChannel connectEUCP();

	/**
	 * 发送消息并等待响应
	 * @param key 消息标识
	 * @param message 协议消息
	 * @return 响应结果
	 */
	String sendSMStoEUCP(String key, String message);

	/**
	 * 正则校验数据
	 */
	boolean isSuccCheckData(String express, String rptCode);

	/**
	 * 余额缓存，key是序列号
	 */
	Map<String, String> getBalanceCacheMap();

	/**
	 * 关闭通道
	 */
	void closeSocketChannel();

	/**
	 * 异步发送消息
	 */
	boolean asynSendMessage(String key, String msg, ReceiveMessageListener receivemessagelistener);
}
