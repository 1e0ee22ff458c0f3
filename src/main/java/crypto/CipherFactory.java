/*
 * Builds a CipherWrapper from a transformation name, an operation mode and a key, with or without
 * a parameter spec. The wrapper is returned already initialized, so callers can use doFinal or the
 * streams straight away. Lookup and key errors come back as the checked JCA exceptions.
 */
package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

import kotlin.jvm.internal.Intrinsics;

public class CipherFactory {

  /**
   * Same as createWithSpec with a null spec, so init calls Cipher.init without parameters.
   */
  public CipherWrapper create(String transformation, int opmode, Key key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Intrinsics.checkNotNullParameter(transformation, "transformation");

    return new CipherWrapper(transformation, opmode, key).init();
  }

  public CipherWrapper createWithSpec(String transformation, int opmode, Key key, AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Intrinsics.checkNotNullParameter(transformation, "transformation");

    return new CipherWrapper(transformation, opmode, key, spec).init();
  }
}
