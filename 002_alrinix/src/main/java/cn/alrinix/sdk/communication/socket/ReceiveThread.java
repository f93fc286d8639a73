/*
 * Runs the socket loop for one AsynSocketImpl. It first checks for a connection, then repeatedly
 * sleeps, waits on the selector, reads ready data into the receive buffer for chuliReceive, and
 * writes the send buffer. Errors trigger reconnect while the loop keeps running; clearing
 * connected ends the loop and drops the instance's reference to this thread.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.common.SDKProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据流管理线程
 */
public class ReceiveThread extends Thread {

	Log logger;
	/**
	 * 引用的socket实例
	 */
	private AsynSocketImpl asynsocketimpl = null;
	/**
	 * 是否连接 (cleared by another thread to stop this one, so every read must see it)
	 */
	private volatile boolean connected = false;

	public ReceiveThread(AsynSocketImpl asynsocketimpl) {
		logger = LogFactory.getLog(ReceiveThread.class);
		this.asynsocketimpl = asynsocketimpl;
	}

	/**
	 * 判断连接状态
	 * 
	 * @return
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * 设置通讯状态
	 * 
	 * @param connected
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * 消息接收处理
	 */
	@Override
	public void run() {
		logger.debug("启动收发线程！！！");
		// Set before the connection check so the loop starts running; the check itself can take
		// several tries.
		this.connected = true;
		if (!isConnect()) {
			this.connected = false;
			// Clearing the reference lets the next send start a fresh thread.
			asynsocketimpl.setReceiveThread(null);
			logger.debug("收发线程结束运行！！！");
			return;
		}
		while (this.connected) {
			try {
				// The pause in milliseconds between polls, which syncSendMessage lowers when
				// queuing fails.
				Thread.sleep(SDKProperties.SENDRECEIVESPEED);
				// 判断是否有事件
				if (null != asynsocketimpl.getSelector() && asynsocketimpl.getSelector().select() > 0) {
					Set readyKeys = asynsocketimpl.getSelector().selectedKeys();
					Iterator it = readyKeys.iterator();
					while (it.hasNext()) {
						if (!this.connected) {
							logger.info("SERVICE: stop receive ！！！");
							return;
						}
						SelectionKey key = (SelectionKey) it.next();
						// Removing the key from the selected set means the selector reports it
						// again only when it is newly ready.
						it.remove();
						if (key.isReadable()) {
							ByteBuffer receivebuffer = asynsocketimpl
									.receive(key, asynsocketimpl.getReceiveBuffer());
							// chuliReceive runs only when bytes were read.
							if (receivebuffer.position() > 0) {
								asynsocketimpl.chuliReceive(receivebuffer);
							}
						}
						if (key.isWritable()) {
							asynsocketimpl.send(key, asynsocketimpl.getSendBuffer());
						}
					}
				}
			} catch (InterruptedException ex) {
			} catch (CancelledKeyException cke) {
				// Every failure path reconnects and the loop goes on; it ends only when connected
				// becomes false.
				asynsocketimpl.reconnect();
			} catch (IOException ie) {
				logger.error("SERVICE: can not connect server ! begin reconnect...");
				logger.error(new StringBuffer("The Exception is ").append(ie.getMessage()).toString());
				asynsocketimpl.reconnect();
			} catch (ClosedSelectorException e) {
				logger.error(new StringBuffer("selector has closed service will reconnect...").append(e.getMessage())
						.toString());
				asynsocketimpl.reconnect();
			} catch (Exception ex) {
				logger.error("SERVICE: receive or send error, reconnect...", ex);
				asynsocketimpl.reconnect();
			}
		}
		this.connected = false;
		// 清除线程引用, unless a send has already started this one's replacement there
		synchronized (asynsocketimpl) {
			if (asynsocketimpl.getReceiveThread() == this) {
				asynsocketimpl.setReceiveThread(null);
			}
		}
		logger.debug("收发线程结束运行！！！");
	}

	public boolean isConnect() {
		// Tries TESTCONECTTIMES times and sleeps TESTINTERVAL seconds after each failure, e.g. 3
		// tries at 5 s wait up to 15 s; zero tries returns false at once.
		int testTimes = SDKProperties.TESTCONECTTIMES;
		while (testTimes > 0) {
			testTimes--;
			if (null != asynsocketimpl.connectEUCP() && asynsocketimpl.connectEUCP().isConnected()) {
				return true;
			}
			try {
				Thread.sleep(SDKProperties.TESTINTERVAL * 1000);
			} catch (InterruptedException e) {
				logger.error(new StringBuffer("测试连接中断").append(e.getMessage()).toString());
			}
		}
		return false;
	}
}
