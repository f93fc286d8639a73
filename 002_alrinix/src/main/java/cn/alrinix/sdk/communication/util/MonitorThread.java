/*
 * Tears down one socket's receive side after a delay, as a one-shot task on a shared daemon Timer.
 * The socket and the current task are static, so every call works on whichever socket was passed
 * last. startMonitorThread schedules the teardown and updateRunTimer moves it later by cancelling
 * the pending task and scheduling a new one. cancelMonitor stops the receive thread and the
 * pending task at once but leaves the channel open. cancelTask and cancelMonitor expect a task to
 * have been scheduled first.
 */
package cn.alrinix.sdk.communication.util;

import cn.alrinix.sdk.communication.socket.AsynSocketImpl;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * socket通道监控线程
 *
 */
public class MonitorThread extends TimerTask {

	static Log logger;
	private static AsynSocketImpl asynsocketimpl;
	private static MonitorThread monitor;
	private static Timer timer;
	static {
		logger = LogFactory.getLog(MonitorThread.class);
		asynsocketimpl = null;
		monitor = null;
		// One shared Timer runs every monitor task, one at a time. Its thread is a daemon, so a
		// pending task does not keep the application from exiting.
		timer = new Timer(true);
	}

	/**
	 * 当跨过上次运行时间，即进入run
	 * 
	 */
	public void run() {

		try {
			if (asynsocketimpl.getReceiveThread() != null && asynsocketimpl.getReceiveThread().isAlive()) {
				logger.debug("强制结束收发线程！！！");
				asynsocketimpl.getReceiveThread().setConnected(false);
				asynsocketimpl.getReceiveThread().interrupt();
				asynsocketimpl.setReceiveThread(null);// 将收发线程参数置为空
			}

			if (asynsocketimpl.isConnection()) {
				asynsocketimpl.closeSocketChannel();
			}

			asynsocketimpl.clearAllLinkedHashMap();
			logger.debug("SOCKET通道监控线程结束！！！");
		} catch (Exception ex) {
			logger.error("SOCKET通道监控线程错误" + ex.getMessage());
		}
	}

	/**
	 * 准备启动一个延时执行一次的监控线程
	 * @param asynsocketimpl2
	 * @param delay
	 */
	public static void startMonitorThread(AsynSocketImpl asynsocketimpl2, long delay) {

		asynsocketimpl = asynsocketimpl2;
		// A new task is needed each time, because Timer.schedule rejects a TimerTask that was
		// already scheduled or cancelled.
		monitor = new MonitorThread();

		timer.schedule(monitor, delay);
		logger.debug("SOCKET通道监控线程启动！！！");
	}

	/**
	 * 如果最后一次链接时间跨过原来线程执行时间，终止原线程并创建新线程
	 * @param asynSocketImpl
	 * @param delay
	 */
	public static void updateRunTimer(AsynSocketImpl asynSocketImpl, long delay) {
		try {
			// After this the old deadline no longer fires; a run that has already started is not
			// stopped by cancel.
			cancelTask();
			asynsocketimpl = asynSocketImpl;
			monitor = new MonitorThread();
			timer.schedule(monitor, delay);
		} catch (Exception ex) {
			logger.error("SOCKET通道监控线程变更错误" + ex.getMessage());
		}
	}

	/**
	 * 取消当前监控任务
	 * @return
	 */
	public static boolean cancelTask() {
		// True only when a pending run was prevented, false when it already ran or was cancelled.
		return monitor.cancel();
	}

	/**
	 * 取消监控线程
	 */
	public static void cancelMonitor() {

		if (asynsocketimpl.getReceiveThread() != null && asynsocketimpl.getReceiveThread().isAlive()) {
			// 强制结束该线程
			asynsocketimpl.getReceiveThread().setConnected(false);
			asynsocketimpl.getReceiveThread().interrupt();
			asynsocketimpl.setReceiveThread(null);// 将收发线程参数置为空
		}
		cancelTask();
		asynsocketimpl.clearAllLinkedHashMap();
		logger.debug("SOCKET通道监控线程关闭！！！");
	}
}
