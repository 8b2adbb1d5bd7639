/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, using the key string's bytes as
 * the raw key and decoding the result with the platform default charset.
 */
package app.errors;

import java.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

  public static String decrypt(String encryptedData, String sKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // The key string must encode to 16, 24 or 32 bytes, or init throws InvalidKeyException.
    SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    byte[] original = cipher.doFinal(Base64.getDecoder().decode(encryptedData));
    return new String(original);
  }
}
