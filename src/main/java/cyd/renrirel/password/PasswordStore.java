/*
 * Stores and checks the password without keeping its text: the text is signed with an EC key held
 * in the Android keystore, and only the signature goes to the password file. savePasswordToFile
 * fetches the key under its fixed alias, creates the key pair on first use, then signs and writes.
 * comparePassword reads the stored signature and verifies the typed text against the certificate
 * of the same key entry, mapping each failure to an int result code. ECDSA signatures differ on
 * each signing, so a check cannot re-sign and compare bytes; it must verify.
 */
package cyd.renrirel.password;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public class PasswordStore {
    private static final String keyName = "cydmemojang";

    /**
     * Result codes of comparePassword; callers switch on them, so the values must stay distinct.
     */
    public static final int ENCRYPTION_KEY_ERROR = 111;
    public static final int ENCRYPTION_ERROR = 112;
    public static final int PASSWORD_FILE_ERROR = 113;
    public static final int EQUAL = 114;
    public static final int NOT_EQUAL = 115;


    // Signs the password with the keystore key; the signature is what gets stored.
    public static byte[] sign(String value, PrivateKey key) {
        // Any failure returns null, which savePasswordToFile treats as a save error.
        Signature signature;
        try {
            signature = Signature.getInstance("SHA256withECDSA");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        try {
            signature.initSign(key);
        } catch (InvalidKeyException e) {
            return null;
        }

        try {
            // verify encodes text the same UTF-8 way; changing the encoding on either side would
            // make every stored password fail.
            signature.update(value.getBytes(StandardCharsets.UTF_8));
            return signature.sign();

        } catch (SignatureException e) {
            return null;
        }
    }

    /**
     * The key pair is created inside AndroidKeyStore, and generateKeyPair stores it under the
     * alias, so getPrivateKey can find it afterwards.
     */
    private static boolean generateKey(Context context) {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            return false;
        }
        try {
            // The key is limited to signing with SHA-256 digests, matching the SHA256withECDSA
            // algorithm used by sign and verify.
            kpg.initialize(new KeyGenParameterSpec.Builder(
                    keyName,
                    KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
        } catch (InvalidAlgorithmParameterException e) {
            return false;
        }
        kpg.generateKeyPair();
        return true;
    }

    private static PrivateKey getPrivateKey(Context context) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            return null;
        }
        try {
            // An AndroidKeyStore must be loaded, here with no parameters, before entries can be
            // queried.
            keyStore.load(null);
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            return null;
        }
        KeyStore.Entry entry;
        try {
            entry = keyStore.getEntry(keyName, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            return null;
        }
        // A missing alias gives null here, which makes savePasswordToFile generate a new key.
        if (!(entry instanceof PrivateKeyEntry))
            return null;

        return ((PrivateKeyEntry) entry).getPrivateKey();
    }

    /**
     * Each keystore or setup failure maps to ENCRYPTION_KEY_ERROR. A failure inside verify itself
     * maps to PASSWORD_FILE_ERROR, since it concerns the bytes read from the file.
     */
    private static int verify(byte[] signatureBytes, String text) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore
                    .getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        try {
            keyStore.load(null);
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        KeyStore.Entry entry;
        try {
            entry = keyStore.getEntry(keyName, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        if (!(entry instanceof PrivateKeyEntry)) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        Signature signature;
        try {
            signature = Signature.getInstance("SHA256withECDSA");
        } catch (NoSuchAlgorithmException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        try {
            // Verification uses the public key inside the entry's certificate; only signing needs
            // the private key.
            signature.initVerify(((PrivateKeyEntry) entry).getCertificate());
        } catch (InvalidKeyException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }

        boolean valid;
        try {
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            valid = false;
        } catch (SignatureException e) {
            return PasswordStore.ENCRYPTION_KEY_ERROR;
        }
        try {
            // A well-formed signature over different text makes verify return false, which becomes
            // NOT_EQUAL.
            valid = signature.verify(signatureBytes);
        } catch (SignatureException e) {
            e.printStackTrace();
            return PasswordStore.PASSWORD_FILE_ERROR;
        }
        if (valid) {
            return PasswordStore.EQUAL;
        }
        return PasswordStore.NOT_EQUAL;

    }

        public int comparePassword (Context context, String password){
            byte[] signatureBytes = PasswordFile.readPasswordFile(context);
            // A missing, empty or unreadable file yields null and is reported before the keystore
            // is touched.
            if (signatureBytes == null) {
                return PasswordStore.PASSWORD_FILE_ERROR;
            }
            return verify(signatureBytes, password);
        }

        // Returns true when saving failed.
        public boolean savePasswordToFile (Context context, String text){
            // An existing key is reused; if none is found, one is generated and fetched again, and
            // a second null means generation gave no usable entry.
            PrivateKey key = getPrivateKey(context);
            if (key == null) {
                if (!generateKey(context))
                    return true;
                key = getPrivateKey(context);
                if(key==null)
                    return true;
            }
            byte[] passwordSignature = sign(text, key);
            if (passwordSignature == null)
                return true;
            // Inverts the file writer's success flag, keeping this method's rule that true means
            // failure.
            return !PasswordFile.savePasswordFile(passwordSignature, context);
        }
}
