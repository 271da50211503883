/*
 * Stand-in for the device's Android Keystore, which Robolectric doesn't have: a JCA provider named
 * "AndroidKeyStore" that makes an AES key for a KeyGenParameterSpec's alias and keeps it in memory.
 * The tests install it; on a device the system's own provider answers.
 */
package standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {

    /**
     * Static and in memory, so keys last only while the JVM runs and are shared by every store,
     * unlike the Android Keystore, which keeps them across restarts.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /** Installs a provider whose classes are the caller's (Robolectric loads Android classes per sandbox). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1", "Stand-in for the device's Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        protected SecretKey engineGenerateKey() {
            // Always 32 bytes, ignoring the key size set on the KeyGenParameterSpec, which the
            // Android Keystore uses.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // A SecretKeySpec gives its bytes out through getEncoded; Android Keystore keys keep
            // their material inside the keystore and give none.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    /** Holds only the generator's keys: no certificates, nothing set from outside, nothing written out. */
    public static final class Store extends KeyStoreSpi {
        public void engineLoad(InputStream stream, char[] password) {
        }

        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        public int engineSize() {
            return KEYS.size();
        }

        /**
         * Null here, while the Android Keystore gives the entry's creation date.
         */
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
