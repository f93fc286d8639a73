/*
 * Checks the answers Client gives from its own validation, using account SDK-1 on the test
 * gateway: refused mobiles, content length, new-password form, missing enterprise fields, caller
 * id length and repeated commands.
 */
package cn.alrinix.sdk.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.alrinix.Gateway;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's own checks, which answer before or instead of the gateway.
 */
public class ClientRulesTest {

	private static Client client;

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		client = new Client("SDK-1", "KEY-1");
	}

	private static String repeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	@Test
	public void mobilesVerifiedBeforeSending() {
		// 1... is eleven digits, 01... too, 02... to 09... ten to twelve
		assertEquals(0, client.sendSMS(new String[] { "13800000001", "01012345678", "0212345678", "021234567890" }, "号码", 5));
		// Each bad case breaks one of those rules: one digit short or long, a 01 number too short,
		// a 02 number too long, a 00 prefix, empty or null; each must give 307.
		for (String bad : new String[] { "1380000000", "138000000011", "0101234567", "02123456789012", "0012345678", "", null }) {
			assertEquals(bad, 307, client.sendSMS(new String[] { bad }, "号码", 5));
		}
		// 1001 valid numbers in one send are also refused with 307.
		String[] many = new String[1001];
		Arrays.fill(many, "13800000001");
		assertEquals(307, client.sendSMS(many, "号码", 5));
	}

	@Test
	public void contentLimitIs1000SingleByteOr500Chinese() {
		String[] mobile = { "13800000001" };
		assertEquals(0, client.sendSMS(mobile, repeat("a", 1000), 5));
		assertEquals(-1, client.sendSMS(mobile, repeat("a", 1001), 5));
		// A Chinese character counts twice, so 500 of them fit, but one more letter fails just as
		// 1001 letters do.
		assertEquals(0, client.sendSMS(mobile, repeat("短", 500), 5));
		assertEquals(-1, client.sendSMS(mobile, repeat("短", 500) + "a", 5));
	}

	@Test
	public void newPasswordMustBeNumericAndAtMostSix() throws Exception {
		// A non-numeric new password gives 308, and one of seven digits gives -1.
		assertEquals(308, new Client("SDK-1", "KEY-1").serialPwdUpd("111111", "12ab"));
		assertEquals(-1, new Client("SDK-1", "KEY-1").serialPwdUpd("111111", "1234567"));
	}

	@Test
	public void enterpriseDetailsNeedEveryField() throws Exception {
		// Only the email is empty, and that alone gives -1.
		assertEquals(-1, new Client("SDK-1", "KEY-1").registDetailInfo("企业", "张三", "01000000000", "13800000000",
				"", "01000000001", "地址", "100010"));
	}

	@Test
	public void callersIdMustHaveEightDigits() {
		assertEquals(996, client.sendSMSEx(new String[] { "13800000001" }, "标识", "", "GBK", 5, 1234567L));
		assertEquals(996, client.sendSMSEx(new String[] { "13800000001" }, "标识", "", "GBK", 5, 123456789L));
	}

	@Test
	public void repeatedCommandsAreRefused() throws Exception {
		// A fresh Client keeps the shared client's repeat state out of this test: the second
		// registEx gives 999 and the second getMO gives null.
		Client guarded = new Client("SDK-1", "KEY-1");
		assertEquals(0, guarded.registEx("111111"));
		assertEquals(999, guarded.registEx("111111"));
		assertNotNull(guarded.getMO());
		assertNull(guarded.getMO());
	}
}
