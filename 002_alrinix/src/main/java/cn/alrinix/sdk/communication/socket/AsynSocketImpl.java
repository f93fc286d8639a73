/*
 * Keeps one shared socket client that queues encoded request text into a send buffer, waits for
 * replies and routes them back to callers. Senders write bytes into the buffer taken from the base
 * class, and the receive thread sends that buffer and passes read bytes to chuliReceive.
 * chuliReceive splits those bytes into frames that end in '@' and hold five comma-separated
 * fields. A frame's first field is the result and its fourth the message key. The result goes into
 * syncMsgMap, where waiting senders poll for it, and for non-sync types also to the listener
 * registered in observerMap. Queuing failures are posted to windowMsgMap or the observer instead,
 * and replies of some codes update balanceCacheMap.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.ServiceHandler;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.MonitorThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步消息接收处理服务类
 */
public class AsynSocketImpl extends AbstractAsynSocket implements MessageHandler, ServiceHandler {

	/**
	 * 日志
	 */
	Log logger = null;
	/**
	 * 异步消息容器(存放消息的发送ID , 参数(超时时间和监听器) )
	 */
	private Map observerMap = null;
	/**
	 * 同步消息容器(存放消息的返回ID , 返回的参数 )
	 */
	private Map syncMsgMap = null;
	/**
	 * 同步消息滑动窗口(存放消息的返回ID , 返回的参数 )
	 */
	private Map windowMsgMap = null;
	/**
	 * 余额缓存容器
	 */
	private Map balanceCacheMap = null;
	/**
	 * 重大故障通知(超时的处理)
	 */
	private final String sendFailCode = String.valueOf(SDKErrCode.CLIENT_WINDOW_FULL);
	/**
	 * 默认的异步消息返回监听器
	 */
	private ReceiveMessageListener receivemessagelistener = null;
	/**
	 * 编码格式
	 */
	private Charset charset = null;
	/**
	 * 单例操作
	 */
	private static AsynSocketImpl asynsocketimpl = null;
	/**
	 * 业务线程组
	 */
	private ServiceGroup serviceGroup;
	/**
	 * 信息收发线程
	 */
	private ReceiveThread receiveThread = null;

	/**
	 * 上次接收时剩余的未处理完的字符串
	 */
	private String remainPart = "";

	/**
	 * The maps, charset and service group are built before the receive thread starts, because that
	 * thread may call chuliReceive and send right away. The period given to MonitorThread is
	 * STOPHEARDTIME minutes in milliseconds, e.g. 5 gives 300000.
	 */
	private AsynSocketImpl(ReceiveMessageListener receivemessagelistener, InetAddress hostaddress)
			throws UnknownHostException {
		super(hostaddress, SDKProperties.SERVERPORT);
		logger = LogFactory.getLog(AsynSocketImpl.class);
		observerMap = new LinkedHashMap();
		// These maps are synchronized wrappers because the receive thread and the senders write
		// them while callers read them. observerMap is guarded by locking on itself instead.
		syncMsgMap = Collections.synchronizedMap(new LinkedHashMap());
		windowMsgMap = Collections.synchronizedMap(new LinkedHashMap());
		balanceCacheMap = Collections.synchronizedMap(new LinkedHashMap());
		// Received bytes are decoded with CHARSETCODE, while outgoing text is encoded by name with
		// BYTECODE, so the two settings are separate.
		charset = Charset.forName(SDKProperties.CHARSETCODE);
		receiveThread = null;
		this.receivemessagelistener = receivemessagelistener;
		serviceGroup = new ServiceGroup(this);
		receiveThread = new ReceiveThread(this);
		receiveThread.start();
		MonitorThread.startMonitorThread(this, SDKProperties.STOPHEARDTIME * 1000 * 60);
	}

	/**
	 * 获取上次接收时剩余字符串
	 * 
	 * @return
	 */
	public String getRemainPart() {
		// Holds the tail of a frame whose '@' has not arrived yet; in the shown code only
		// chuliReceive reads and writes it.
		return remainPart;
	}

	/**
	 * 设置上次接收时剩余字符串
	 * 
	 * @param remainPart
	 */
	public void setRemainPart(String remainPart) {
		this.remainPart = remainPart;
	}

	/**
	 * 获取AsynSocketImpl实例，单例对象
	 * 
	 * @param receivemessagelistener
	 * @param hostaddress
	 * @return
	 * @throws UnknownHostException
	 */
	public static synchronized AsynSocketImpl getAsynSocketImpl(ReceiveMessageListener receivemessagelistener,
			InetAddress hostaddress) throws UnknownHostException {
		// Only the first call builds the instance; later calls return it and ignore their listener
		// and address arguments.
		if (asynsocketimpl == null) {
			asynsocketimpl = new AsynSocketImpl(receivemessagelistener, hostaddress);
		}
		return asynsocketimpl;
	}

	/**
	 * 同步消息发送
	 * 
	 * @param key
	 * @param content
	 */
	public void syncSendMessage(String key, String content) {
		try {
			// Every synchronous send first pauses 25 ms; an interrupt is swallowed.
			Thread.sleep(25);
		} catch (InterruptedException e1) {
		}
		System.out.println("===================");
		serviceGroup.hasSend();
		System.out.println("*****************888888");
		try {
			// The content is encoded twice, once to size the buffer and once to write it.
			this.resizeBuffer(super.getSendBuffer(), encode(content, SDKProperties.BYTECODE).length);
			// Under the lock that saveMessageToBuffer and send take, so queued messages don't mix.
			synchronized (this.getSendBuffer()) {
				this.getSendBuffer().put(encode(content, SDKProperties.BYTECODE));
			}
		} catch (Exception ex) {
			// On any failure the receive loop's sleep is cut by 1 ms, down to a floor of 2, e.g. 5
			// becomes 4.
			if (SDKProperties.SENDRECEIVESPEED > 2) {
				SDKProperties.SENDRECEIVESPEED--;
				logger.info(new StringBuffer("发送队列满!增快发送频率为:").append(SDKProperties.SENDRECEIVESPEED).append("毫秒").toString());
			}
			logger.error(ex);
			// Content containing ASYN is treated as asynchronous, so its listener gets the failure
			// code; other content gets the code posted in windowMsgMap, which getResponse and
			// sendSMStoEUCP poll.
			if (content.indexOf("ASYN") != -1) {
				notifyObserver(key, sendFailCode);
			} else {
				windowMsgMap.put(key, sendFailCode);
			}
		}
	}

	/**
	 * 异步发送消息到缓冲区
	 * 
	 * @param key
	 * @param content
	 */
	public String saveMessageToBuffer(String key, String content) {
		try {
			// Returns NETWORK_ERROR when there is no connected channel and an empty string
			// otherwise, even after a BufferOverflowException, which is reported through the
			// observer or windowMsgMap instead.
			byte[] b = encode(content, SDKProperties.BYTECODE);
			int length = b.length;
			ByteBuffer sendBuffer = getSendBuffer();
			synchronized (sendBuffer) {
				// 缓冲区域满
				while (sendBuffer == getSendBuffer() && getSendBuffer().remaining() < length) {
					ByteBuffer bb = ByteBuffer.allocate(getSendBuffer().capacity() * 2);
					getSendBuffer().flip();
					bb.put(getSendBuffer());
					// Emptied, so a send still holding the old buffer has nothing to send twice.
					getSendBuffer().clear();
					setSendBuffer(bb);
					logger.info(new StringBuffer("缓存空间已达到最大值:").append(getSendBuffer().limit()).append(",缓存剩余空间:")
							.append(getSendBuffer().remaining()).toString());
				}
				// The buffer was replaced, here or while this thread waited for the old one's lock:
				// queue the message under the new one's lock.
				if (sendBuffer != getSendBuffer()) {
					return saveMessageToBuffer(key, content);
				}
				// Bytes are queued only while the channel reports it is connected.
				if (null != connectEUCP() && connectEUCP().isConnected()) {
					getSendBuffer().put(b);
				} else {
					return SDKErrCode.NETWORK_ERROR;
				}
			}
		} catch (BufferOverflowException ex) {
			logger.error("动态扩展缓存队列错误！！！");
			if (content.indexOf("ASYN") != -1) {
				notifyObserver(key, sendFailCode);
			} else {
				windowMsgMap.put(key, sendFailCode);
			}
		}
		return "";
	}

	/**
	 * 异步短信发送，并加入到observerMap中
	 * 
	 * @param key
	 * @param content
	 * @param listener
	 * @return
	 */
	public boolean asynSendMessage(String key, String content, ReceiveMessageListener listener) {
		// The observer is registered before sending, so a fast reply still finds it in
		// observerMap. The method returns true only when the reply text parses to 0; non-numeric
		// text counts as SERVER_DATA_ERR.
		int result = 1;
		Observer observer = new Observer(listener);
		addSendMessage(key, observer);
		String response = sendSMStoEUCP(key, content);
		try {
			result = Integer.parseInt(response);
		} catch (NumberFormatException e) {
			result = SDKErrCode.SERVER_DATA_ERR;
		}
		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean asynSendMessage(String key, String content) {
		// With a null listener, only the default listener hears the result.
		return asynSendMessage(key, content, null);
	}

	public Map getSyncMsgMap() {
		return syncMsgMap;
	}

	public Map getBalanceCacheMap() {
		return balanceCacheMap;
	}

	/**
	 * 同步发送消息并获取返回
	 * 
	 * @param key
	 * @param content
	 * @return
	 */
	public synchronized String getResponse(String key, String content) {
		// Synchronized on this instance, so only one getResponse waits at a time. The timeout
		// counts loop passes that sleep 1 ms each, while sendSMStoEUCP measures elapsed
		// milliseconds instead.
		String result = null;
		logger.debug(new StringBuffer("SEQID:发送出去的id是").append(key).toString());
		long TimeOut = 0;
		syncSendMessage(key, content);
		while (result == null) {
			result = (String) windowMsgMap.remove(key);
			// A failure code posted in windowMsgMap ends the wait at once.
			if (result != null && sendFailCode.equals(result)) {
				return result;
			} else {
				result = (String) getSyncMsgMap().remove(key);
				TimeOut++;
				if (TimeOut > SDKProperties.WAITRESPONSETIME) {
					// On timeout, requests containing C016, C002 or C003 return GET_MT_TIMEOUT,
					// and all others return "0".
					if (content.indexOf("C016") > -1 || content.indexOf("C002") > -1 || content.indexOf("C003") > -1) {
						return SDKErrCode.GET_MT_TIMEOUT;
					} else {
						return "0";
					}
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
		// Wakes any thread waiting on this instance's monitor before returning the reply.
		notifyAll();
		return result;
	}

	/**
	 * 同步发送到缓冲区
	 * 
	 * @param key
	 * @param message
	 * @return
	 */
	public String sendSMStoEUCP(String key, String message) {
		try {
			// The receive thread clears its own reference when it exits, so a send restarts it
			// after a 2 s pause; one sender at a time checks, so only one starts.
			synchronized (this) {
				if (null == receiveThread) {
					Thread.sleep(2000);
					receiveThread = new ReceiveThread(this);
					receiveThread.start();
				}
			}
		} catch (Exception ex) {
			logger.error(new StringBuffer("收发线程启动错误！！！ ").append(ex.getMessage()).toString());
		}
		// Passes MonitorThread the same minute-to-millisecond period as the constructor on every
		// send.
		MonitorThread.updateRunTimer(asynsocketimpl, SDKProperties.STOPHEARDTIME * 1000 * 60);
		// The result of queuing is not checked here; if nothing was queued, no reply arrives and
		// the loop below ends by timeout.
		saveMessageToBuffer(key, message);
		String result = null;
		long begintime = System.currentTimeMillis();
		long currenttime = 0;
		// Polls without sleeping, first windowMsgMap for a queuing failure and then syncMsgMap for
		// the reply, until WAITRESPONSETIME milliseconds have passed.
		while (result == null) {
			result = (String) windowMsgMap.remove(key);
			if (result != null && sendFailCode.equals(result)) {
				// A C011 request reports both a queuing failure and a timeout as "0".
				if (message.indexOf("C011") > -1) {
					return "0";
				} else {
					return result;
				}
			} else {
				result = (String) getSyncMsgMap().remove(key);
				currenttime = System.currentTimeMillis();
				if ((currenttime - begintime) >= SDKProperties.WAITRESPONSETIME) {
					// On timeout, C016, C002 or C003 give GET_MT_TIMEOUT, C011 gives "0" and
					// anything else gives NETWORK_ERROR.
					if (message.indexOf("C016") > -1 || message.indexOf("C002") > -1 || message.indexOf("C003") > -1) {
						return SDKErrCode.GET_MT_TIMEOUT;
					} else {
						if (message.indexOf("C011") > -1) {
							return "0";
						}
					}
					return SDKErrCode.NETWORK_ERROR;
				}
			}
		}
		return result;
	}

	/**
	 * Reads once, at most 1024 chars, through a stream view of the channel. The InputStreamReader
	 * decodes with the platform default charset, not CHARSETCODE. Returns "" at end of stream, or
	 * null after an I/O error, which also closes the channel.
	 */
	public String readResponse(SocketChannel socketChannel) {
		String data = null;
		try {
			// 设置读取超时，避免一直阻塞
			socketChannel.socket().setSoTimeout(10000);
			// 如果该socket的另一端未关闭且没有数据可读，读取会阻塞直到超时
			InputStream socketIn = socketChannel.socket().getInputStream();
			// 初始化1024字符的空间
			int index = 1024;
			BufferedReader br = new BufferedReader(new InputStreamReader(socketIn), index);
			char[] charArray = new char[index];
			int read_rst = br.read(charArray);
			if (read_rst == -1) {
				// read返回-1，说明流的末尾已到达，对方已关闭
				return "";
			}
			data = new String(charArray, 0, read_rst);
		} catch (SocketException e1) {
			closeSocketChannel();
			logger.error(new StringBuffer("消息接收错误 ").append(e1.getMessage()).toString());
		} catch (IOException e) {
			closeSocketChannel();
			logger.error(new StringBuffer("IOException错误 ").append(e.getMessage()).toString());
		}
		return data;
	}

	/**
	 * 同步消息处理
	 * 
	 * @param receiveData
	 */
	public void processData(String receiveData) {
		// Handles text that is already a whole frame. SYNC@ and ACTI@ results go only to
		// syncMsgMap; any other type also notifies the observer, and unlike chuliReceive that
		// includes AUTOMATON@. Example: "0,x,p-q-r,42,SYNC@" maps key 42 to "0".
		String[] aData = null;
		try {
			// Text without '@' is ignored.
			if (null != receiveData && receiveData.indexOf("@") != -1) {
				aData = receiveData.split(",");
				if (aData.length == 5) {
					if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4])) {
						logger.debug(new StringBuffer("SEQID:接收到异步消息返回id是").append(aData[3]).toString());
						syncMsgMap.put(aData[3], aData[0]);
					} else {
						logger.debug(new StringBuffer("SEQID:接收到异步消息返回id是").append(aData[3]).toString());
						notifyObserver(aData[3], aData[0]);
						syncMsgMap.put(aData[3], aData[0]);
					}
					pushQueue(aData);
				} else {
					// Fields are joined here without separators.
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < aData.length; i++) {
						sb.append(aData[i]);
					}
					logger.info(new StringBuffer("接收的数据不是完整的:").append(sb.toString()).toString());
				}
			}
		} catch (Exception ex) {
			// Errors here, e.g. from pushQueue when the third field has no '-', are only logged
			// after the maps were updated.
			logger.error(new StringBuffer("同步处理消息错误 ").append(ex.getMessage()).toString());
		}
	}

	/**
	 * 接收消息处理
	 * 
	 * @param receiveBuffer
	 */
	synchronized void chuliReceive(ByteBuffer receiveBuffer) {
		// Flip makes the bytes just read available to decode.
		receiveBuffer.flip();
		String receiveData = decode(receiveBuffer);
		// 包不完整则不做处理
		if (receiveData.indexOf("@") == -1) {
			// decode has already consumed every byte, so compact leaves the buffer empty and the
			// text survives only in remainPart.
			receiveBuffer.compact();
			// 本次转换的剩余未转换的字符串, after what earlier reads left
			if (null != receiveData && !receiveData.equals("")) {
				setRemainPart(getRemainPart() + receiveData);
			}
			return;
		}
		String tempStr = getRemainPart();
		// 将上次未处理完的字符串拼接起来
		if (!(null == tempStr || tempStr.equals(""))) {
			receiveData = new StringBuffer(tempStr).append(receiveData).toString();
			setRemainPart("");
		}
		// 处理数据
		while (receiveData.indexOf("@") > -1) {
			int index = receiveData.indexOf("@") + 1;
			String outputData = receiveData.substring(0, index);

			String[] aData = outputData.split(",");
			if (aData.length == 5) {
				// AUTOMATON@ counts as synchronous here.
				if ("SYNC@".equals(aData[4]) || "ACTI@".equals(aData[4]) || "AUTOMATON@".equals(aData[4])) {
					logger.debug(new StringBuffer("SEQID:接收到同步消息返回id是").append(aData[3]).toString());
					syncMsgMap.put(aData[3], aData[0]);
				} else {
					logger.debug(new StringBuffer("SEQID:接收到异步消息返回id是").append(aData[3]).toString());
					notifyObserver(aData[3], aData[0]);
					syncMsgMap.put(aData[3], aData[0]);
				}
				// An exception from pushQueue leaves chuliReceive and reaches the receive thread's
				// catch, which reconnects.
				pushQueue(aData);
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; aData != null && i < aData.length; i++) {
					sb.append(aData[i]).append(",");
				}
				logger.info(new StringBuffer("接收的数据不是完整的:").append(sb.toString()).toString());
			}
			// 将已处理完成的数据先在receiveData中移除
			receiveData = receiveData.substring(index, receiveData.length());
			// The tail is stored only when it has no '@'; if it is empty, remainPart stays "" as
			// cleared above.
			if (receiveData.indexOf("@") == -1 && receiveData.length() > 0) {
				// 本次转换的剩余未转换的字符串
				setRemainPart(receiveData);
			}
		}
		// All that was decoded is used: the frames are handled and a partial one after them is kept
		// in remainPart alone, so the buffer is emptied for the next read.
		receiveBuffer.clear();
	}

	/**
	 * 推送消息的处理结果到用户处(余额信息)
	 * 
	 * @param aData
	 */
	private void pushQueue(String[] aData) {
		// The third field is split on '-', giving a request code in part 1 and Base64 text in part
		// 2. Fewer than two parts throws ArrayIndexOutOfBoundsException to the caller.
		String[] content = (aData[2]).split("-");
		if (content[1].equals("C002") || content[1].equals("C003")) {
			String[] data = Base64.base64ToStr(content[2]).split(",");
			if (data.length == 2) {
				// The first amount seen for a key is stored as is.
				if (null == balanceCacheMap.get(data[0])) {
					balanceCacheMap.put(data[0], data[1]);
				} else {
					String balance = (String) balanceCacheMap.get(data[0]);
					// Non-numeric amounts throw NumberFormatException to the caller.
					double serverbalance = Double.parseDouble(data[1]);
					double clientbalance = Double.parseDouble(balance);
					// 更新余额，以保留小的余额为主
					if (serverbalance < clientbalance) {
						balanceCacheMap.put(data[0], data[1]);
					} else {
						// 以本地余额为参考，误差范围5
						if ((serverbalance - clientbalance) > 5) {
							balanceCacheMap.put(data[0], data[1]);
						}
					}
				}
			} else {
				logger.info(new StringBuffer("Base64加密后的内容不完整:").append(content[2]).toString());
			}
		}
		// C011 消息的处理
		if (content[1].equals("C011")) {
			String[] data = Base64.base64ToStr(content[2]).split(",");
			// For C011 the key maps to the frame's result field, not to a decoded value.
			if (data.length == 3) {
				balanceCacheMap.put(data[0], aData[0]);
			} else {
				logger.info(new StringBuffer("C011Base64加密后的内容不完整:").append(content[2]).toString());
			}
		}
	}

	/**
	 * 通知对应的监听者并唤醒在observerMap上等待的线程
	 * 
	 * @param key
	 * @param result
	 */
	private void notifyObserver(String key, String result) {
		// The observer is removed before its listeners run, so a key is reported once through
		// here. The listeners run while observerMap is locked, and a key with no observer only
		// wakes waiters.
		synchronized (observerMap) {
			Observer observer = (Observer) observerMap.get(key);
			if (null != observer) {
				delSendMessage(key);
				ResponseMsg rm = new ResponseMsg();
				rm.setResult(result);
				rm.setSmsId(key);
				sendListener(observer, rm);
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * 检查回执报告是否符合要求
	 * 
	 * @param express
	 * @param rptCode
	 * @return
	 */
	public boolean isSuccCheckData(String express, String rptCode) {
		// Compiles the pattern on every call, and matches() requires the whole of rptCode to
		// match.
		Pattern p1 = Pattern.compile(express);
		Matcher m1 = p1.matcher(rptCode);
		boolean rs1 = m1.matches();
		return rs1;
	}

	/**
	 * 添加要发送的消息到超时检视用的Map中
	 * 
	 * @param key
	 * @param observer
	 */
	private void addSendMessage(String key, Observer observer) {
		// A duplicate key replaces the earlier observer but keeps the key's original LinkedHashMap
		// order.
		synchronized (observerMap) {
			observerMap.put(key, observer);
			observerMap.notifyAll();
		}
	}

	/**
	 * 移除已发送的消息
	 * 
	 * @param key
	 */
	private Observer delSendMessage(String key) {
		// Returns the removed observer, or null when the key is absent.
		Observer o = null;
		synchronized (observerMap) {
			o = (Observer) observerMap.remove(key);
			observerMap.notifyAll();
		}
		return o;
	}

	/**
	 * 通知监听者消息的处理结果
	 * 
	 * @param observer
	 * @param rm
	 */
	private void sendListener(Observer observer, ResponseMsg rm) {
		// Both the request's own listener and the default one are told, so one object in both
		// roles hears each result twice.
		if (null != observer.getReceivemessagelistener()) {
			observer.getReceivemessagelistener().onReceive(rm);
		}
		if (null != receivemessagelistener) {
			receivemessagelistener.onReceive(rm);
		}
	}

	/**
	 * 按指定编码转换为字节
	 * 
	 * @param string
	 * @param coding
	 * @return
	 */
	private byte[] encode(String string, String coding) {
		// Returns null when the encoding name is unsupported, after printing the stack trace.
		byte[] b = null;
		try {
			b = string.getBytes(coding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}

	/**
	 * 本地解码
	 * 
	 * @param buffer
	 * @return
	 */
	private String decode(ByteBuffer buffer) {
		// Consumes all remaining bytes, replacing malformed input, and leaves the position at the
		// limit.
		CharBuffer charBuffer = charset.decode(buffer);
		return charBuffer.toString();
	}

	/**
	 * 检查超时
	 */
	public boolean hasTimeOutData() {
		// Returns true whenever any observer is pending, whether or not one expired. Keys are
		// collected first and removed afterwards, because removing while iterating the key set
		// would throw ConcurrentModificationException. Example: with ClearTimeoutDateTime 60000, a
		// getSendTime 61000 ms before now is reported as SEND_TIME_OUT.
		synchronized (observerMap) {
			if (observerMap.size() > 0) {
				Set keySet = observerMap.keySet();
				Iterator it = keySet.iterator();
				List timeOutKeys = new ArrayList();
				while (it.hasNext()) {
					String key = (String) it.next();
					Observer o = (Observer) observerMap.get(key);
					// 通信超时时间
					if (System.currentTimeMillis() - o.getSendTime() > SDKProperties.ClearTimeoutDateTime) {
						timeOutKeys.add(key);
					}
				}
				getCommunicationFailData(timeOutKeys);
				observerMap.notifyAll();
				return true;
			}
			observerMap.notifyAll();
			return false;
		}
	}

	/**
	 * 通知所有等待中的异步消息通信失败并清空
	 */
	public void getCommunicationFailData() {
		// Every pending key gets SEND_TIME_OUT, and the map is cleared in one step after the
		// iteration ends.
		synchronized (observerMap) {
			if (observerMap.size() > 0) {
				Set keySet = observerMap.keySet();
				Iterator it = keySet.iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					ResponseMsg rm = new ResponseMsg();
					rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
					rm.setSmsId(key);
					Observer observer = (Observer) observerMap.get(key);
					sendListener(observer, rm);
				}
				observerMap.clear();
			}
			observerMap.notifyAll();
		}
	}

	/**
	 * 超时发送的处理
	 * 
	 * @param list
	 */
	private void getCommunicationFailData(List list) {
		// Each key is removed before its listeners are called.
		Iterator it = list.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			ResponseMsg rm = new ResponseMsg();
			rm.setResult(String.valueOf(SDKErrCode.SEND_TIME_OUT));
			rm.setSmsId(key);
			Observer observer = delSendMessage(key);
			sendListener(observer, rm);
		}
	}

	public ReceiveThread getReceiveThread() {
		return receiveThread;
	}

	public void setReceiveThread(ReceiveThread receiveThread) {
		// ReceiveThread sets this to null when it stops, which makes the next sendSMStoEUCP start
		// a new thread.
		this.receiveThread = receiveThread;
	}

	public void clearAllLinkedHashMap() {
		// Drops pending observers without calling their listeners, unlike
		// getCommunicationFailData; balanceCacheMap and remainPart are kept.
		if (observerMap.size() != 0) {
			observerMap.clear();
			logger.info("异步回调对象缓存清理完毕！！！");
		}
		if (windowMsgMap.size() != 0) {
			windowMsgMap.clear();
			logger.info("滑动窗口缓存清理完毕！！！");
		}
		if (syncMsgMap.size() != 0) {
			syncMsgMap.clear();
			logger.info("同步消息对象缓存清理完毕！！！");
		}
	}

	/**
	 * 启动业务线程
	 */
	public void startServiceThread() {
		serviceGroup.startServiceThread();
	}

	/**
	 * 停止业务线程
	 */
	public void stopServiceThread() {
		serviceGroup.stopServiceThread();
	}
}
