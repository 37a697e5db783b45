/*
 * Checks signed purchase data against an RSA public key. generatePublicKey decodes a Base64
 * X.509-encoded key and throws on bad input. verifyKey runs a SHA1withRSA check over the data's
 * bytes and returns false on a mismatch or any handled error. Failures are reported through Log.e,
 * which both logs them and sends a report.
 */
package com.gartenex.android.core.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class PurchaseSecurityUtils {

    private final static String SECURITY_KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SECURITY_SIGNATURE_VERIFICATION_ALGORITHM = "SHA1withRSA";

    public static PublicKey generatePublicKey(String encodedPublicKey) {

        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(SECURITY_KEY_FACTORY_ALGORITHM);

            // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo structure; a key in another
            // format fails with InvalidKeySpecException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is a platform problem rather than bad input, so it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {

            Log.e("Invalid key specification");
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {

            // Android's Base64.decode signals malformed input with IllegalArgumentException, which
            // is wrapped so the caller still sees the cause.
            Log.e("Base64 decoding failed. Input contains incorrect padding");
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifyKey(PublicKey publicKey, String signedData, String signature) {

        try {

            Signature sig = Signature.getInstance(SECURITY_SIGNATURE_VERIFICATION_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so these bytes must match the ones the
            // signature was made over.
            sig.update(signedData.getBytes());

            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {

                Log.e("Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {

            Log.e("NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {

            Log.e("Invalid key specification.");
        } catch (SignatureException e) {

            Log.e("Signature exception.");
        } catch (IllegalArgumentException e) {

            Log.e("Base64 decoding failed. Input contains incorrect padding");
        }
        // Reached only after a caught exception, so callers cannot tell a bad signature from a
        // setup error.
        return false;
    }

    private PurchaseSecurityUtils() {
        // do nothing
    }
}
