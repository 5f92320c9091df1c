package com.qihoo.seat.childseatlib.ota.util;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class ArrayUtil {

    /**
     * Copies len bytes starting at offset. The copy throws if the range runs past the end of
     * bytes.
     */
    public static byte[] extractBytes(byte[] bytes,int offset,int len){
        byte[] bt = new byte[len];
        System.arraycopy(bytes, offset,bt,0,len);
        return bt;
    }


    /**
     * 比较两个字节数组是否相等
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static boolean isEqual(byte[] bytes1, byte[] bytes2){
        // Two null arrays count as equal. A null array never equals a non-null one.
        if (bytes1 == null){
            return bytes2 == null;
        }

        if (bytes2 == null){
            return false;
        }

        if(bytes1 == bytes2){
            return true;
        }

        if(bytes1.length != bytes2.length){
            return false;
        }

        for(int i=0; i<bytes1.length; i++){
            if(bytes1[i] != bytes2[i])
                return false;
        }

        return true;
    }

    /**
     * 判断一个数组是否包含在另一个数组中，此处用 String 的字符串判断来取代
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static boolean contains(byte[] bytes1, byte[] bytes2){
        // A null or empty bytes2 is always contained in a non-null bytes1. A null bytes1 contains
        // only null.
        if (bytes1 == null){
            return bytes2 == null;
        }

        if(bytes2 == null || bytes2.length == 0){
            return true;
        }

        if(bytes1 == bytes2){
            return true;
        }

        // Both arrays are decoded as ISO-8859-1, one char per byte, and matched as text, not byte by byte.
        String str1 = new String(bytes1, StandardCharsets.ISO_8859_1);
        String str2 = new String(bytes2, StandardCharsets.ISO_8859_1);
        return str1.contains(str2);
    }

    /**
   	 * 计算字节数组的 CRC32 值
   	 * @param bytes
   	 * @param offset
   	 * @param len
   	 * @return
   	 */
   	public static long crc32(byte[] bytes, int offset, int len){
   		// The result is the unsigned 32-bit value held in a long, from 0 to 2^32-1.
   		CRC32 crc32 = new CRC32();
   		crc32.update(bytes, offset, len);
   		return crc32.getValue();
   	}

    /**
   	 * 计算字节数组的报文异或结果
   	 * @param bytes
   	 * @param len
   	 * @return
   	 */
   	public static byte checkSum(byte[] bytes, int len){
   		// XOR of the first len bytes. Zero length gives 0. For example, {0x01, 0x03} gives 0x02.
   		byte outByte = 0;
   		for (int i=0; i<len; i++){
   			outByte ^= bytes[i];
   		}

   		return outByte;
   	}

    public static String toHex(byte bts[]) {
        StringBuffer sb = new StringBuffer();
        // Every byte is followed by a comma, so {0x0a, 0xff} gives "0a,ff," and an empty array
        // gives "".
        for (int i = 0; i < bts.length; i++) {
            sb.append(String.format("%02x", bts[i]));
            sb.append(",");

        }
        return sb.toString();
    }

    /**
     * 判断一个数组是否包含在另一个数组种的头部
     * @param bs
     * @param other
     * @return
     */
    public static boolean startsWith(byte[] bs,byte[] other){

        if(bs == null){
            return other  ==null;
        }
        // A null or empty prefix always matches a non-null array.
        if(other  == null){
            return true;
        }

        if(bs.length < other.length){
            return false;
        }


        for(int i = 0;i< other.length;i++){
            if(bs[i] != other[i]){
                return false;
            }
        }
        return  true;
    }


}
