/*
 * Part of the STAND-IN for the device's "AndroidKeyStore" (see AndroidKeyStoreProvider): the
 * certificate of a generated pair. Like the device's self-signed certificate it carries the public
 * key and is signed with the pair's own private key; it is not X.509, only enough for
 * Signature.initVerify(certificate) and verify(publicKey).
 */
package stubs.keystore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

/**
 * Code that casts a certificate from this store to X509Certificate fails here, though the same
 * cast works on the device.
 */
final class StubCertificate extends Certificate {
    static final String TYPE = "AndroidKeyStore-stand-in";
    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";

    private final String alias;
    private final PublicKey publicKey;
    private final byte[] signature;

    StubCertificate(String alias, KeyPair pair) throws GeneralSecurityException {
        super(TYPE);
        this.alias = alias;
        this.publicKey = pair.getPublic();
        Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
        signer.initSign(pair.getPrivate());
        signer.update(toBeSigned());
        this.signature = signer.sign();
    }

    // The signed part: the alias in UTF-8, then the public key's X.509 encoding, each after its
    // length.
    private byte[] toBeSigned() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            byte[] name = alias.getBytes(StandardCharsets.UTF_8);
            byte[] key = publicKey.getEncoded();
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(key.length);
            out.write(key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        byte[] tbs = toBeSigned();
        // The encoding is the signed bytes followed by the raw signature, not the DER X.509 form
        // the device's certificate gives, so an X.509 CertificateFactory cannot parse it.
        byte[] encoded = Arrays.copyOf(tbs, tbs.length + signature.length);
        System.arraycopy(signature, 0, encoded, tbs.length, signature.length);
        return encoded;
    }

    @Override
    public void verify(PublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        check(Signature.getInstance(SIGNATURE_ALGORITHM), key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        check(Signature.getInstance(SIGNATURE_ALGORITHM, sigProvider), key);
    }

    private void check(Signature verifier, PublicKey key) throws InvalidKeyException, SignatureException {
        verifier.initVerify(key);
        verifier.update(toBeSigned());
        if (!verifier.verify(signature)) {
            throw new SignatureException("certificate of '" + alias + "' is not signed by this key");
        }
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return TYPE + " certificate [alias=" + alias + ", key=" + publicKey.getAlgorithm() + " " + publicKey.getFormat() + "]";
    }
}
