/*
 * Checks that Convert's int and byte-array conversions round-trip, and that fixed-length string
 * bytes are padded or cut as asked.
 */
package cn.alrinix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {

	@Test
	public void intsRoundTripInBothByteOrders() {
		// Negative and minimum values make any sign-extension slip in reassembling the bytes show
		// up as a mismatch.
		for (int n : new int[] { 0x01020304, -2, Integer.MIN_VALUE, 255 }) {
			assertEquals(n, Convert.LittleEndianBytes2Int(Convert.LittleEndianInt2Bytes(n)));
			assertEquals(n, Convert.BigEndianBytes2Int(Convert.BigEndianInt2Bytes(n)));
		}
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Convert.LittleEndianInt2Bytes(0x01020304));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Convert.BigEndianInt2Bytes(0x01020304));
	}

	@Test
	public void stringsRoundTripThroughFixedLengthBytes() {
		// Asking for ten bytes must give exactly ten, and reading them back must drop the fill.
		byte[] padded = Convert.StringToByte("短信ab", 10);
		assertEquals(10, padded.length);
		assertEquals("短信ab", Convert.ByteToString(padded, 0, 10));
		// cut to the length asked for
		assertEquals("短", Convert.ByteToString(Convert.StringToByte("短信ab", 2), 0, 2));
	}
}
