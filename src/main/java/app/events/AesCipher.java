/*
 * Performs one-shot AES in CBC mode with PKCS5 padding. Each call builds key and IV specs from raw
 * bytes, gets a fresh Cipher, initialises it for its direction and returns the output of doFinal.
 */
package app.events;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] decrypt(byte[] iv,byte[] keyBytes,byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // CBC needs a 16-byte IV, and init rejects other lengths with
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // The key length selects AES-128, -192 or -256, and any other length makes init throw
        // InvalidKeyException.
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // A wrong key or IV, or corrupted input, usually shows up here as BadPaddingException, and
        // input that is not a multiple of 16 bytes as IllegalBlockSizeException.
        return cipher.doFinal(encrypted);

    }


    public static byte[] encrypt(byte[] iv,byte[] keyBytes,byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        // Padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes and a 32-byte
        // input yields 48.
        return cipher.doFinal(encrypted);

    }
}
