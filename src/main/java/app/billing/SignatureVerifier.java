package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase data against a Base64 X.509 RSA public key using SHA1withRSA.
 */
public class SignatureVerifier {
    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param base64PublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey decodePublicKey(String base64PublicKey) throws IOException {
        try {
            // Bad Base64 here throws IllegalArgumentException, which is not turned into
            // IOException.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide an RSA KeyFactory, so this is not expected in
            // practice.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;

            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey public key to verify with
     * @param signedData signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 counts as unverified rather than an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        Signature signatureAlgorithm;
        boolean verified;
        try {
            signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the default charset, UTF-8 on Android. The signature must cover
            // exactly these bytes.
            signatureAlgorithm.update(signedData.getBytes());
            verified = signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature errors are logged and treated as unverified.
            e.printStackTrace();
            return false;
        } catch (SignatureException e) {
            e.printStackTrace();
            return false;
        }

        if (!verified) {
            return false;
        }

        return true;
    }

    /**
     * Returns false if any argument is empty, otherwise verifies the signature with the key.
     *
     * @param base64Key Base64-encoded public key
     * @param signedData the purchase data to verify the signature over
     * @param signature the purchase signature to verify
     * @return true if verification succeeds
     * @throws IOException if the key is badly formatted
     */
    public static boolean verifyPurchase(String base64Key, String signedData, String signature)
            throws IOException {
        // Null or empty input returns false before any decoding, so an empty key never reaches
        // decodePublicKey.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Key) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = SignatureVerifier.decodePublicKey(base64Key);
        return SignatureVerifier.verifySignature(key, signedData, signature);
    }
}
