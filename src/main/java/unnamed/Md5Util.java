/*
 * Hashes a string's default-charset bytes with MD5 and returns part of the lowercase hex digest.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Util for MD5.
 */
public class Md5Util {

    public static String md5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(str.getBytes());
        return toHex(md.digest());
    }

    private static String toHex(byte bytes[]) {
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            int p = bytes[i];
            if (p < 0) {
                // Signed bytes are mapped to 0..255, so -1 becomes 255 and prints as ff. Values
                // under 16 get a leading zero, so 10 gives 0a.
                p = 256 + p;
            }
            if (p < 16) {
                retString.append("0");
            }
            retString.append(Integer.toHexString(p));
        }
        //取中间的16个字符
        return retString.toString().substring(8, 24);
    }
}
