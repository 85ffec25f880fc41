/*
 * Decrypts an AES-encrypted input stream into an output stream. The key is the password's bytes in
 * the platform default charset, used directly, with the provider's default mode and padding for
 * plain "AES".
 */
package hu.obritor.teralite.format;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreams {
    /**
     * Returns true once the whole decrypted stream has been copied. Any exception is printed and
     * gives false. In both cases the finally block flushes and closes out and the cipher stream,
     * and closing the cipher stream also closes in.
     */
    public static boolean decryptStream(InputStream in, OutputStream out, String password) {
        CipherInputStream cin = null;
        try {
            // AES accepts only 16, 24 or 32 key bytes, so any other password length makes init
            // throw and the method returns false.
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cin = new CipherInputStream(in, cipher);
            byte[] bs = new byte[8];
            while (true) {
                int readed = cin.read(bs);
                if (readed == -1) {
                    break;
                }
                out.write(bs, 0, readed);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (cin != null) {
                    cin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
