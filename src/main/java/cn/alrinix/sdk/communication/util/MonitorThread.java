/*
 * Schedules a one-shot teardown of a socket connection on a shared daemon timer, unless the
 * deadline is pushed back first. All methods share one static socket reference and one pending
 * task, so only one connection is watched at a time. startMonitorThread arms the task,
 * updateRunTimer cancels it and re-arms it with a new delay, and cancelMonitor stops the receive
 * thread and clears state without closing the channel. When the task fires, run stops the receive
 * thread, closes the channel if it is still connected and clears the socket's maps.
 */
package cn.alrinix.sdk.communication.util;

import cn.alrinix.sdk.communication.socket.AsynSocketImpl;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Socket通道监控线程
 */
public class MonitorThread extends TimerTask {
	static Log logger = LogFactory.getLog(MonitorThread.class);
	private static AsynSocketImpl asynsocketimpl = null;
	private static MonitorThread monitor = null;

	// A daemon timer: a pending teardown does not keep the application from exiting.
	private static Timer timer = new Timer("MonitorThread", true);

	public void run() {
		try {
			// The connected flag is cleared before the interrupt, and the reference is then
			// dropped so the socket no longer returns the stopped thread.
			if (asynsocketimpl.getReceiveThread() != null && asynsocketimpl.getReceiveThread().isAlive()) {
				logger.info("强制结束收发线程！！！");
				asynsocketimpl.getReceiveThread().setConnected(false);
				asynsocketimpl.getReceiveThread().interrupt();
				asynsocketimpl.setReceiveThread(null);
			}
			if (asynsocketimpl.isConnection()) {
				asynsocketimpl.closeSocketChannel();
			}
			asynsocketimpl.clearAllLinkedHashMap();
			logger.info("SOCKET通道监控线程结束！！！");
		} catch (Exception ex) {
			logger.error(new StringBuilder("SOCKET通道监控线程错误").append(ex.getMessage()).toString());
		}
	}

	/**
	 * 开启定时器
	 * @param socketimpl
	 *            客户端连接
	 * @param delay
	 *            定时器延迟执行时间（毫秒）
	 */
	public static void startMonitorThread(AsynSocketImpl socketimpl, long delay) {
		asynsocketimpl = socketimpl;
		monitor = new MonitorThread();
		MonitorThread.timer.schedule(monitor, delay);
		logger.info("SOCKET通道监控线程启动！！！");
	}

	/**
	 * 更新定时器
	 * @param socketimpl
	 *            客户端连接
	 * @param delay
	 *            定时器延迟执行时间（毫秒）
	 */
	public static void updateRunTimer(AsynSocketImpl socketimpl, long delay) {
		try {
			cancelTask();
			asynsocketimpl = socketimpl;
			// A fresh task is needed because a TimerTask that was already scheduled or cancelled
			// cannot be scheduled again, and Timer.schedule would throw IllegalStateException.
			monitor = new MonitorThread();
			MonitorThread.timer.schedule(monitor, delay);
		} catch (Exception ex) {
			logger.error(new StringBuilder("SOCKET通道监控线程变更错误").append(ex.getMessage()).toString());
		}
	}

	/**
	 * 关闭定时器
	 */
	public static boolean cancelTask() {
		return monitor.cancel();
	}

	/**
	 * 结束监控线程 关闭定时器
	 */
	public static void cancelMonitor() {
		if (asynsocketimpl.getReceiveThread() != null && asynsocketimpl.getReceiveThread().isAlive()) {
			asynsocketimpl.getReceiveThread().setConnected(false);
			asynsocketimpl.getReceiveThread().interrupt();
			asynsocketimpl.setReceiveThread(null);
		}
		cancelTask();
		asynsocketimpl.clearAllLinkedHashMap();
		logger.info("SOCKET通道监控线程关闭！！！");
	}
}
