/*
 * Client side of a socket exchange that writes text requests into the inherited send buffer and
 * matches replies to requests by a key. A caller's request goes through getResponse. It writes the
 * message through syncSendMessage, then polls windowMsgMap and syncMsgMap every millisecond until
 * a reply, a send failure or the wait limit comes. The receive path, chuliReceive, splits incoming
 * text into records ending in '@' and stores each result under its key in syncMsgMap. Records not
 * marked synchronous also reach the registered Observer and the instance-wide listener through
 * notifyObserver. Pending observers in observerMap are failed with SEND_TIME_OUT by hasTimeOutData
 * when too old, or all at once by getCommunicationFailData.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.ServiceHandler;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsynSocketImpl extends AbstractAsynSocket implements MessageHandler, ServiceHandler {
	Log logger = LogFactory.getLog(AsynSocketImpl.class);
	private Map<String, Observer> observerMap = new PooledMap<String, Observer>();// 保存MessageSn与观察者对象的关联Map
	private Map<String, String> syncMsgMap = new PooledMap<String, String>();// 存放同步请求返回的值
	private Map<String, String> windowMsgMap = new PooledMap<String, String>();// 因为是异步调用接口,返回值返回非常快,可能同步的put和异步的remove动作产生交叉,此处进行解决
	/**
	 * Reply text that marks a send that could not be written; getResponse returns at once when it
	 * finds this value.
	 */
	private final String sendFailCode = String.valueOf(SDKErrCode.CLIENT_WINDOW_FULL);
	private ReceiveMessageListener receivemessagelistener;
	private Charset charset = Charset.forName(SDKProperties.CHARSETCODE);
	/**
	 * The one shared instance, created by getAsynSocketImpl under the class lock.
	 */
	private static volatile AsynSocketImpl asynsocketimpl;
	private ServiceGroup serviceGroup;

	public AsynSocketImpl(ReceiveMessageListener listener,
			InetAddress inetaddress) throws UnknownHostException {
		super(inetaddress, SDKProperties.SERVERPORT);
		this.receivemessagelistener = listener;
		serviceGroup = new ServiceGroup(this);
		serviceGroup.startServiceThread();
	}

	// 多线程访问中只初始化一次该唯一类
	public static synchronized AsynSocketImpl getAsynSocketImpl(
			ReceiveMessageListener listener, InetAddress inetaddress)
			throws UnknownHostException {
		// Later calls return the first instance and ignore their listener and address arguments.
		if (asynsocketimpl == null) {
			asynsocketimpl = new AsynSocketImpl(listener, inetaddress);
		}
		return asynsocketimpl;
	}

	/**
	 * 向服务端写入数据,发送请求
	 * 
	 * @param 消息sn号
	 * @param 消息内容
	 */
	public void syncSendMessage(String key, String msg) {
		// Any exception while sizing or writing the buffer is handled below as a failed send,
		// including a null from an unknown encoding name.
		try {
			// 调用父类方法,发送请求,空间不足则自动扩展
			resizeBuffer(super.getSendBuffer(),
					encode(msg, SDKProperties.BYTECODE).length);
			super.getSendBuffer().put(encode(msg, SDKProperties.BYTECODE));
		} catch (Exception e) {
			// Each failure lowers the shared SENDRECEIVESPEED by one, down to a floor of 2; e.g. 5
			// becomes 4, while 2 stays 2.
			if (SDKProperties.SENDRECEIVESPEED > 2) {
				// 可能是队列不够,发送要飞快,尽可能不要溢出,更快的方式建议增加队列容量
				SDKProperties.SENDRECEIVESPEED -= 1;
				logger.info("发送队列满!增快发送频率为:"
						+ SDKProperties.SENDRECEIVESPEED + "毫秒");
			}
			logger.error(e);
			// 设置丢到空中的包为错误返回; an asynchronous sender also waits in getResponse, so it
			// is told through windowMsgMap too
			if (msg.indexOf("ASYN") != -1) {
				// The observer, if one is registered, gets the failure code at once and is dropped
				// from observerMap.
				notifyObserver(key, sendFailCode);
				windowMsgMap.put(key, sendFailCode);
			} else {
				// 同步的加入window去处理
				windowMsgMap.put(key, sendFailCode);
			}
		}
	}

	/**
	 * 向服务端写入数据,发送请求(异步)
	 * 
	 * @param 消息sn号
	 * @param 消息内容
	 */
	public boolean asynSendMessage(String key, String msg,
			ReceiveMessageListener receivemessagelistener) {
		// 创建观察者对象,保存到Map
		Observer observer = new Observer(receivemessagelistener);
		// The observer is registered before sending, so a reply that arrives during the send
		// already finds it.
		addSendMessage(key, observer);
		String response = getResponse(key, msg);
		int resp = 1;
		try {
			resp = Integer.parseInt(response);
		} catch (NumberFormatException e) {
			resp = SDKErrCode.SERVER_DATA_ERR;
			logger.warn(e);
		}
		// Only a reply that parses to 0 is success; any other number, or text mapped to
		// SERVER_DATA_ERR, gives false.
		if (resp == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 向服务端写入数据,发送请求(异步)
	 * 
	 * @param 消息sn号
	 * @param 消息内容
	 */
	public boolean asynSendMessage(String key, String msg) {
		// With no per-call listener, only the instance-wide listener hears the result.
		return asynSendMessage(key, msg, null);
	}

	public Map<String, String> getSyncMsgMap() {
		return syncMsgMap;
	}

	/**
	 * 同步等待服务端返回数据
	 * 
	 * @param 消息内容
	 */
	public synchronized String getResponse(String key, String message) {
		// The method is synchronized on this instance, so only one request waits at a time and
		// other callers block until it returns.
		logger.debug("发送数据" + message);
		String response = null;
		// Counts polling rounds, each followed by a one-millisecond sleep; with WAITRESPONSETIME
		// at 3000, the 3001st round gives up.
		long TimeOut = 0;
		// 发送请求
		syncSendMessage(key, message);
		// 循环读出服务端返回值
		while (response == null) {
			// 此处解决异步调用接口,返回值返回非常快,可能同步的put和异步的remove动作产生交叉,此处进行解决
			response = windowMsgMap.remove(key);
			// A send-failure mark ends the wait at once.
			if (response != null && sendFailCode.equals(response)) {
				return response;
			}
			// A reply stored by chuliReceive under this key ends the loop; removing it means a
			// later request with the same key won't see it.
			response = getSyncMsgMap().remove(key);
			TimeOut = TimeOut + 1;

			if (TimeOut > SDKProperties.WAITRESPONSETIME) {
				logger.info("CLIENT Time Out,return：303");
				return String.valueOf(SDKErrCode.SEND_TIME_OUT);
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// The caller stops waiting, and keeps its interrupt, as on a timeout.
				Thread.currentThread().interrupt();
				return String.valueOf(SDKErrCode.SEND_TIME_OUT);
			}
		}
		// 唤醒发送其他请求的线程
		notifyAll();
		return response;
	}

	/**
	 * Loops forever, once per millisecond calling notify on each String key in windowMsgMap. Only
	 * threads waiting on those very objects are woken. Any exception in a pass is swallowed and
	 * the loop goes on.
	 */
	public class Notify implements Runnable {
		public void run() {
			for (;;) {
				try {
					// keySet returns a copy, so this pass is not disturbed by puts from other
					// threads.
					Set<String> _set = windowMsgMap.keySet();
					for (String string : _set) {
						synchronized (string) {
							string.notify();
						}
					}
					Thread.sleep(1);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 接收到数据处理方法
	 * 
	 * @param 接收到数据缓冲区
	 */
	@Override
	void chuliReceive(ByteBuffer receiveBuffer) {
		// Switches the buffer from filling to reading, so decoding covers every byte received so
		// far.
		receiveBuffer.flip();
		String receiveData = decode(receiveBuffer);
		// With no complete record yet, nothing is consumed and the partial data stays for the next
		// read: decoding read it all, so rewind and keep it.
		if (receiveData.indexOf("@") == -1) {
			receiveBuffer.rewind();
			receiveBuffer.compact();
			return;
		}
		String tempData = "";
		// Each pass takes one record up to and including the next '@'; e.g. "0,a,b,42,SYNC@0,..."
		// yields "0,a,b,42,SYNC@" and leaves the rest for the next pass.
		while (receiveData.indexOf("@") > -1) {
			int index = receiveData.indexOf("@") + 1;
			String outputData = receiveData.substring(0, index);
			tempData = tempData + outputData;
			logger.debug("收到的数据" + tempData);
			// 返回值返回短信ID号
			String[] aData = outputData.split(",");
			if (aData.length != 5) { // 判断数据正确性
				StringBuilder sb = new StringBuilder();
				for (String data : aData) {
					sb.append(data);
				}
				logger.debug("接收的数据不是完整的:" + sb.toString());
			} else if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4])
					|| "AUTOMATON@".equals(aData[4])) {
				logger.debug("SEQID:接收到同步消息返回id是" + aData[3]);
				syncMsgMap.put(aData[3], aData[0]);
			} else {
				logger.debug("SEQID:接收到异步消息返回id是" + aData[3]);
				notifyObserver(aData[3], aData[0]);
				// The result is stored here too, because asynSendMessage also waits for it in
				// getResponse.
				syncMsgMap.put(aData[3], aData[0]);
			}
			receiveData = receiveData.substring(index, receiveData.length());
		}
		// Only the bytes of the handled records are consumed; a partial record after them stays for
		// the next read.
		receiveBuffer.position(encode(tempData).limit());
		receiveBuffer.compact();
	}

	/**
	 * 被观察者状态发生改变,通知观察者
	 * 
	 * @param key
	 * @param result
	 */
	private void notifyObserver(String key, String result) {
		// 返回状态通知全局或者局部监听器,处理返回值
		synchronized (observerMap) {
			Observer observer = observerMap.get(key);
			if (observer != null) {
				delSendMessage(key);
				ResponseMsg rm = new ResponseMsg();
				rm.setResult(result);
				rm.setSmsId(key);
				sendListener(observer, rm);
				observerMap.remove(key);
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * The pattern must match all of rptCode, not a part; it is compiled on each call, and a bad
	 * pattern throws PatternSyntaxException.
	 */
	public boolean isSuccCheckData(String express, String rptCode) {
		Pattern p1 = Pattern.compile(express);
		Matcher m1 = p1.matcher(rptCode);
		boolean rs1 = m1.matches();
		return rs1;
	}

	private void addSendMessage(String key, Observer observer) {
		// Other pending observers stay, to be notified or timed out in their turn.
		synchronized (observerMap) {
			// A repeated key adds a second entry; lookups and removals reach the earlier one
			// first.
			observerMap.put(key, observer);
			observerMap.notifyAll();
		}
	}

	/**
	 * Returns the removed observer, or null when the key is not pending.
	 */
	private Observer delSendMessage(String key) {
		Observer o;
		synchronized (observerMap) {
			o = observerMap.remove(key);
			observerMap.notifyAll();
		}
		return o;
	}

	/**
	 * The per-request listener is told first, then the instance-wide one; either may be null.
	 */
	private void sendListener(Observer observer, ResponseMsg rm) {
		if (observer.getReceivemessagelistener() != null) {
			observer.getReceivemessagelistener().onReceive(rm);
		}
		if (this.receivemessagelistener != null) {
			this.receivemessagelistener.onReceive(rm);
		}
	}

	/**
	 * Used only to measure consumed bytes in chuliReceive.
	 */
	private ByteBuffer encode(String string) {
		return charset.encode(string);

	}

	/**
	 * Returns null for an unknown encoding name, which makes syncSendMessage fail into its catch
	 * block.
	 */
	private byte[] encode(String string, String coding) {
		try {
			return string.getBytes(coding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String decode(ByteBuffer buffer) {
		// Reads from position to limit and leaves the position at the limit.
		CharBuffer charBuffer = charset.decode(buffer);
		return charBuffer.toString();
	}

	/**
	 * Fails observers older than ClearTimeoutDateTime milliseconds; e.g. with 60000, one sent 61
	 * seconds ago is failed. Returns true whenever any observer is pending, even if none expired.
	 */
	public boolean hasTimeOutData() {
		synchronized (observerMap) {
			if (observerMap.size() > 0) {
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				// Keys are gathered first and removed afterwards, from a snapshot of the key set.
				List<String> timeOutKeys = new ArrayList<String>();
				while (it.hasNext()) {
					String key = it.next();
					Observer o = observerMap.get(key);
					if (System.currentTimeMillis() - o.getSendTime() > SDKProperties.ClearTimeoutDateTime) {
						timeOutKeys.add(key);
					}
				}
				getCommunicationFailData(timeOutKeys);
				observerMap.notifyAll();
				return true;
			} else {
				observerMap.notifyAll();
				return false;
			}
		}
	}

	/**
	 * 过期未返回 删除过期未返回
	 */
	public void getCommunicationFailData() {
		synchronized (observerMap) {
			// Every pending observer is failed with SEND_TIME_OUT, whatever its age, and the map
			// is then emptied.
			if (observerMap.size() > 0) {
				Set<String> keySet = observerMap.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					ResponseMsg rm = new ResponseMsg();
					logger.info("SOCKETFAILED smsId:" + key);
					rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
					rm.setSmsId(key);
					Observer observer = observerMap.get(key);
					sendListener(observer, rm);
				}
				observerMap.clear();
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * Runs inside the observerMap lock held by hasTimeOutData; delSendMessage takes that same lock
	 * again, which Java allows.
	 */
	private void getCommunicationFailData(List<String> list) {
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String key = it.next();
			ResponseMsg rm = new ResponseMsg();
			logger.info("getCommunicationFailData smsId:" + key);
			rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
			rm.setSmsId(key);
			Observer observer = delSendMessage(key);
			sendListener(observer, rm);
		}
	}

	/**
	 * Empty: the constructor starts the ServiceGroup instead.
	 */
	public void startServiceThread() {
	}

	public void stopServiceThread() {
	}

	/**
	 * Bounded map kept in insertion order; put never replaces an existing key but appends a second
	 * entry, and lookups find the earliest one. Synchronized: the receive thread puts while callers
	 * remove.
	 */
	public class PooledMap<Key, Value> extends AbstractMap<Key, Value> {
		/**
		 * Capacity; once reached, each put drops the oldest entries first, e.g. the 21st put with
		 * the default of 20 evicts the first.
		 */
		private int maxCount = 20;
		private Queue<Entry> queue = new LinkedList<Entry>();

		private class Entry implements Map.Entry<Key, Value> {
			private Key key;
			private Value value;

			public Entry(Key key, Value value) {
				this.key = key;
				this.value = value;
			}

			@Override
			public String toString() {
				return key + "=" + value;
			}

			public Key getKey() {
				return key;
			}

			public Value getValue() {
				return value;
			}

			public Value setValue(Value value) {
				return this.value = value;
			}
		}

		public PooledMap() {
		}

		public PooledMap(int size) {
			maxCount = size;
		}

		@Override
		public synchronized Value put(Key key, Value value) {
			while (queue.size() >= maxCount) {
				queue.remove();
			}
			queue.add(new Entry(key, value));
			// Returns the new value, not a replaced one as Map.put would.
			return value;
		}

		@Override
		public synchronized Value get(Object key) {
			Iterator<Entry> iter = queue.iterator();
			Entry type;
			do {
				if (!iter.hasNext()) {
					return null;
				}
				type = iter.next();
			} while (!type.key.equals(key));
			// 命中的条目移到队尾,避免被优先淘汰
			queue.remove(type);
			queue.add(type);
			return type.value;
		}

		@Override
		public synchronized Set<Map.Entry<Key, Value>> entrySet() {
			// Returns a copy, so callers may iterate while other threads change the map.
			Set<Map.Entry<Key, Value>> set = new HashSet<Map.Entry<Key, Value>>();
			set.addAll(queue);
			return set;
		}

		@Override
		public synchronized void clear() {
			queue.clear();
		}

		@Override
		public synchronized Set<Key> keySet() {
			Set<Key> set = new HashSet<Key>();
			for (Entry e : queue)
				set.add(e.getKey());
			return set;
		}

		@Override
		public synchronized Value remove(Object obj) {
			try {
				Iterator iterator = queue.iterator();
				Entry e;
				do {
					if (!iterator.hasNext()) {
						return null;
					}
					e = (Entry) iterator.next();
				} while (!e.getKey().equals(obj));
				Entry tempEntry = null;
				if (e != null) {
					tempEntry = e;
					queue.remove(e);
				}
				return (tempEntry == null) ? null : tempEntry.getValue();
			} catch (ConcurrentModificationException mfe) {
				return null;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
