/*
 * Checks that RotatedLuminanceSource turns a 3 by 2 PlanarYUVLuminanceSource a quarter turn in
 * either direction.
 */
package com.cz.zxingactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.PlanarYUVLuminanceSource;

import org.junit.Test;

public class RotatedLuminanceSourceTest {

	@Test
	public void turnsASourceBothWays() {
		// 3 wide, 2 high:  0 1 2
		//                  3 4 5
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
				new byte[] {0, 1, 2, 3, 4, 5}, 3, 2, 0, 0, 3, 2, false);

		RotatedLuminanceSource clockwise = new RotatedLuminanceSource(source, true);
		assertEquals(2, clockwise.getWidth());
		assertEquals(3, clockwise.getHeight());
		// Turned clockwise, each row is a source column read from the bottom up: 3 0, then 4 1,
		// then 5 2.
		assertArrayEquals(new byte[] {3, 0, 4, 1, 5, 2}, clockwise.getMatrix());

		RotatedLuminanceSource counterClockwise = new RotatedLuminanceSource(source, false);
		// Turned counter-clockwise, the rows are the source columns taken from the right and read
		// from the top down.
		assertArrayEquals(new byte[] {2, 5, 1, 4, 0, 3}, counterClockwise.getMatrix());
		// Row 1 of the turned image is the source's middle column.
		assertArrayEquals(new byte[] {1, 4}, counterClockwise.getRow(1, null));
	}
}
