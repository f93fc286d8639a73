/*
 * Runs the shipped example programs against the test gateway and checks what they log or print.
 * Output is captured by swapping System.out for the length of one run. The menu's logger gets an
 * extra handler that records each message in order.
 */
package cn.alrinix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alrinix.Gateway;
import cn.alrinix.sdk.client.api.Client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example programs, with the accounts the README starts the stand-in with.
 */
public class ExampleProgramsTest {

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
	}

	/** Runs a program's main and gives back what it printed. */
	private static String printed(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			// Restoring System.out in finally stops a failing program from leaving later tests
			// writing into the buffer.
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void menuCommandsAnswerFromGateway() {
		EmaySDKClientTest menu = new EmaySDKClientTest();
		final List<String> log = new ArrayList<String>();
		// Only the message text is kept, so the assertions below compare plain strings without log
		// formatting.
		menu.logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		menu.testRegistEx();
		menu.testGetBalance();
		menu.testChargeUp();
		menu.testGetBalance();
		menu.testGetEachFee();
		menu.testSerialPwdUpd();
		menu.testGetMO();
		menu.testLogout();
		menu.testCancelMOForward();
		// Worked indices: removing entry 1 drops the first balance and shifts the second balance
		// from 3 to 2, so remove(2) takes it. The charge in between must have added 50.
		double before = Double.parseDouble(log.remove(1).substring("testGetBalance:".length()));
		double after = Double.parseDouble(log.remove(2).substring("testGetBalance:".length()));
		assertEquals(before + 50, after, 0.001);
		assertEquals("[testTegistEx:0, testChargeUp:0, testGetEachFee:0.1, testSerialPwdUpd:0, 短信内容:hello, 通道号:1069, "
				+ "手机号:13900000000, 附加码:, 附加码:, testLogout:0, testCancelMOForward:-4]", log.toString());
	}

	@Test(timeout = 30000)
	public void menuRunsWithoutArgumentsUntilInputEnds() {
		InputStream in = System.in;
		// Empty input ends the menu's read loop; the timeout fails the test if the program keeps
		// waiting.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			String out = printed(new Runnable() {
				public void run() {
					EmaySDKClientTest.main(new String[0]);
				}
			});
			assertTrue(out, out.contains("请输入序号进行操作"));
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void testMOReportPrintsReports() throws Exception {
		Client client = new Client("YOUR-SDK-SERIAL", "YOUR_PASSWORD");
		// The send with id 87654321 gives Test_MO_Report a report to print.
		assertEquals(0, client.sendSMSEx(new String[] { "13800000005" }, "报告", "", "GBK", 5, 87654321L));
		String out = printed(new Runnable() {
			public void run() {
				Test_MO_Report.main(new String[0]);
			}
		});
		assertTrue(out, out.contains("seqID=87654321, mobile=13800000005"));
	}

	@Test
	public void testPrintsBalance() {
		String out = printed(new Runnable() {
			public void run() {
				try {
					cn.alrinix.test.test.main(new String[0]);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// The program prints only the balance, which must equal the gateway's starting amount for
		// its account.
		assertEquals("100.0", out.trim());
	}
}
