/*
 * Runs the selector loop for the shared socket client. It first checks the connection up to
 * TESTCONECTTIMES times, TESTINTERVAL seconds apart, and ends at once if none is found. Each pass
 * sleeps SENDRECEIVESPEED ms, passes readable data to chuliReceive and writes the send buffer on
 * writable keys. Any exception in a pass triggers a reconnect and the loop goes on until connected
 * is cleared, then the thread frees its slot.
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

public class ReceiveThread extends Thread {
	private AsynSocketImpl asynsocketimpl = null;
	// Set false by the monitor thread to stop this one, so every read must see it.
	private volatile boolean connected = false;
	Log logger = LogFactory.getLog(ReceiveThread.class);

	public ReceiveThread(AsynSocketImpl asynsocketimpl) {
		this.asynsocketimpl=asynsocketimpl;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public void run() {
		logger.info("启动收发线程！！！");
		connected = true;
		if(!isConnect()){
			connected = false;
			clearSlot();
			logger.info("收发线程结束运行！！！");
			return;
		}
		while (connected) {
			try {
				Thread.sleep(SDKProperties.SENDRECEIVESPEED);
				if (asynsocketimpl.getSelector() != null&& asynsocketimpl.getSelector().select() > 0) {
					Set<SelectionKey> readyKeys = asynsocketimpl.getSelector().selectedKeys();
					Iterator<SelectionKey> it = readyKeys.iterator();
					while (it.hasNext()) {
						// Checked between keys so that a stop takes effect in the middle of a
						// pass.
						if (!connected) {
							logger.info("SERVICE: stop receive ！！！");
							return;
						}
						SelectionKey key = it.next();
						// The key must be removed from the selected set, or the selector would
						// hand it back on the next pass without new readiness.
						it.remove();
						if (key.isReadable()) {
							ByteBuffer receivebuffer = asynsocketimpl.receive(key, asynsocketimpl.getReceiveBuffer());
							// The position also counts a partial record kept from earlier, so the
							// parse can run even when this read added nothing.
							if (receivebuffer.position() > 0) {
								asynsocketimpl.chuliReceive(receivebuffer);
							}
						}
						if (key.isWritable()) {
							asynsocketimpl.send(key, asynsocketimpl.getSendBuffer());
						}
					}
				}
			} catch (InterruptedException e) {
			} catch (CancelledKeyException ex) {
				asynsocketimpl.reconnect();
			} catch (IOException e) {
				logger.error("SERVICE: can not connect server ! begin reconnect...");
				logger.error("The Exception is " + e.getMessage());
				asynsocketimpl.reconnect();
			} catch (ClosedSelectorException e) {
				logger.error("selector has closed service will reconnect..."+ e.getMessage());
				asynsocketimpl.reconnect();
			} catch (Exception e) {
				logger.error("SERVICE: receive or send error, reconnect...", e);
				asynsocketimpl.reconnect();
			}
		}
		connected = false;
		clearSlot();
		logger.info("收发线程结束运行！！！");
	}

	/**
	 * Clears the socket's receive thread slot only while it still holds this thread: once the
	 * monitor has stopped this one, a send may already have started its replacement there.
	 */
	private void clearSlot() {
		synchronized (asynsocketimpl) {
			if (asynsocketimpl.getReceiveThread() == this) {
				asynsocketimpl.setReceiveThread(null);
			}
		}
	}
	
	/**
	 * 测试连接是否可用
	 */
	public boolean isConnect() {
		// Example: 3 tries with a 2 s interval run at most three checks, and each failed one, the
		// last included, is followed by a 2 s sleep, about 6 s in all.
		int times = SDKProperties.TESTCONECTTIMES;
		while(times>0){
			times--;
			if ((this.asynsocketimpl.connectEUCP() != null&&this.asynsocketimpl.connectEUCP().isConnected())) {
				return true;
			}
			try {
				Thread.sleep(SDKProperties.TESTINTERVAL*1000);
			} catch (InterruptedException e) {
				logger.error("测试连接中断"+e.getMessage());
			}
		}
		return false;
	}
}
