/*
 * Sets os.name to an unrecognized value and expects getSecurityCode to refuse it with an
 * IOException naming the system in lower case.
 */
package cn.alrinix.sdk.communication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class SecurityCodeTest {

	@Test
	public void unknownSystemIsRefused() {
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Plan9");
		try {
			SecurityCode.getSecurityCode();
			fail();
		} catch (IOException e) {
			assertEquals("unknown operating system: plan9", e.getMessage());
		} finally {
			// Restores the saved os.name so later tests in the same JVM see the real system.
			System.setProperty("os.name", os);
		}
	}
}
