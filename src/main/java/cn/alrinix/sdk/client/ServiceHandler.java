/*
 * Declares starting and stopping of a background service thread.
 */
package cn.alrinix.sdk.client;

/**
 * 收发服务线程控制接口
 */
public interface ServiceHandler {

	void startServiceThread();

	void stopServiceThread();
}
