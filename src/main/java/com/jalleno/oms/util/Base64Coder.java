/*
 * Encodes bytes as standard padded Base64, returned as a char array.
 */
package com.jalleno.oms.util;

import java.util.Base64;

/**
 * Base64 encoding
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
