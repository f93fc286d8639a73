/*
 * Calls Verify.getRandomSmsID 100 times back to back and checks that no id repeats.
 */
package cn.alrinix.sdk.communication.util;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class VerifyTest {

	@Test
	public void randomSmsIdsDifferWithinOneMillisecond() {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			ids.add(Verify.getRandomSmsID());
		}
		// The HashSet drops duplicates, so a size below 100 means an id repeated.
		assertEquals(100, ids.size());
	}
}
