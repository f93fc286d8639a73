/*
 * Keeps one shared socket client that queues outgoing text into a growable send buffer and matches
 * replies to senders by a sequence key. A sending thread calls saveMessageToBuffer through
 * sendSMStoEUCP or syncSendMessage, then polls windowMsgMap for a send-failure code and syncMsgMap
 * for the reply until a timeout. The receive thread calls chuliReceive, which cuts the received
 * text into records that end in "@" and have five comma fields. Each record's result is stored in
 * syncMsgMap under its key, fires any registered async callback, and may update balanceCacheMap
 * through pushQueue. Pending async callbacks stay in observerMap until a reply, a timeout sweep or
 * a full clear removes them.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.ServiceHandler;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.MonitorThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步socket连接方式
 * 
 * 
 */
public class AsynSocketImpl extends AbstractAsynSocket implements
		MessageHandler, ServiceHandler {
	/**
	 * 日志对象
	 */
	Log logger = LogFactory.getLog(AsynSocketImpl.class);

	/**
	 * 异步发送消息缓存对象
	 */
	private Map<String, Observer> observerMap = new LinkedHashMap<String, Observer>();

	/**
	 * 同步发送消息缓存对象
	 */
	private Map<String, String> syncMsgMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>());

	/**
	 * Holds the send-failure code under a message key when the message could not be buffered;
	 * waiters check it before syncMsgMap so a failed enqueue ends their wait early.
	 */
	private Map<String, String> windowMsgMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>());

	/**
	 * 取号段余额及注册信息缓存对象
	 */
	private Map<String, String> balanceCacheMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>());

	/**
	 * 发送失败时的返回码
	 */
	private final String sendFailCode = String.valueOf(SDKErrCode.CLIENT_WINDOW_FULL);

	/**
	 * 异步结果接收接口
	 */
	private ReceiveMessageListener receivemessagelistener;

	/**
	 * 编码格式
	 */
	private Charset charset = Charset.forName(SDKProperties.CHARSETCODE);

	/**
	 * The single instance made by getAsynSocketImpl; sendSMStoEUCP also passes it to the monitor
	 * when it resets the run timer.
	 */
	private static AsynSocketImpl asynsocketimpl = null;

	private ServiceGroup serviceGroup;

	/**
	 * 接收服务线程
	 */
	private ReceiveThread receiveThread = null;

	/**
	 * 
	 * @param listener
	 * @param inetaddress
	 * @throws UnknownHostException
	 */
	private AsynSocketImpl(ReceiveMessageListener listener, InetAddress inetaddress)
			throws UnknownHostException {
		super(inetaddress, SDKProperties.SERVERPORT);
		receivemessagelistener = listener;
		// The receive thread starts here, and the monitor gets STOPHEARDTIME minutes converted to
		// milliseconds, e.g. 5 gives 300000.
		receiveThread=new ReceiveThread(this);
		receiveThread.start();
		MonitorThread.startMonitorThread(this,
				SDKProperties.STOPHEARDTIME * 1000 * 60);
	}

	/**
	 * 
	 * @param listener
	 * @param inetaddress
	 * @return
	 * @throws UnknownHostException
	 */
	public static synchronized AsynSocketImpl getAsynSocketImpl(
			ReceiveMessageListener listener, InetAddress inetaddress)
			throws UnknownHostException {
		// Only the first call's listener and address are used; later calls return that same
		// instance whatever they pass.
		if (asynsocketimpl == null) {
			asynsocketimpl = new AsynSocketImpl(listener, inetaddress);
		}
		return asynsocketimpl;
	}

	/**
	 * 发送消息
	 * 
	 * @param key
	 * @param msg
	 */
	public void syncSendMessage(String key, String msg) {
		try {
			// Each synchronous send is delayed 25 ms; an interruption just shortens the delay.
			Thread.sleep(25L);
		} catch (InterruptedException e) {

		}
		serviceGroup.hasSend();
		try {
			// The message is encoded twice, once to size the buffer and once to write it; an
			// exception from either step is handled below.
			this.resizeBuffer(super.getSendBuffer(), this.encode(msg,
					SDKProperties.BYTECODE).length);
			super.getSendBuffer().put(this.encode(msg, SDKProperties.BYTECODE));
		} catch (Exception e) {
			// On failure the shared SENDRECEIVESPEED, the receive thread's sleep between selector
			// passes, drops by 1 ms, but never below 2.
			if (SDKProperties.SENDRECEIVESPEED > 2) {
				SDKProperties.SENDRECEIVESPEED--;
				logger.info("发送队列满!增快发送频率为:"
						+ SDKProperties.SENDRECEIVESPEED + "毫秒");
			}
			logger.error(e);
			// A message containing "ASYN" reports the failure to its callback; any other message
			// puts it in windowMsgMap, where getResponse finds it.
			if (msg.indexOf("ASYN") != -1) {
				this.notifyObserver(key, sendFailCode);
			} else {
				windowMsgMap.put(key, sendFailCode);
			}
		}
	}

	/**
	 * 保存发送消息到发送缓存
	 * 
	 * @param key
	 * @param msg
	 * @return
	 */
	public String saveMessageToBuffer(String key, String msg) {
		try {
			byte[] b = this.encode(msg, SDKProperties.BYTECODE);
			int length = b.length;
			ByteBuffer sendBuffer = this.getSendBuffer();
			synchronized (sendBuffer) {
				// The identity check stops this loop after one doubling. If the buffer is still
				// too small, the recursive call below doubles again under the new buffer's lock.
				// Example: capacity 1024, 100 bytes free, 300-byte message: the new 2048 buffer
				// takes 924 pending bytes and leaves 1124 free, so the message fits.
				while (sendBuffer == this.getSendBuffer() && this.getSendBuffer().remaining() < length) {
					ByteBuffer bb = ByteBuffer.allocate(this.getSendBuffer()
							.capacity() * 2);
					// Flipping exposes only the pending bytes, so the new buffer's position ends
					// just after them and the next put appends.
					this.getSendBuffer().flip();
					bb.put(this.getSendBuffer());
					// Emptied, so a send still holding the old buffer has nothing to send twice.
					this.getSendBuffer().clear();
					this.setSendBuffer(bb);
					logger.info("缓存空间已达到最大值:" + this.getSendBuffer().limit()
							+ ",缓存剩余空间:" + this.getSendBuffer().remaining());
				}
				// The buffer was replaced, here or while this thread waited for the old one's lock:
				// queue the message under the new one's lock.
				if (sendBuffer != this.getSendBuffer()) {
					// Recursion re-reads the current buffer and repeats the size check and the
					// connection check under the new lock.
					return this.saveMessageToBuffer(key, msg);
				}
				// An empty string means the message was queued. "101" means there was no connected
				// channel.
				if (this.connectEUCP() != null && this.connectEUCP().isConnected()) {
					this.getSendBuffer().put(b);
					return "";
				} else {
					return SDKErrCode.NETWORK_ERROR;
				}
			}
		} catch (BufferOverflowException ex) {
			logger.error("动态扩展缓存队列错误！！！");
			if (msg.indexOf("ASYN") != -1) {
				this.notifyObserver(key, sendFailCode);
			} else {
				windowMsgMap.put(key, sendFailCode);
			}
		}
		return "";
	}

	/**
	 * 异步发送消息
	 * 
	 * @param key
	 * @param msg
	 * @param receivemessagelistener
	 * @return
	 */
	public boolean asynSendMessage(String key, String msg,
			ReceiveMessageListener receivemessagelistener) {
		// The observer is registered before sending so that a reply arriving at once finds it.
		Observer observer = new Observer(receivemessagelistener);
		this.addSendMessage(key, observer);
		String response = sendSMStoEUCP(key, msg);
		// Only a reply of exactly "0" gives true. A non-numeric reply is mapped to
		// SERVER_DATA_ERR, and a timeout code gives false. The observer may then stay registered
		// until hasTimeOutData removes it.
		int resp = 1;
		try {
			resp = Integer.parseInt(response);

		} catch (NumberFormatException e) {
			resp = SDKErrCode.SERVER_DATA_ERR;
		}
		return resp == 0;
	}

	/**
	 * 异步发送消息
	 * 
	 * @param key
	 * @param msg
	 * @return
	 */
	public boolean asynSendMessage(String key, String msg) {
		return this.asynSendMessage(key, msg, null);
	}

	/**
	 * get同步消息
	 * 
	 * @return
	 */
	public Map<String, String> getSyncMsgMap() {
		return syncMsgMap;
	}

	public Map<String, String> getBalanceCacheMap() {
		return balanceCacheMap;
	}

	/**
	 * Synchronized on this, so only one getResponse caller waits at a time; notifyAll below needs
	 * this monitor.
	 */
	public synchronized String getResponse(String key, String message) {
		logger.debug("SEQID:发送出去的id是" + key);
		String response = null;
		syncSendMessage(key, message);
		// TimeOut counts loop passes, each with a sleep of at least 1 ms, so WAITRESPONSETIME
		// passes take at least that many milliseconds.
		long TimeOut = 0;
		while (response == null) {
			response = windowMsgMap.remove(key);
			if (response != null) {
				if (sendFailCode.equals(response)) {
					return response;
				}
			}
			// In the shown code windowMsgMap only ever holds the failure code, so a null there
			// falls through to the reply map.
			response = this.getSyncMsgMap().remove(key);
			TimeOut++;
			if (TimeOut > SDKProperties.WAITRESPONSETIME) {
				// On timeout, C016, C002 and C003 give GET_MT_TIMEOUT. Another message that is not
				// C011 gives NETWORK_ERROR when no connection exists, and anything else gives "0".
				if (message.contains("C016") || message.contains("C002")
						|| message.contains("C003")) {
					return SDKErrCode.GET_MT_TIMEOUT;
				} else if (!message.contains("C011") && !this.isConnection()) {
					return SDKErrCode.NETWORK_ERROR;
				}else{
					return "0";
				}
			}
			try {
				Thread.sleep(1l);
			} catch (InterruptedException e) {

			}
		}
		this.notifyAll();
		return response;
	}

	/**
	 * 发送消息到EUCP并等待响应
	 * 
	 * @param key
	 * @param message
	 */
	public String sendSMStoEUCP(String key, String message) {
		try {
			// The receive thread clears this field itself when it ends, so a null here means a new
			// one must be started before sending; one sender at a time checks, so only one starts.
			synchronized (this) {
				if (receiveThread == null) {
					// The 2 s wait happens while holding the lock, so other senders block until
					// the new thread has started.
					Thread.sleep(2000);
					receiveThread = new ReceiveThread(this);
					receiveThread.start();
				}
			}
		} catch (Exception ex) {
			logger.error("收发线程启动错误！！！ " + ex.getMessage());

		}
		// Resets the monitor with the same period the constructor used, after every send.
		MonitorThread.updateRunTimer(AsynSocketImpl.asynsocketimpl,
				SDKProperties.STOPHEARDTIME * 1000 * 60);
		// The return value is not checked, so a "101" from here leads to waiting until the timeout
		// below.
		this.saveMessageToBuffer(key, message);
		String response = null;
		long begintime = System.currentTimeMillis();
		// This loop polls without sleeping and measures elapsed wall-clock time.
		while (response == null) {
			response = windowMsgMap.remove(key);
			if (response != null) {
				if (sendFailCode.equals(response)) {
					// A C011 message that failed to enqueue is reported as "0".
					if (message.contains("C011")) {
						return "0";
					}
					return response;
				}
			}
			response = syncMsgMap.remove(key);
			long currenttime = System.currentTimeMillis();
			// After WAITRESPONSETIME milliseconds with no reply, queued or not, C016, C002 and C003
			// give "998", C011 gives "0" and the rest give "101".
			if ((currenttime - begintime) >= SDKProperties.WAITRESPONSETIME) {
				if (message.contains("C016") || message.contains("C002")
						|| message.contains("C003")) {
					return SDKErrCode.GET_MT_TIMEOUT;
				} else if (message.contains("C011")) {
					return "0";
				}
				return SDKErrCode.NETWORK_ERROR;
			}
		}
		return response;
	}

	/**
	 * Socket读信息
	 * 
	 * @param socketChannel
	 * @return
	 */
	public String readResponse(SocketChannel socketChannel) {
		String data = null;
		try {
			// Reads block for at most 500 ms. End of stream returns "", and a read error returns
			// null. Only the bytes read are decoded, in the configured charset, so none are read
			// ahead and lost.
			socketChannel.socket().setSoTimeout(500);
			InputStream socketIn = socketChannel.socket().getInputStream();
			byte[] byteArray = new byte[1024];
			int read_rst = socketIn.read(byteArray);
			if (read_rst == -1) {
				return "";
			}
			data = new String(byteArray, 0, read_rst, charset);
		} catch (SocketException e1) {
			logger.error("readResponse  消息接收错误 " + e1.getMessage());
		} catch (IOException e) {
			// SocketException is caught first and only logged. Any other IOException closes the
			// channel and returns null, and a read timeout's SocketTimeoutException is such an
			// IOException.
			closeSocketChannel();
			logger.error("readResponse  IOException错误 " + e.getMessage());
		}
		return data;
	}

	/**
	 * 同步处理检查接收到消息的格式并进行消息分发 1.接收到的消息，放入同步消息数组，主要用于同步发送消息
	 * 
	 * @param receiveData
	 */
	public void processData(String receiveData) {
		try {
			// A valid reply has "@" and exactly five comma fields: field 0 is the result, field 3
			// the sequence key, field 4 the type ending in "@".
			if (receiveData == null || receiveData.indexOf("@") == -1) {
				logger.error("返回的数据格式错误！！！！");
				return;
			}
			String[] aData = receiveData.split(",");
			if (5 != aData.length) {
				StringBuilder sb = new StringBuilder();
				for (String data : aData) {
					sb.append(data);
				}
				logger.info("接收的数据不是完整的:" + sb.toString());
				return;
			}
			if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4])) {
				logger.debug("SEQID:接收到异步消息返回id是" + aData[3]);
				// Both branches store the result in syncMsgMap, so a sending thread waiting on the
				// key gets it. Types other than SYNC@ and ACTI@ also fire the async callback
				// first.
				syncMsgMap.put(aData[3], aData[0]);
			} else {
				logger.debug("SEQID:接收到异步消息返回id是" + aData[3]);
				// 执行异步信息响应并清理异步消息缓存
				notifyObserver(aData[3], aData[0]);
				// 放入同步队列
				syncMsgMap.put(aData[3], aData[0]);
			}
			pushQueue(aData);
		} catch (Exception ex) {
			logger.error("同步处理消息错误 " + ex.getMessage());
		}
	}

	/**
	 * 简单尝试解决TCP粘包问题 1.获取接收缓存数据 2.检查缓存中数据是否完整 3.完整响应，不完整数据还原到接收缓存
	 */
	@Override
	void chuliReceive(ByteBuffer receiveBuffer) {
		// Flip exposes the bytes received so far, including a partial record kept from the last
		// call.
		receiveBuffer.flip();
		String receiveData = this.decode(receiveBuffer);
		// 2.交易返回数据会以@结尾 检查缓存中是否有完整的数据
		if (receiveData.indexOf("@") == -1) {
			// 不是完整的数据 不做处理: decoding read it all, so rewind to keep it for the next read
			receiveBuffer.rewind();
			// Compact moves the unread bytes to the start and leaves the position after them for
			// the next read.
			receiveBuffer.compact();
			return;
		}
		// 4.缓存中有完整的数据进行接收操作 并将粘合包拆分
		String tempData = "";
		String outputData; // 服务器返回的一条完整短信数据
		int index;
		// Each pass cuts off one record up to and including its "@". A record without five fields
		// is logged and skipped, but still counts as consumed.
		while (receiveData.indexOf("@") > -1) {
			index = receiveData.indexOf("@") + 1;
			outputData = receiveData.substring(0, index);
			tempData += outputData;
			String[] aData = outputData.split(",");
			if (5 != aData.length) {
				StringBuilder sb = new StringBuilder();
				for (String data : aData) {
					sb.append(data);
				}
				logger.info("接收的数据不是完整的:" + sb.toString());
			} else {
				if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4])) {
					logger.debug("SEQID:接收到同步消息返回id是" + aData[3]);
					syncMsgMap.put(aData[3], aData[0]);
				} else {
					logger.debug("SEQID:接收到异步消息返回id是" + aData[3]);
					// 执行异步信息响应并清理异步消息缓存
					notifyObserver(aData[3], aData[0]);
					// 放入同步队列
					syncMsgMap.put(aData[3], aData[0]);
				}
				pushQueue(aData);
			}
			receiveData = receiveData.substring(index, receiveData.length());
		}
		// Re-encoding the consumed text gives the byte count to drop. Example: buffer
		// "0,a,b,7,SYNC@0,a" consumes 13 characters, so position 13 and compact leave "0,a" for
		// the next read in a one-byte charset.
		ByteBuffer temp = encode(tempData);
		receiveBuffer.position(temp.limit());
		receiveBuffer.compact();
	}

	/**
	 * 消息分发 1.将取号段C002、C003取得余额放入信息对象 2.将C011的注册结果放入
	 * 
	 * @param aData
	 */
	private void pushQueue(String[] aData) {
		// Field 2 is split on "-": part 1 is the command code and part 2 a Base64 payload that
		// decodes to comma-separated values.
		String[] content = aData[2].split("-");
		// 1.缓存取号段及余额信息
		// 注意：Base64加密所有的消息(参数分隔符",")
		if (content[1].equals("C002") || content[1].equals("C003")) {
			String[] data = Base64.base64ToStr(content[2]).split(",");
			if (data.length == 2) {
				// The first value for a key is stored as is. A later value replaces it when lower,
				// or when higher by more than 5: with 100 cached, 103 is ignored, 106 and 98
				// replace it.
				if (balanceCacheMap.get(data[0]) == null) {
					balanceCacheMap.put(data[0], data[1]);
				} else {
					String balance = balanceCacheMap.get(data[0]);
					double serverbalance = Double.parseDouble(data[1]);
					double clientbalance = Double.parseDouble(balance);
					if (serverbalance < clientbalance) {
						balanceCacheMap.put(data[0], data[1]);
					} else if (serverbalance - clientbalance > 5) {
						balanceCacheMap.put(data[0], data[1]);
					}
				}
			} else {
				logger.info("Base64加密后的内容不完整:" + content[2]);
			}
		}
		// 2.缓存注册结果
		if (content[1].equals("C011")) {
			String[] data = Base64.base64ToStr(content[2]).split(",");
			if (data.length == 3) {
				// For C011 the reply's result, not the payload, is stored under the payload's
				// first field.
				balanceCacheMap.put(data[0], aData[0]);
			} else {
				logger.info("C011Base64加密后的内容不完整:" + content[2]);
			}
		}

	}

	// 通知观察者短信已返回
	/**
	 * 执行异步信息响应
	 * 
	 * @param key
	 */
	private void notifyObserver(String key, String result) {
		// The entry is removed before the callback runs, so a key's callback fires once per
		// registration; the callback runs while holding the map lock.
		synchronized (observerMap) {
			Observer observer = observerMap.get(key);
			if (observer != null) {
				delSendMessage(key);
				ResponseMsg rm = new ResponseMsg();
				rm.setResult(result);
				rm.setSmsId(key);
				this.sendListener(observer, rm);
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * 正则校验数据
	 * 
	 * @param express
	 * @param rptCode
	 * @return
	 */
	public boolean isSuccCheckData(String express, String rptCode) {
		return Pattern.compile(express).matcher(rptCode).matches();
	}

	/**
	 * 添加异步消息缓存
	 * 
	 * @param key
	 * @param observer
	 */
	private void addSendMessage(String key, Observer observer) {
		synchronized (observerMap) {
			observerMap.put(key, observer);
			observerMap.notifyAll();
		}
	}

	/**
	 * 清理异步消息缓存
	 * 
	 * @param key
	 * @return
	 */
	private Observer delSendMessage(String key) {
		synchronized (observerMap) {
			Observer o = observerMap.remove(key);
			observerMap.notifyAll();
			return o;
		}
	}

	/**
	 * 扩展方法
	 * 
	 * @param observer
	 * @param rm
	 */
	private void sendListener(Observer observer, ResponseMsg rm) {
		// A per-message listener takes precedence over the one given at creation; if both are null
		// the result is dropped.
		if (observer.getReceivemessagelistener() != null) {
			observer.getReceivemessagelistener().onReceive(rm);
			return;
		} else {
			if (receivemessagelistener != null) {
				receivemessagelistener.onReceive(rm);
				return;
			}

		}
	}

	/**
	 * 扩展方法
	 * 
	 * @param string
	 * @return
	 */
	private ByteBuffer encode(String string) {
		return this.charset.encode(string);
	}

	/**
	 * Returns null when the charset name is not supported.
	 */
	private byte[] encode(String string, String coding) {
		try {
			return string.getBytes(coding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 扩展方法
	 * 
	 * @param buffer
	 * @return
	 */
	private String decode(ByteBuffer buffer) {
		return this.charset.decode(buffer).toString();
	}

	/**
	 * 扩展方法本地缓存在超时情况下清理
	 */
	public boolean hasTimeOutData() {
		// Expired keys are collected first and removed afterwards, because removing during the key
		// iteration would throw ConcurrentModificationException. The result is true whenever any
		// callback is pending, even if none has expired.
		synchronized (observerMap) {
			if (observerMap.size() > 0) {
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				// 本地缓存在超时情况下清理
				List<String> timeOutKeys = new ArrayList<String>();
				while (it.hasNext()) {
					String key = it.next();
					Observer o = observerMap.get(key);
					// Age is milliseconds since the observer's send time compared with
					// ClearTimeoutDateTime.
					if ((System.currentTimeMillis() - o.getSendTime()) > SDKProperties.ClearTimeoutDateTime) {
						timeOutKeys.add(key);
					}
				}
				this.getCommunicationFailData(timeOutKeys);
				observerMap.notifyAll();
				return true;
			} else {
				observerMap.notifyAll();
				return false;
			}
		}
	}

	/**
	 * Fails every pending async message with SEND_TIME_OUT, then clears the map in one step after
	 * the loop.
	 */
	public void getCommunicationFailData() {
		synchronized (observerMap) {
			if (observerMap.size() > 0) {
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					ResponseMsg rm = new ResponseMsg();
					rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
					rm.setSmsId(key);
					Observer observer = observerMap.get(key);
					this.sendListener(observer, rm);
				}
				observerMap.clear();
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * 通知指定消息通信失败并清理其缓存
	 * 
	 * @param list
	 */
	private void getCommunicationFailData(List<String> list) {
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String key = it.next();
			ResponseMsg rm = new ResponseMsg();
			rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
			rm.setSmsId(key);
			// Removal goes through delSendMessage, which re-enters the same map lock the caller
			// holds; Java locks are reentrant.
			Observer observer = delSendMessage(key);
			this.sendListener(observer, rm);
		}
	}

	public ReceiveThread getReceiveThread() {
		return receiveThread;
	}

	public void setReceiveThread(ReceiveThread receiveThread) {
		this.receiveThread = receiveThread;
	}

	/**
	 * Pending callbacks are dropped without being notified, and balanceCacheMap is kept.
	 */
	public void clearAllLinkedHashMap() {
		if (this.observerMap.size() != 0) {
			this.observerMap.clear();
			logger.info("异步回调对象缓存清理完毕！！！");
		}
		if (this.windowMsgMap.size() != 0) {
			this.windowMsgMap.clear();
			logger.info("滑动窗口缓存清理完毕！！！");
		}
		if (this.syncMsgMap.size() != 0) {
			this.syncMsgMap.clear();
			logger.info("同步消息对象缓存清理完毕！！！");
		}
	}

	public void startServiceThread() {
		serviceGroup.startServiceThread();
	}

	public void stopServiceThread() {
		serviceGroup.stopServiceThread();
	}

}
