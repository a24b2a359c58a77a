/*
 * Decrypts text stored as two-character pairs, using the RC4 stream cipher. decrypt first turns
 * the text into raw bytes with hexToBytes, pairing characters two at a time. rc4Process then
 * builds the 256-byte state from the key with initState and XORs each byte with the keystream. The
 * result is decoded with the platform charset.
 */
package io.belnetia.common.util;

import java.io.UnsupportedEncodingException;

public class Rc4Decryptor {
	public static final String defaultKey = com.a_2.a(new byte[]{}, "");

	public static String decrypt(String data,String key) {
		// A null data or null key gives null and never reaches the cipher.
		if (data == null || key == null) return null;
		byte[] bs;
		bs = hexToBytes(data);
		return new String(rc4Process(bs,key));
	}

	private static byte[] initState(String data) {
		int TABLE_SIZE = 256;
		int DEFAULT_SIZE = 0;
		byte[] key = data.getBytes();
		byte[] state = new byte[TABLE_SIZE];
		for (int i = 0; i < TABLE_SIZE; i++) {
			state[i] = (byte) i;
		}

		if (key == null || key.length == DEFAULT_SIZE) return null;
		int k = 0,j = 0;
		// In the key-scheduling loop, the key bytes repeat cyclically through k, so a 3-byte key
		// is used 86 times over the 256 steps.
		for (int i = 0; i < TABLE_SIZE; i++) {
			j = (key[k] & 255) + (state[i] & 255) + j & 255;
			byte tmp = state[i];
			state[i] = state[j];
			state[j] = tmp;
			++k;
			k %= key.length;
		}

		return state;
	}

	private static byte[] hexToBytes(String data) {
		// An odd trailing character is dropped: 5 characters give 2 bytes.
		int len = data.length() / 2;
		byte[] ret = new byte[len];
		byte[] bs = null;
		try {
			bs = data.getBytes(com.a_2.a(new byte[]{}, ""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < len; ++i) {
			ret[i] = hexPairToByte(bs[i * 2], bs[i * 2 + 1]);
		}

		return ret;
	}

	private static byte hexPairToByte(byte high,byte low) {
		// Each character is parsed with Byte.decode after a fixed prefix. The high value is
		// shifted four bits and then XORed with the low value, so decoded values 10 and 3 give
		// (10<<4)^3 = 163.
		int n = Byte.decode(com.a_2.a(new byte[]{}, "") + new String(new byte[] { high })).byteValue();
		n <<= ((char) 4);
		int o = Byte.decode(com.a_2.a(new byte[]{}, "") + new String(new byte[] { low })).byteValue();
		return (byte) (n ^ o);
	}

	private static byte[] rc4Process(byte[] data,String key) {
		byte[] sbox = initState(key);
		byte[] out = new byte[data.length];
		int i = 0, j = 0;
		for (int m = 0; m < data.length; m++) {
			i += 1;
			i &= 255;
			// This is the keystream step. Each output byte is the input XORed with
			// sbox[(sbox[i]+sbox[j]) & 255], and the state is swapped as it goes.
			j = (sbox[i] & 255) + j & 255;
			byte tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = tmp;
			int n = (sbox[i] & 255) + (sbox[j] & 255) & 255;
			int b = data[m];
			out[m] = (byte) (sbox[n] ^ b);
		}

		return out;
	}
}
