/*
 * Packs three integers into a compact string and back, and computes an encoded XOR checksum of a
 * route string. encodeNumber writes a number in base codeAlphabet.length, least significant symbol
 * first, prefixed with its symbol count. encodeID joins three such fields and decodeID splits them
 * by that count. getCRCCode XORs the route's bytes after dropping line breaks and encodes the
 * result the same way, and checkCRC compares that to a given checksum.
 */
package com.ellaza.android;

public class MUtils {

	private static char[] codeAlphabet = {};

	public static boolean flipped;
	public static boolean checkEnabled;
	
	/**
	 * Each field is a one-digit length followed by that many symbols, so a field over nine symbols
	 * cannot be read back. On any parse error the exception is printed and all three values stay
	 * 0.
	 */
	public static int[] decodeID(String id) {
		int[] coords = new int[3];
		try{
			int next = 0;
			int curr = Integer.parseInt(id.substring(next, next+1));
			next++;
			String lat = id.substring(next, next + curr);
			next += curr;
			curr = Integer.parseInt(id.substring(next, next+1));
			next++;
			String lon = id.substring(next, next + curr);
			next += curr;
			curr = Integer.parseInt(id.substring(next, next+1));
			next++;
			String pcs = id.substring(next, next + curr);
			coords[0] = decodeNumber(lat);
			coords[1] = decodeNumber(lon);
			coords[2] = decodeNumber(pcs);
		}catch(Exception e) {
			e.printStackTrace();
		}		
		return coords;
	}
	
	public static boolean checkCRC(String route, String checksum) {
		route = route.replaceAll("\n","").replaceAll("\r","");
		return getCRCCode(route).equals(checksum);
	}
	
	public static String getCRCCode(String routeString) {
		String checksum = "";
		try {
			routeString = routeString.replaceAll("\n","").replaceAll("\r","");
			// The charset name comes from decryptString. Any failure is printed and the initial
			// empty string returned.
			byte[] bytes = routeString.getBytes(decryptString(""));
			
			checksum = encodeNumber(xorChecksum(bytes, bytes.length));
		}catch(Exception e) {
			e.printStackTrace();
		}
		return checksum;
	}

	public static String encodeID(int lat, int lon, int pcs) {	
		
		if(lat < 0) {
			// A negative latitude is shifted up by 36000000 (-100 becomes 35999900) and toggles
			// flipped when checkEnabled; longitude wraps the same way without the toggle.
			lat = lat + 36000000;
			if(checkEnabled) {flipped = !flipped;}
		}
		if(lat > 36000000) {
			lat = lat - 36000000;
		}
		
		if(lon < 0) {
			lon = lon + 36000000;
		}			
		if(lon > 36000000) {
			lon = lon - 36000000;
		}
		
		if(pcs < 0) {
			// The cast keeps the low 16 bits as an unsigned value, so -1 becomes 65535.
			pcs = (char)pcs;
		}
		int big = pcs;
		String coords = encodeNumber(lat)+""+encodeNumber(lon)+""+encodeNumber(big);
		return coords;
	}
	
	private static int xorChecksum(byte[] bytes, int len) {
		int checksum = 0;
		// The first two bytes are skipped. Bytes are sign-extended, so & 255 keeps only the low
		// byte, e.g. 0x0F ^ 0xF0 gives 255.
		for(int x=2; x<len; x++) {
			checksum ^= bytes[x];
		}
		return checksum & 255;
	}
	
	private static String encodeNumber(int num) {
		int digits = codeAlphabet.length;
		int count = 1;
		StringBuffer buf = new StringBuffer();
		do {
			buf = buf.append(codeAlphabet[num % digits]);
			num /= digits;
			count++;
		} while (num != 0);
		// count ends one past the symbol count, hence the pre-decrement.
		return (--count) + buf.toString();
	}

	private static int decodeNumber(String line) {
		int converted = 0;
		int length = line.length();
 		if (length != 0) {		
			int digits = codeAlphabet.length;
			if(checkEnabled) {
				for (int x=0, y=0; x<length; x++, y++) {
					char curr = line.charAt(x);
					// Symbol x is weighted by digits to the power x, matching encodeNumber's
					// least-significant-first order.
					converted += indexOfChar(curr) * (int)Math.pow(digits, y);
				}
			}else {
				for (int x=0,y=0; x<length; x++, y++) {
					char curr = line.charAt(x);
					converted += indexOfChar(curr) * (int)Math.pow(digits, y);
				}
			}
		} 		
		return converted;
	}

	private static int indexOfChar(char target) {
		int length = codeAlphabet.length;
		int index = -1;
		for (int x=0; x<length; x++) {
			if (codeAlphabet[x] == target) {
				index = x;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Each character is XORed with one of five masks chosen by its position modulo 5, so applying
	 * this twice restores the input.
	 */
	private static String decryptString(String src) {
		char[] chars = src.toCharArray();
		int strlen = chars.length;
		for (int i = 0; i < strlen; i++) {
			int mask = 0;
			switch (i % 5) {
			case 0: {	
				mask = 52;
				break;
			}
			case 1: {						
				mask = 76;
				break;
			}
			case 2: {						
				mask = 83;
				break;
			}
			case 3: {						
				mask = 114;
				break;
			}
			default: {						
				mask = 68;
			}
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars);
	}
}
