/*
 * Converts int values to and from four-byte arrays in little-endian and big-endian order, and
 * strings to and from fixed-length byte arrays. Each Int2Bytes method is undone by the Bytes2Int
 * method of the same byte order. The string methods catch every exception, so a failure shows only
 * as a null or zero-filled array or an empty string.
 */
package cn.alrinix.common;

//数据转换类
public class Convert {

      //将int转成小尾字节数组
      public static byte[] LittleEndianInt2Bytes(int number) {
            // The lowest byte goes first, so 0x04030201 becomes {0x01, 0x02, 0x03, 0x04}.
            byte[] byteArray = new byte[4];
            byteArray[0] = (byte) (number & 0xFF);
            byteArray[1] = (byte) ((number >> 8) & 0xFF);
            byteArray[2] = (byte) ((number >> 16) & 0xFF);
            byteArray[3] = (byte) ((number >> 24) & 0xFF);
            return byteArray;
      }

      //将小尾字节数组转成int
      public final static int LittleEndianBytes2Int(byte[] b) {
            int d = b[0] & 0xff; //The << operator has higher precedence than &.
            int c = b[1] & 0xff;
            c <<= 8;
            int a = b[2] & 0xff;
            a <<= 16;
            // b[3] is left unmasked because its sign bits are shifted out by 24. The four ranges
            // never overlap, so adding them equals OR-ing them: {0x01,0x02,0x03,0x04} gives
            // 0x04030201.
            int z = b[3];
            z <<= 24;
            return d + c + a + z;
      }

      //将int转成大尾字节数组
      public static byte[] BigEndianInt2Bytes(int number) {
            byte[] b = new byte[4];
            b[0] = (byte) ((number >> 24) & 0xff);
            b[1] = (byte) ((number >> 16) & 0xff);
            b[2] = (byte) ((number >> 8) & 0xff);
            b[3] = (byte) (number & 0xff);
            return b;
      }

      //将大尾字节数组转成int
      public final static int BigEndianBytes2Int(byte[] b) {
            // The top byte keeps its sign, so {0xFF,0xFF,0xFF,0xFE} gives 0xFF000000 + 0xFF0000 +
            // 0xFF00 + 0xFE = -2.
            int d = b[0];
            d <<= 24;
            int c = b[1] & 0xff;
            c <<= 16;
            int a = b[2] & 0xff;
            a <<= 8;
            int z = b[3] & 0xff;
            return d + c + a + z;
      }

      /**
       * @param message
       *            要转换的消息
       * @param byteLength
       *            消息转换成后的长度
       */
      public final static byte[] StringToByte(String message, int byteLength, String charset) {
            byte[] sendcontent = null;
            try {
                  sendcontent = new byte[byteLength];
                  byte[] _sendcontent = message.getBytes(charset);
                  // At most byteLength bytes are copied. A shorter encoding leaves the tail
                  // zero-filled, and a longer one is cut, possibly inside a character.
                  System.arraycopy(_sendcontent,0,sendcontent,0,_sendcontent.length>=byteLength?byteLength:_sendcontent.length);
            } catch (Exception e) {
            }
            return sendcontent;
      }


      /**
       * @param message
       *            要转换的消息
       * @param byteLength
       *            消息转换成后的长度
       */
      public final static byte[] StringToByte(String message, int byteLength) {
            return StringToByte(message,byteLength,"gb2312");
      }

      /**
       * @param content
       *            byte数组
       * @param start
       *            开始index
       * @param count
       *            获取数据长度
       */
      public final static String ByteToString(byte[] content, int start, int count) {
            byte[] body = new byte[count];
            String contString = "";
            try {
                  // If start+count runs past the array, the empty string is returned.
                  System.arraycopy(content, start, body, 0, count);
                  contString = new String(body, "gb2312");
                  // Line breaks are removed everywhere in the text, not only at its ends.
                  contString = contString.replaceAll("\r", "");
                  contString = contString.replaceAll("\n", "").trim();
            } catch (Exception ex) {
            }
            return contString;
      }
}
