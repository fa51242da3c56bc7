/*
 * Part of the STAND-IN for the device's "AndroidKeyStore" (see AndroidKeyStoreProvider):
 * KeyPairGenerator "EC". It needs a KeyGenParameterSpec, makes a P-256 pair with the first other
 * provider of the host that can (under Robolectric, Conscrypt; SunEC when Conscrypt is off) and
 * keeps it under the spec's alias, replacing a pair already there, as the device does.
 */
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

public final class StubEcKeyPairGenerator extends KeyPairGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec, not " + params);
        }
        KeyGenParameterSpec keySpec = (KeyGenParameterSpec) params;
        if (keySpec.getKeySize() != -1 && keySpec.getKeySize() != 256) {
            throw new InvalidAlgorithmParameterException("this stand-in makes P-256 keys only, not " + keySpec.getKeySize() + " bits");
        }
        this.spec = keySpec;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) {
            throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
        }
        try {
            KeyPair pair = null;
            for (Provider provider : Security.getProviders("KeyPairGenerator.EC")) {
                if (provider instanceof AndroidKeyStoreProvider) continue;
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
                    generator.initialize(new ECGenParameterSpec("secp256r1"), random != null ? random : new SecureRandom());
                    pair = generator.generateKeyPair();
                    break;
                } catch (GeneralSecurityException | ProviderException e) {
                    // SunEC cannot even be built while Conscrypt's EC parameters come first; next one.
                }
            }
            if (pair == null) {
                throw new ProviderException("no provider of the host makes EC P-256 pairs");
            }

            String alias = spec.getKeystoreAlias();
            Certificate certificate = new StubCertificate(alias, pair);
            StubKeys.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate}));
            return pair;
        } catch (GeneralSecurityException e) {
            throw new ProviderException("could not make the EC key pair", e);
        }
    }
}
