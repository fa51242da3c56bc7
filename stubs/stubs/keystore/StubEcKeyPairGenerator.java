/*
 * Part of the STAND-IN for the device's "AndroidKeyStore" (see AndroidKeyStoreProvider):
 * KeyPairGenerator "EC". It needs a KeyGenParameterSpec, makes a P-256 pair with the JDK's SunEC
 * and keeps it under the spec's alias, replacing a pair already there, as the device does.
 * Under Robolectric, whose Conscrypt provider comes first, SunEC's generator cannot start (it
 * looks up its curve through the first "AlgorithmParameters.EC", which is Conscrypt's); the next
 * installed EC provider makes the pair then.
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
import java.util.ArrayList;
import java.util.List;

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
        KeyPair pair = newP256Pair();
        try {
            String alias = spec.getKeystoreAlias();
            Certificate certificate = new StubCertificate(alias, pair);
            StubKeys.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate}));
            return pair;
        } catch (GeneralSecurityException e) {
            throw new ProviderException("could not make the certificate of the key pair", e);
        }
    }

    // SunEC first, then every other provider with an EC generator except this stand-in.
    private KeyPair newP256Pair() {
        List<Provider> providers = new ArrayList<>();
        Provider sunEc = Security.getProvider("SunEC");
        if (sunEc != null) providers.add(sunEc);
        Provider[] ecProviders = Security.getProviders("KeyPairGenerator.EC");
        if (ecProviders != null) {
            for (Provider provider : ecProviders) {
                if (provider != sunEc && !AndroidKeyStoreProvider.NAME.equals(provider.getName())) {
                    providers.add(provider);
                }
            }
        }
        GeneralSecurityException failure = null;
        for (Provider provider : providers) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
                generator.initialize(new ECGenParameterSpec("secp256r1"), random != null ? random : new SecureRandom());
                return generator.generateKeyPair();
            } catch (GeneralSecurityException | RuntimeException e) {
                failure = e instanceof GeneralSecurityException ? (GeneralSecurityException) e
                        : new GeneralSecurityException(e);
            }
        }
        throw new ProviderException("no provider could make a P-256 key pair", failure);
    }
}
