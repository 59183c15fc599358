package com.ellaza.android.maps.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GlBitmapReader {

	/**
	 * Returns false unless gl is a GL11, or when anything throws.
	 */
	public static boolean readPixelsToBitmap(GL10 gl, Bitmap bitmap) {
		try {
			boolean succ = false;
			if(gl instanceof GL11) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				int s = w * h;
	
				// Four bytes per RGBA pixel: a 100x50 bitmap needs 5000 pixels, or 20000 bytes.
				ByteBuffer ibb = BufferAllocator.allocateDirectBuffer(s<<2);
				ibb.order(ByteOrder.nativeOrder());
	
				((GL11)gl).glReadPixels(
						0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibb);
				int[] buffer = new int[s];
				ibb.asIntBuffer().get(buffer);
				// flip the bitmap
				bitmap.setPixels(buffer, s-w, -w, 0, 0, w, h);
	
				// openGl surface pixels are not in screen color format, force them to be
				short[] sBuffer = new short[s];
				ShortBuffer sb = ShortBuffer.wrap(sBuffer);
				bitmap.copyPixelsToBuffer(sb);
	
				// Making created bitmap (from OpenGL points) compatible with Android bitmap
				for(int i = 0; i < s; ++i) {
					short v = sBuffer[i];
					// Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps the middle 6 bits.
					// This assumes a 16-bit-per-pixel bitmap, one short per pixel.
					sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
				}
				sb.rewind();
				bitmap.copyPixelsFromBuffer(sb);
				succ = true;
			}
			return succ;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
