/*
 * Returns the lowercase hex SHA-1 hash of a package's first signing certificate, or null when it
 * cannot be read.
 */
package com.dalvifen.dictbox.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

    /**
     * Returns null when the package is not found or lists no signatures. Only signatures[0] is
     * hashed, so any further signers are ignored.
     */
    public static String getSignatureHash(PackageManager packageManager,
                                          String packageName) {
        String signatureSha1 = null;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null
                    && info.signatures.length != 0 && info.signatures[0] != null) {
                Signature signature = info.signatures[0];

                signatureSha1 = hashSha1(signature);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return signatureSha1;
    }

    private static String hashSha1(Signature signature) {
        byte[] signatureBytes = signature.toByteArray();
        String dataHash = null;
        try {
            // A SHA-1 digest is 20 bytes, so the result is 40 lowercase hex characters; it is null
            // if the algorithm is unavailable.
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(
                    signatureBytes);
            dataHash = BaseEncoding.base16().lowerCase()
                    .encode(sha1);
        } catch (NoSuchAlgorithmException e) {
        }

        return dataHash;
    }
}
