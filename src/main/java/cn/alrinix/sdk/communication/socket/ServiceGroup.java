/*
 * Keeps one send/receive thread and one idle-timeout thread running while data is being sent; both
 * are static, so every ServiceGroup shares them. hasSend refills a shared countdown and starts the
 * threads when the socket reports no connection. The timeout thread then ticks about every 100 ms,
 * decreasing the countdown and calling hasTimeOutData. When the countdown hits zero it calls
 * stopServiceThread, which stops the service and nulls both fields so the next start builds new
 * threads.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.common.SDKProperties;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceGroup {
	// 打印日志的类
	Log logger;
	// socket通道
	private AsynSocketImpl asynsocketimpl;

	public ServiceGroup(AsynSocketImpl asynsocketimpl) {
		logger = LogFactory.getLog(ServiceGroup.class);
		this.asynsocketimpl = asynsocketimpl;
	}

	/**
	 * 收发线程
	 */
	private static ServiceThread servicethread;
	/**
	 * 超时时间监控线程
	 */
	private static TimeoutThread timeoutThread;
	/**
	 * 断开连接前剩余的监控次数（每次100毫秒）: reset by senders while the timeout thread counts down
	 */
	private static final AtomicInteger remainTimes = new AtomicInteger(99);

	/**
	 * 当有数据发送时调用
	 */
	public void hasSend() {
		int soTimer = SDKProperties.STOPHEARDTIME;
		// Each tick is about 100 ms, so 600 ticks are about a minute: STOPHEARDTIME 2 gives 1200
		// ticks, about two minutes without a send before disconnecting.
		remainTimes.set(soTimer * 600);

		// The countdown is refilled on every send, connected or not, so each send pushes the
		// disconnect back.
		if (!asynsocketimpl.isConnection()) {
			if (logger.isInfoEnabled()) {
				logger.info("THREADGROUP:网络已经断开,重新开始连接");
			}
			startServiceThread();
		}
		logger.debug("发送线程是否正常:" + (servicethread != null && servicethread.isAlive()));
	}

	/**
	 * 收发线程
	 */
	class ServiceThread extends Thread {

		private AsynSocketImpl asynsocketimpl;

		public ServiceThread(AsynSocketImpl asynsocketimpl) {
			this.asynsocketimpl = asynsocketimpl;
		}

		public void run() {
			this.asynsocketimpl.startService();
		}

		public void stopService() {
			asynsocketimpl.stopService();
			try {
				// This sleep runs on the caller's thread; from stopServiceThread that thread holds
				// the ServiceGroup lock for these three seconds.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			asynsocketimpl.getCommunicationFailData();
			asynsocketimpl.closeSocketConnect();
		}
	}

	/**
	 * 收发超时监控 类TimeoutThread
	 */
	class TimeoutThread extends Thread {
		private boolean running;

		TimeoutThread() {
			running = true;
		}

		/**
		 * 每100毫秒减少一次剩余次数并检查超时数据，次数用完则关闭收发线程
		 */
		public void run() {
			while (running) {

				if (remainTimes.get() > 0) {
					try {
						// An interrupt only cuts the sleep short; the loop ends at the next check
						// once stopRun has cleared running.
						sleep(100);
					} catch (InterruptedException e) {
					}
					remainTimes.decrementAndGet();
					asynsocketimpl.hasTimeOutData();
				} else {
					// 超时
					if (logger.isInfoEnabled()) {
						logger.info("THREADGROUP:较长时间没有发送数据,断开连接");
					}
					// Runs on this timeout thread itself, which stopServiceThread then interrupts
					// and drops; the break ends the loop either way.
					stopServiceThread();
					break;
				}

			}
		}

		public void stopRun() {
			running = false;
		}
	}

	/**
	 * 开始超时监控，启动收发线程
	 */
	public synchronized void startServiceThread() {

		// A thread that has ended is replaced, so a call after a timeout starts the service again.
		if (servicethread == null || !servicethread.isAlive()) {
			servicethread = new ServiceThread(asynsocketimpl);
			servicethread.start();
			if (logger.isInfoEnabled()) {
				logger.info("THREADGROUP:收发服务线程启动");
			}
		}

		if (timeoutThread == null || !timeoutThread.isAlive()) {
			timeoutThread = new TimeoutThread();
			timeoutThread.start();
			if (logger.isInfoEnabled()) {
				logger.info("THREADGROUP:未发送超时监控启动");
			}
		}

		notifyAll();
	}

	public synchronized void stopServiceThread() {
		try {
			// The service thread is stopped first, which blocks about three seconds, then the
			// timeout thread.
			if (servicethread != null) {
				servicethread.stopService();
				servicethread.interrupt();
				servicethread = null;
				if (logger.isInfoEnabled()) {
					logger.info("THREAD:收发服务线程关闭");
				}
			}
			if (timeoutThread != null) {
				timeoutThread.stopRun();
				timeoutThread.interrupt();
				timeoutThread = null;
				if (logger.isInfoEnabled()) {
					logger.info("THREAD:未发送超时监控关闭");
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		notifyAll();
	}
}
