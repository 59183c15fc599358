/*
 * Packs coordinate pairs into Base64 text and unpacks them from a pipe-separated record. encode
 * writes each pair as two four-byte big-endian ints through tobytes. getWd2Cn takes field 6 of a
 * record whose field 1 is $#, decodes it and rebuilds the pairs with toInt.
 */
package com.ellaza.android.mapbarmap1.util;

import com.ellaza.android.location.Base64;

import java.io.UnsupportedEncodingException;

public class PositionAnalysis {
	
	private static final String TEXT_HEAD = "$#";
	
	private static final String PREFERRED_ENCODING = "iso-8859-1";

	
	public static  int[][] getWd2Cn(String res){
		
		 int[][] ret;
		 // res must not be null, since split runs outside the try; a record with fewer than eight
		 // fields returns null.
		 String[] infos = res.split("\\|");
	        
	        if(infos == null || infos.length < 8)
	        	return  null;
	        
	        if (infos[1].equals(TEXT_HEAD)) {
	            try {
	            	
	            	if(infos[6] != null && infos[6].trim().length() != 0 ){
	            		byte[] encodeStr ;
	                	try {
							  encodeStr = infos[6].getBytes(PREFERRED_ENCODING);
						} catch( UnsupportedEncodingException e ){
							  encodeStr = infos[6].getBytes();
						}

	                	byte[] decodeBuffer2 = Base64.decode(encodeStr, encodeStr.length);
	            	
	                	// Trailing bytes that do not fill a whole eight-byte point are ignored,
	                	// e.g. 20 decoded bytes give 2 points.
	                	ret = new int[decodeBuffer2.length/8][2];
						
						// each point is 8 bytes: 4 for lon, 4 for lat, big-endian
						for(int j =0 ; j < decodeBuffer2.length/8 ; j++)
						{
							ret[j][0] = toInt(decodeBuffer2 ,  8*j , 4 );
							ret[j][1] = toInt(decodeBuffer2 ,  8*j + 4 , 4 );
						}
						
	            	}
	            	else ret = null;
	                
	            }
	            catch (Exception ex){
	            	//has error.
	            	ret = null;
	            }
	        }
	        else ret = null;
	        
	        return ret;
	}
	
	public static String encode(int[][] points){
		String retStr = null;
		// Any exception, such as null points or a row with fewer than two values, makes encode
		// return null.
		try{
			byte[] bos = new byte[points.length*8];
			for(int j =0 ; j < points.length ; j++){
				int i1 = points[j][0];
				int f1 = points[j][1];
				
				byte[] bi = tobytes(i1);
				byte[] bf = tobytes(f1);
				System.arraycopy(bi, 0, bos, j*8, 4);
				System.arraycopy(bf, 0, bos, j*8 + 4, 4);
			}
	
			retStr = Base64.encode(bos, PREFERRED_ENCODING);
		}catch(Exception ex){
			
		}
		
		return retStr;
	}
	
	private static int toInt(byte[] abyte0, int startIndex, int length) {   
        int i = 0;   
        int count = abyte0.length;
        if(startIndex < count){
        	for(int j = 0; j < length; j++) {   
                // A short buffer stops early and leaves the missing low-order bytes as zero.
                if( startIndex + j >= count){
                	break;
                }
                byte byte0 = abyte0[startIndex + j];   
                i += (byte0 & 0xff) << (8 * (length - j - 1));   
            }   
        }
         
        return i;   
    }  
	
	 public static byte[] tobytes(int i){
		byte[] targets = new byte[4];
		// ~0xffffff keeps only the top byte, so the cast yields bits 24 to 31.
		targets[0]= (byte) ((~0xffffff& i)>>24);
		targets[1]= (byte) ((0xff0000&i)>>16);
		targets[2]= (byte) ((0xff00&i)>>8);
		targets[3]= (byte) (0xff&i);
		return targets;		
	}
}
