/*
 * Runs each Client operation against the shared test gateway, and every test builds its own
 * Client. SDK-3, SDK-4 and SDK-2 are each used by one test only, so their registration, charging
 * and balance checks see the gateway's starting data. The remaining tests share SDK-1.
 */
package cn.alrinix.sdk.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.alrinix.Gateway;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.communication.socket.ResponseMsg;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library's operations through Client, against the gateway stand-in.
 */
public class ClientTest {

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
	}

	@Test
	public void registerThenLogoutRefusesCommands() throws Exception {
		// SDK-3 is registered here first and then logged out, so the final call shows that the
		// logout took effect.
		Client client = new Client("SDK-3", "KEY-3");
		assertEquals(0, client.registEx("333333"));
		assertEquals(0, client.cancelMOForward());
		assertEquals(0, client.logout());
		// After logout the account refuses commands, here with -4.
		assertEquals(-4, client.setMOForward("13800000000"));
	}

	@Test
	public void enterpriseDetails() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.registDetailInfo("企业", "张三", "01000000000", "13800000000", "a@mail.example", "01000000001",
				"地址", "100010"));
	}

	@Test
	public void chargeUpRaisesBalance() throws Exception {
		Client client = new Client("SDK-4", "KEY-4");
		assertEquals(0, client.chargeUp("900001", "654321"));
		assertEquals(15.0, client.getBalance(), 0.001);
	}

	@Test
	public void balanceFromServerThenFromSendReplyCache() throws Exception {
		Client client = new Client("SDK-2", "KEY-2");
		assertEquals(10.0, client.getBalance(), 0.001);
		// One send lowers the cached balance from 10.0 to 9.9.
		assertEquals(0, client.sendSMS(new String[] { "13800000001" }, "余额", 5));
		// the stand-in refuses this key, so 9.9 can only come from the send reply's cache
		assertEquals(9.9, new Client("SDK-2", "NOT-REGISTERED").getBalance(), 0.001);
	}

	@Test
	public void synchronousSend() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.sendSMS(new String[] { "13800000001", "13800000002" }, "同步发送", "01", 5));
	}

	@Test
	public void scheduledSend() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.sendScheduledSMS(new String[] { "13800000001" }, "定时发送", "20271212120000"));
	}

	@Test
	public void asynchronousSendReachesListener() throws Exception {
		// A one-element array lets the anonymous listener hand its message back to the test
		// method.
		final ResponseMsg[] heard = new ResponseMsg[1];
		ReceiveMessageListener listener = new ReceiveMessageListener() {
			public void onReceive(ResponseMsg responseMsg) {
				heard[0] = responseMsg;
			}
		};
		Client client = new Client("SDK-1", "KEY-1");
		assertTrue(client.asynSendSMS("13800000001,13800000002", "异步发送", "", "GBK", 5, "4321", listener));
		// This is checked straight after the call with no waiting, so the listener must already
		// have run when asynSendSMS returns.
		assertNotNull(heard[0]);
		assertEquals("4321", heard[0].getSmsId());
		assertEquals("0", heard[0].getResult());
	}

	@Test
	public void moGivenToGatewayIsFetched() throws Exception {
		List<MO> mos = new Client("SDK-1", "KEY-1").getMO();
		// The gateway starts SDK-1 with one uplink message, from 13900000001 and reading "mo
		// text".
		assertEquals(1, mos.size());
		assertEquals("mo text", mos.get(0).getSmsContent());
		assertEquals("13900000001", mos.get(0).getMobileNumber());
	}

	@Test
	public void statusReportCarriesCallersId() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.sendSMSEx(new String[] { "13800000009" }, "报告", "", "GBK", 5, 12345678L));
		boolean found = false;
		for (StatusReport report : client.getReport()) {
			// Reports from every send on SDK-1 come back, so the loop searches for the one with
			// this id and number.
			found |= report.getSeqID() == 12345678L && report.getMobile().equals("13800000009");
		}
		assertTrue(found);
	}

	@Test
	public void forwardSetAndCancelled() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		assertEquals(0, client.setMOForward("13800000001"));
		// setMOForwardEx takes several numbers at once, here one mobile and one 02 number.
		assertEquals(0, client.setMOForwardEx(new String[] { "13800000001", "02112345678" }));
		assertEquals(0, client.cancelMOForward());
	}

	@Test
	public void passwordChangeRefusesOldPassword() throws Exception {
		assertEquals(0, new Client("SDK-1", "KEY-1").serialPwdUpd("111111", "654321"));
		// After the first change the current password is 654321, so giving 111111 again fails with
		// -3.
		assertEquals(-3, new Client("SDK-1", "KEY-1").serialPwdUpd("111111", "123123"));
	}

	@Test
	public void version() throws Exception {
		assertEquals("4.0.4_JAVA", new Client("SDK-1", "KEY-1").getVersion());
	}

	@Test
	public void closedChannelIsReopenedByTheNextCall() throws Exception {
		Client client = new Client("SDK-1", "KEY-1");
		// The next send must reopen the channel by itself; no reconnect call is made.
		client.closeChannel();
		assertEquals(0, client.sendSMS(new String[] { "13800000001" }, "重新连接", 5));
	}
}
