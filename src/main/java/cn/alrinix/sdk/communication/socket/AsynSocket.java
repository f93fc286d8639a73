/*
 * Owns one socket channel to a fixed server address and the selector it is registered on for read
 * and write events. It supplies the receive and send steps used by the subclass's polling loop.
 * The constructor connects at once through connectEUCP with a 60-second timeout; on failure,
 * connectEUCP leaves both fields null. reconnectServer closes the current pair and calls
 * connectServer every 500 ms until one attempt succeeds. The connect methods and reconnectServer
 * synchronize on this object and notify its waiters. send flushes a buffer while holding that
 * buffer's own lock.
 */
package cn.alrinix.sdk.communication.socket;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AsynSocket  {
	  /**
	   * Package-visible, so subclasses log through the same instance. It is named after
	   * AsynSocket, not the subclass.
	   */
	  Log logger;
	  private  SocketChannel socketChannel = null;  //套接字通道
	  private  Selector selector = null; //事件选择器
	  private  InetAddress inetaddress = null ;//SDKServer地址
	  private  int port ;//SDKServer端口
	  public AsynSocket(InetAddress inetaddress, int port) {
			logger = LogFactory.getLog(AsynSocket.class);
			this.inetaddress = inetaddress;
			this.port = port;
			// Failures here are only logged, so a newly built object may be unconnected;
			// startService checks isConnection.
			connectEUCP();		
	  }

	  
	  /**
	   * 连接到服务器 
	   * @return
	   */
	  private synchronized boolean connectServer() { 
		  // Connects with no timeout. On IOException it closes what it opened and returns false;
		  // reconnectServer then waits 500 ms and calls this again, until a connect succeeds.
		  try {
			  socketChannel = SocketChannel.open();
			  InetSocketAddress isa = new InetSocketAddress(inetaddress,port);
			  // The channel is still blocking here, so connect waits for the handshake and returns
			  // true once connected. It is switched to non-blocking afterwards because register
			  // needs that mode.
			  boolean connected = socketChannel.connect(isa);
			  socketChannel.configureBlocking(false);
			  selector = Selector.open();
			  socketChannel.register(selector, SelectionKey.OP_WRITE
						| SelectionKey.OP_READ);
			  logger.info(new StringBuffer("SDKServer:").append(this.inetaddress).append(" connected !").toString());				  
			  // Wakes every thread waiting on this object's monitor, on failure as well as
			  // success.
			  notifyAll();
			  return connected;
		  } catch(IOException e) {
			  e.printStackTrace();
			  logger.error(new StringBuffer("fail connect SDKServer:").append(this.inetaddress).append("！reconnecting ...").toString());
			  // closeSocketConnect keeps the closed references, so the next attempt overwrites
			  // them.
			  closeSocketConnect();
			  notifyAll();
		  }
		  return false;
	  }
	  
	  
	  /**
	   * 创建连接
	   * @return
	   */
	  public synchronized SocketChannel connectEUCP(){
		    try {
		    	// An already connected channel is returned as it is, without reconnecting.
		    	if(socketChannel != null && socketChannel.isConnected()){
					return socketChannel;
				}
		    	socketChannel = SocketChannel.open();
				
				InetSocketAddress isa = new InetSocketAddress(inetaddress,port);
				//设置连接超时时间，连接时间60秒  isa:SDKServer地址和端口
				socketChannel.socket().connect(isa, 60000);
				socketChannel.configureBlocking(false);
				selector = Selector.open(); 
			    //注册感兴趣的事件   
				socketChannel.register(selector, SelectionKey.OP_WRITE 
							| SelectionKey.OP_READ);
				logger.info(new StringBuffer("SDKServer:").append(this.inetaddress).append(" connected !").toString());			
				// notify wakes only one waiter, unlike the notifyAll in connectServer.
				notify(); 
			}catch(UnknownHostException e1){
				// Each failure closes the channel and nulls both fields, so the method returns
				// null and isConnection reports false.
				closeSocketChannel();
				logger.error(new StringBuffer("Unknown Host ！！！！").append(e1.getMessage()).toString());
			} catch(ConnectException e2){
				closeSocketChannel();
				logger.error(new StringBuffer("Connection Refused ！！！").append(e2.getMessage()).toString());
			} catch(SocketTimeoutException e3){
				closeSocketChannel();
				logger.error(new StringBuffer("Connection TimeOut ！！！").append(e3.getMessage()).toString());
			} catch (IOException e4) {
				closeSocketChannel();
				logger.error(new StringBuffer("Connection Failure ！！！！").append(e4.getMessage()).toString());
			}
		return socketChannel;
		  
	  }
	  
	  /**
	   * 关闭通道
	   */
	  public void closeSocketChannel(){
		try {
			if (socketChannel != null) {
				socketChannel.close();
				socketChannel=null;
			}
			if (selector != null) {
				selector.close();
				selector=null;
			}
		} catch (IOException ex) {
			logger.error(new StringBuffer("关闭SocketChannel连接错误").append(ex.getMessage()).toString());
		}
		catch(Exception e){
		}
	  }
      
	  /**
	   * 断开重连
	   */
	  public void reconnect(){
		   // Unlike reconnectServer, this makes a single attempt, with the 60-second timeout.
		   closeSocketChannel(); 
	       connectEUCP();
	  }
	  
	  
	  /**
	   * 从新连接服务器
	   * @return
	   */
	  public synchronized boolean reconnectServer() {
		  // Closes without clearing the references, so they are nulled just below.
		  closeSocketConnect();    
		  socketChannel = null;
	      selector = null;
	      // No retry limit: this blocks the caller and holds this object's lock until the server
	      // accepts a connection.
	      do {
	      try{
	    	  // Waits before each connect attempt. An interrupt only shortens the wait.
	    	  Thread.sleep(500);
	      } catch(InterruptedException e) { }
	      } while (!connectServer());
	      // Always true, since the loop exits only after connectServer succeeds.
	      return true;
	  }
	  
	  /**
	   * 断开连接
	   */
	  public void closeSocketConnect() {
	      try {
	    	  // The references are kept. A closed channel is no longer connected, so isConnection
	    	  // then reports false.
	    	  if(socketChannel!=null) {
	    		  socketChannel.close();
	    	  }
	    	  if(selector!=null) {
	    		  selector.close();
	    	  }
	      } catch(IOException e1) {
	    	  e1.printStackTrace();
	      }
	  } 
	
	  public ByteBuffer receive(SelectionKey key,ByteBuffer receiveBuffer) throws IOException {
		  SocketChannel socketChannel = (SocketChannel) key.channel();
		  // A non-blocking read takes only what is available, possibly nothing. At end of stream
		  // (the server closed the connection) it throws, so the caller reconnects.
		  if (socketChannel.read(receiveBuffer) == -1) {
			  throw new IOException("SDKServer closed the connection");
		  }
		  // ByteBuffer.allocate gives a buffer with an array, so the same buffer normally comes
		  // back with position moved past the new bytes.
		  return receiveBuffer.hasArray() ? receiveBuffer : null;  
	  } 

	  /**
	   * 发送消息
	   * @param key
	   * @param sendBuffer
	   * @throws IOException
	   */
	  public void send(SelectionKey key,ByteBuffer sendBuffer) throws IOException {
		  SocketChannel socketChannel = (SocketChannel) key.channel();
		  //线程锁定
		  synchronized( sendBuffer ) {
			  // position greater than 0 means bytes are queued. flip exposes them, write sends as
			  // many as the socket accepts, and compact moves the unsent rest to the front in
			  // write mode. Example: 300 bytes queued and 200 written leaves position at 100.
			  if(sendBuffer.position()>0) {
				  logger.debug("SOCKETSEND:准备发送的缓存信息是:");
				  logger.debug(new StringBuffer("SOCKETSEND:flip1:capacity容量:").append(sendBuffer.capacity()).toString());
				  logger.debug(new StringBuffer("SOCKETSEND:flip1:limit限制:").append(sendBuffer.limit()).toString());
				  logger.debug(new StringBuffer("SOCKETSEND:flip1:position位置:").append(sendBuffer.position()).toString());

				  sendBuffer.flip();
				  socketChannel.write(sendBuffer);
				  sendBuffer.compact();
				  
				  logger.debug("SOCKETSEND:发送完毕的缓存信息是:");
				  logger.debug(new StringBuffer("SOCKETSEND:flip2:capacity容量:").append(sendBuffer.capacity()).toString());
				  logger.debug(new StringBuffer("SOCKETSEND:flip2:limit限制:").append(sendBuffer.limit()).toString());
				  logger.debug(new StringBuffer("SOCKETSEND:flip2:position位置:").append(sendBuffer.position()).toString());
			  }
			  // Runs on every call, even with nothing to send, so any thread waiting on the buffer
			  // gets to recheck it.
			  sendBuffer.notifyAll();
		  }
	  }

	  /**
	   * 得到时事件选择器
	   * @return
	   */
	  public Selector getSelector() {
		// Null after connectEUCP fails. After a reconnect, a reference fetched earlier points to a
		// closed selector.
		return selector;
	  }
	  
	 /**
	   * 是否连接到服务器
	   * @return
	   */
	  public boolean isConnection(){
		  boolean connected = false;
		  if(socketChannel != null && socketChannel.isConnected()) {
			  connected = true;
		  }
		  return connected;
	  }
}
