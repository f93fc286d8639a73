package cn.alrinix.sdk.communication.socket;

import static org.junit.Assert.assertEquals;

import cn.alrinix.Gateway;
import cn.alrinix.sdk.client.HandlerFactory;
import cn.alrinix.sdk.client.api.Client;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The socket layer under the library's calls: replies that come in pieces, late or not at all.
 */
public class AsynSocketImplTest {

	private static AsynSocketImpl socket;

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		socket = (AsynSocketImpl) HandlerFactory.getMessageHandler(null, null);
	}

	@Test
	public void replySplitAcrossReadsIsJoined() {
		ByteBuffer received = ByteBuffer.allocate(1024);
		received.put("0,C012,SYNC-C012-U0RLLTE=,spl".getBytes());
		socket.chuliReceive(received);
		// The first piece has no closing '@', and "spl" and "it1" must be joined into the id
		// "split1".
		received.put("it1,SYNC@".getBytes());
		socket.chuliReceive(received);
		assertEquals("0", socket.getSyncMsgMap().remove("split1"));
	}

	/**
	 * The timeout fails the test if the wait never ends by itself; "101" is what comes back when
	 * it gives up.
	 */
	@Test(timeout = 30000)
	public void replyThatNeverComesEndsTheWait() {
		// the gateway answers this frame under another id, so no reply comes for "lost"
		assertEquals("101", socket.sendSMStoEUCP("lost", "x,SYNC-C012-U0RLLTE=,other,SYNC@"));
	}

	@Test(timeout = 30000)
	public void gatewayRestartIsNoticedBeforeTheNextSend() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.sendSMS(new String[] { "13800000001" }, "重启前", 5));
		Gateway.restart();
		Thread.sleep(500);
		assertEquals(0, client.sendSMS(new String[] { "13800000001" }, "重启后", 5));
	}
}
