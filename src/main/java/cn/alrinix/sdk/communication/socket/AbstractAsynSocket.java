/*
 * Runs the polling loop that moves bytes between this object's buffers and the connected channel,
 * and hands received data to a subclass through chuliReceive. startService blocks its calling
 * thread. Each pass sleeps, selects, reads into the receive buffer and flushes the send buffer
 * through AsynSocket's receive and send. It reconnects after select or I/O failures. stopService,
 * called from another thread, ends the loop, and so does an interrupt. resizeBuffer waits, for a
 * bounded number of seconds, until a buffer has room for a given number of bytes.
 */
package cn.alrinix.sdk.communication.socket;

import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.exceptions.FullSendBufferException;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.Set;

abstract class AbstractAsynSocket extends AsynSocket {
	//发送ByteBuffer
	private ByteBuffer sendBuffer = ByteBuffer.allocate(SDKProperties.SENDBUFFER);
	//接受ByteBuffer
	private  ByteBuffer receiveBuffer = ByteBuffer.allocate(SDKProperties.RECEIVEBUFFER);
	//是否停止服务 (set by another thread, so every read must see it)
	private volatile boolean stopService = false;

	public AbstractAsynSocket(InetAddress inetaddress, int port) {
		super(inetaddress, port);
	}
	
	/**
	 * 发送、接收消息服务
	 */
	public void startService() {
		
		if(logger.isDebugEnabled()) logger.debug("SERVICE: message send/receive service started");

		// Reset so that a service stopped earlier can run again on the same object.
		stopService = false;
		
		//如果连接没有建，则建立连接
		if(!super.isConnection()) {
			super.reconnectServer();
		}
		
		while( !stopService ) {
			// Stays 0 when select fails, so that pass only reconnects and skips the key handling.
			int readyCount = 0;
			try {
				// The sleep paces each pass. The channel is registered for OP_WRITE, so select()
				// returns almost at once while connected. An interrupt stops the service.
				Thread.sleep(SDKProperties.SENDRECEIVESPEED);
				readyCount = getSelector().select();
			} catch (InterruptedException e) {
				// Ends startService. Catching the exception clears the thread's interrupt flag.
				break;
			} catch (IOException e) {
				//如果网络断掉后，重新连接
				if(logger.isErrorEnabled()) logger.error("SERVICE: can not connect server ! begin reconnect...");
				super.reconnectServer();
			} catch (ClosedSelectorException e) {
				if(logger.isDebugEnabled()) logger.debug("selector has closed service will reconnect...");
				// A closed selector cannot be reused; reconnectServer opens a new channel and
				// selector.
				super.reconnectServer();
			}
			
			if(readyCount>0) {
				Set<SelectionKey> readyKeys = getSelector().selectedKeys();
				Iterator<SelectionKey> it = readyKeys.iterator();
				while(it.hasNext()) {
					// Checked per key so that a stop request skips the rest of the keys. Keys not
					// yet removed stay in the selected set.
					if(stopService) {
						if(logger.isDebugEnabled()) logger.debug("SERVICE: stop receive !");
						break;
					}
					SelectionKey key = it.next();
					// Removing the key keeps the selected set from reporting it again after the
					// next select.
					it.remove();
					try {
						if(key.isReadable()) {  
							// Waits until at least 2000 bytes are free. After WAITBUFFERTIME
							// failed one-second waits it throws FullSendBufferException, which the
							// generic catch below only logs.
							resizeBuffer(receiveBuffer,2000);					
							ByteBuffer receivebuffer = receive(key,receiveBuffer);  //接受消息 
							// Also true while earlier bytes that were not consumed remain in the
							// buffer, even if this read added none.
							if (receivebuffer.position() >0 ) {
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收capacity容量:").append(receiveBuffer.capacity()).toString());
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收limit限制:").append(receiveBuffer.limit()).toString());
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收position位置:").append(receiveBuffer.position()).toString());
								chuliReceive(receivebuffer);  //处理接收的消息
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收后capacity容量:").append(receiveBuffer.capacity()).toString());
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收后limit限制:").append(receiveBuffer.limit()).toString());
								logger.debug(new StringBuffer("SOCKETRECEIVE:接收后position位置:").append(receiveBuffer.position()).toString());
							}
						}
						
						// With OP_WRITE registered, this is true on nearly every pass while
						// connected, so queued bytes go out promptly.
						if( key.isWritable()) {
							send(key,sendBuffer); //发送消息
						}
					} catch(IOException e) {
						// Also reached when receive finds end of stream.
						logger.error(new StringBuffer("SERVICE: net connect error ! begin reconnect...\r\nThe Exception is :").append(e.getMessage()).toString());
						e.printStackTrace();
						//如果发生Socket异常，则重连
						super.reconnectServer();
					}
					catch (Exception e) {
						// Any other failure, including a full buffer, is logged, and the loop
						// moves on to the next key.
						logger.error(e);
					}
				}
			}
		}//while
		if(logger.isDebugEnabled()) logger.debug("SERVICE: stop receive (跳出循环体)!");
	}
	
	/**
	 * Subclass hook for received bytes. It runs on the service thread.
	 */
	abstract void chuliReceive(ByteBuffer byteBuffer);
	
	public ByteBuffer getSendBuffer() {
		return sendBuffer;
	}

	public void setSendBuffer(ByteBuffer sendBuffer) {
		this.sendBuffer = sendBuffer;
	}
	
	public ByteBuffer getReceiveBuffer() {
		return receiveBuffer;
	}

	/**
	 * 停止发送、接受数据
	 */
	public void stopService() {
		// The loop sees the flag before the next key or the next pass, so stopping waits at most
		// for the current sleep and select.
		stopService = true;
	}
	
	/**
	 * 等待缓存剩余空间足够容纳msgleng字节，超过等待次数则抛出异常
	 * @param buffer
	 * @param msgleng
	 * @throws Exception
	 */
	boolean resizeBuffer( ByteBuffer buffer,int msgleng) throws Exception {
		logger.debug(new StringBuffer("RESIZEBUFFER:缓存剩余空间是:").append(buffer.remaining()).append("\t待进入缓存数据大小是:").append(msgleng).toString());
		logger.debug(new StringBuffer("RESIZEBUFFER:capacity容量:").append(buffer.capacity()).toString());
		logger.debug(new StringBuffer("RESIZEBUFFER:limit限制:").append(buffer.limit()).toString());
		logger.debug(new StringBuffer("RESIZEBUFFER:position位置:").append(buffer.position()).toString());
		
		int time = SDKProperties.WAITBUFFERTIME;
		boolean goon=true; 
		while(goon) {
			//缓存已满或limit小于容量时，将limit恢复到容量
			if(buffer.remaining() == 0 || buffer.limit()<buffer.capacity()) {
				logger.info("RESIZEBUFFER!");
				buffer.limit(buffer.capacity());
			}
			
			//入缓存剩余长度小于入缓存数据长度
			if( buffer.remaining() < msgleng)  {
				logger.info(new StringBuffer("RESIZEBUFFER:缓存空间已达到最大值:").append(buffer.capacity()).append(",缓存剩余空间:").append(buffer.remaining()).append(",延时1秒").toString());
				Thread.sleep(1000L); 
				goon=true;
				// With WAITBUFFERTIME 3, time goes 2, 1, 0, so the third failed check throws after
				// about three seconds of sleeping.
				if (--time <= 0) {
					throw new FullSendBufferException("发送队列满,不允许再次发送,请检查网络质量!此次发送将返回错误码306");
				}
			} else {
				goon=false;
			}
		}
		return !goon;
	}
}
