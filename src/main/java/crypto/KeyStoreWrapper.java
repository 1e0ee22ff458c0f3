/*
 * Describes access to one key store entry identified by an alias. It covers lifecycle, alias
 * lookup, reading the public key, the secret key or the private key entry, building a key pair
 * generator valid between two calendar dates, and deleting the key. Lookup and recovery failures
 * surface as the checked JCA exceptions each method declares.
 */
package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.SecretKey;

public interface KeyStoreWrapper {
  void initialize();

  void release();

  String getAlias();

  void clear();

  boolean containsAlias(String alias) throws KeyStoreException;

  PublicKey getPublicKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;

  KeyPairGenerator createKeyPairGenerator(Calendar start, Calendar end) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException;

  SecretKey getSecretKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;

  KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;

  void deleteKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;
}
