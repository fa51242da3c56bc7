/*
 * STAND-IN for the device's "AndroidKeyStore" JCA provider, which Android's keystore service
 * supplies on a phone and Robolectric does not have. It is a device part, not part of the app:
 * the host side (the start runner and the tests) registers it with
 * Security.insertProviderAt(new AndroidKeyStoreProvider(), 1).
 *
 * It offers what cyd.renrirel.password.PasswordStore uses: KeyPairGenerator "EC" initialized
 * with a KeyGenParameterSpec (a P-256 pair made by the host's own EC provider, kept under the
 * spec's alias)
 * and KeyStore "AndroidKeyStore" (load(null), getEntry(alias, null) giving a PrivateKeyEntry
 * whose certificate carries the public key). Keys live in memory for the life of the process;
 * nothing is stored on disk and the private keys are not hardware-protected.
 */
package stubs.keystore;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's AndroidKeyStore (keys in memory)");
        putService(new Service(this, "KeyPairGenerator", "EC", StubEcKeyPairGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                return new StubEcKeyPairGenerator();
            }
        });
        putService(new Service(this, "KeyStore", NAME, StubKeyStoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                return new StubKeyStoreSpi();
            }
        });
    }
}
