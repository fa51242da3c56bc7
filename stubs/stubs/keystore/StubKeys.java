/*
 * Part of the STAND-IN for the device's "AndroidKeyStore" (see AndroidKeyStoreProvider): the
 * key pairs generated in this process, by alias.
 */
package stubs.keystore;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each alias's entry and creation time in one synchronized map; put replaces, remove reports
 * whether it existed.
 */
final class StubKeys {

    static final class Record {
        final KeyStore.PrivateKeyEntry entry;
        final Date created;

        Record(KeyStore.PrivateKeyEntry entry) {
            this.entry = entry;
            this.created = new Date();
        }
    }

    private static final Map<String, Record> KEYS = new LinkedHashMap<>();

    private StubKeys() {
    }

    static synchronized Record get(String alias) {
        return alias == null ? null : KEYS.get(alias);
    }

    static synchronized void put(String alias, KeyStore.PrivateKeyEntry entry) {
        KEYS.put(alias, new Record(entry));
    }

    static synchronized boolean remove(String alias) {
        return KEYS.remove(alias) != null;
    }

    static synchronized List<String> aliases() {
        return new ArrayList<>(KEYS.keySet());
    }
}
