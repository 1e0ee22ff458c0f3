/*
 * Holds a javax.crypto Cipher along with the transformation, mode, key and optional spec it is
 * configured from, and offers one-shot doFinal, stream wrappers and IV access over it. The
 * constructors only store these settings, so init must run first. On its first call init creates
 * the Cipher, and every call initializes it again. Every other method reaches the Cipher through
 * getCipher, which throws while no cipher is set.
 */
package crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.jvm.internal.Intrinsics;

public class CipherWrapper {
    /**
     * Throws UninitializedPropertyAccessException until init has set the cipher, so the return
     * after it is never reached.
     */
    public final Cipher getCipher() {
        Cipher cipher = this.cipher;
        if (cipher != null) {
            return cipher;
        }
        Intrinsics.throwUninitializedPropertyAccessException("cipher");
        return null;

    }

    public final void setCipher(Cipher cipher) {
        Intrinsics.checkNotNullParameter(cipher, "<set-?>");
        this.cipher = cipher;

    }

    private Key key;
    private AlgorithmParameterSpec spec;
    private String transformation;
    private int opMode;
    /**
     * The constructors leave this null. init fills it, or keeps a cipher already supplied through
     * setCipher.
     */
    public Cipher cipher;

    public CipherWrapper(String transformation, int opMode, Key key) {
        Intrinsics.checkNotNullParameter(transformation, "transformation");
        this.transformation = transformation;
        this.opMode = opMode;
        this.key = key;
    }

    /**
     * A null spec makes init call Cipher.init without parameters.
     */
    public CipherWrapper(String transformation, int opMode, Key key, AlgorithmParameterSpec spec) {
        this(transformation, opMode, key);
        Intrinsics.checkNotNullParameter(transformation, "transformation");

        this.spec = spec;

    }


    /**
     * Base64-decodes the whole string into memory with default flags, and reads return the
     * cipher's output for those bytes, so the wrapper must be in decrypt mode to yield plaintext.
     */
    public CipherInputStream getDecryptingStream(String encryptedKey) {
        Intrinsics.checkNotNullParameter(encryptedKey, "encryptedKey");

        return new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedKey, Base64.DEFAULT)), getCipher());
    }

    /**
     * Written bytes pass through the cipher into the given buffer. The final block reaches the
     * buffer only when the returned stream is closed.
     */
    public CipherOutputStream getEncryptingStream(ByteArrayOutputStream byteArrayOutputStream) {
        Intrinsics.checkNotNullParameter(byteArrayOutputStream, "byteArrayOutputStream");

        return new CipherOutputStream(byteArrayOutputStream, getCipher());
    }

    public byte[] doFinal(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        byte[] encBytes = getCipher().doFinal(data);
        Intrinsics.checkNotNullExpressionValue(encBytes, "cipher.doFinal(data)");

        return encBytes;
    }

    /**
     * A second call initializes the same Cipher again with the stored key and spec, which resets
     * its state. Returning this lets the call chain after the constructor, as CipherFactory does.
     */
    public CipherWrapper init() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher == null) {
            Cipher cipher = Cipher.getInstance(transformation);
            Intrinsics.checkNotNullExpressionValue(cipher, "getInstance(transformation)");
            setCipher(cipher);
        }
        if (spec != null) {
            getCipher().init(opMode, key, spec);

        } else {
            getCipher().init(opMode, key);

        }
        return this;
    }

    /**
     * Call after init. When encrypting without a spec, the provider may choose the IV, and it
     * must be kept for decryption.
     */
    public byte[] getIv() {
        byte[] iv = getCipher().getIV();
        Intrinsics.checkNotNullExpressionValue(iv, "cipher.iv");

        return iv;
    }
}
