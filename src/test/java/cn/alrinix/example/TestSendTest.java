/*
 * Runs TestSend with System.out captured and checks its first two result lines.
 */
package cn.alrinix.example;

import static org.junit.Assert.assertTrue;

import cn.alrinix.Gateway;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * TestSend in a JVM of its own: its 10000 sends end with the JVM.
 */
public class TestSendTest {

	@Test
	public void sends() throws Exception {
		Gateway.start();
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			TestSend.main(new String[0]);
			// Result lines can appear after main returns, so this polls every 100 ms, for at most
			// about ten seconds, until the second line shows.
			for (int i = 0; i < 100 && !bytes.toString().contains("发送返回0发送序列1"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().contains("发送返回0发送序列0\n发送返回0发送序列1"));
	}
}
