/*
 * Part of the STAND-IN for the device's "AndroidKeyStore" (see AndroidKeyStoreProvider): the
 * KeyStore over the pairs StubEcKeyPairGenerator made in this process. load(null) opens it;
 * getEntry(alias, null) gives the PrivateKeyEntry, or null for an unknown alias.
 */
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public final class StubKeyStoreSpi extends KeyStoreSpi {

    @Override
    public Key engineGetKey(String alias, char[] password) {
        // The key returned is an ordinary software key whose getEncoded gives its material, while
        // the device's keystore key gives null there.
        StubKeys.Record record = StubKeys.get(alias);
        return record == null ? null : record.entry.getPrivateKey();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        StubKeys.Record record = StubKeys.get(alias);
        return record == null ? null : record.entry.getCertificateChain();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        StubKeys.Record record = StubKeys.get(alias);
        return record == null ? null : record.entry.getCertificate();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        StubKeys.Record record = StubKeys.get(alias);
        return record == null ? null : new Date(record.created.getTime());
    }

    // Keys have no password here, as on the device, so the protection parameter is not needed.
    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        StubKeys.Record record = StubKeys.get(alias);
        return record == null ? null : record.entry;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        // Any password passed is ignored here, whereas the device's keystore refuses an entry
        // protected with a password.
        if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
            throw new KeyStoreException("this stand-in keeps private keys with their certificate chain only");
        }
        StubKeys.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Operation not supported because key encoding is unknown");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // The device's keystore accepts a trusted certificate stored on its own; here every such
        // call throws.
        throw new KeyStoreException("this stand-in keeps key pairs only");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        StubKeys.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(StubKeys.aliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return StubKeys.get(alias) != null;
    }

    @Override
    public int engineSize() {
        return StubKeys.aliases().size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (String alias : StubKeys.aliases()) {
            Certificate own = engineGetCertificate(alias);
            if (own != null && own.equals(cert)) return alias;
        }
        return null;
    }

    // The keys live in the process, not in a stream, as on the device.
    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("InputStream not supported");
        }
    }
}
