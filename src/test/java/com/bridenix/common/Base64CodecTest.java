/*
 * Checks the Base64 decoder and its alphabet test on raw bytes, where padding, spaces and line
 * breaks may appear.
 */
package com.bridenix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base64CodecTest {

	@Test
	public void decodesPaddedAndLineBrokenInput() {
		// The CR LF between groups is skipped, and the final padded group TQ== yields the single
		// trailing M.
		assertArrayEquals("ManManM".getBytes(), Base64Codec.decode("TWFu\r\nTWFuTQ==".getBytes()));
		assertArrayEquals("Ma".getBytes(), Base64Codec.decode("TWE=".getBytes()));
	}

	@Test
	public void tellsTheAlphabetFromOtherBytes() {
		assertTrue(Base64Codec.isBase64("TWFu TQ==\r\n+/09".getBytes()));
		assertFalse(Base64Codec.isBase64("TWF-".getBytes()));
		assertFalse(Base64Codec.isBase64(new byte[] { 'T', 'W', (byte) 0xE9, 'u' }));
		// isBase64 rejects 0xE9, yet decode drops it and reads the rest as TWFu.
		assertArrayEquals("Man".getBytes(), Base64Codec.decode(new byte[] { 'T', 'W', (byte) 0xE9, 'F', 'u' }));
	}
}
