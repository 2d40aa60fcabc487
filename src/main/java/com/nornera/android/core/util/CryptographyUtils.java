/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as NO_WRAP Base64 text. Encryption runs the cipher and then Base64-encodes the
 * result; decryption Base64-decodes and then runs the cipher. Both go through runCipher, which
 * takes its key and IV from the class's static byte fields, so decrypt reverses only what was
 * encrypted with those same fields.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptographyUtils {

  private CryptographyUtils() {
  }

  private static final byte[] initVector = "AAAAAAAAAAAAAAAA".getBytes();
  private static final byte[] secretKey = "REPLACE_WITH_KEY".getBytes();

  public static String encrypt(String source) throws GeneralSecurityException {
    return encryptBytes(source.getBytes());
  }

  static String encryptBytes(byte[] source) throws GeneralSecurityException {
    byte[] encrypted = runCipher(Cipher.ENCRYPT_MODE, source);
    encrypted = Base64.encode(encrypted, Base64.NO_WRAP);
    return (new String(encrypted)).trim();
  }

  public static String decrypt(String source) throws GeneralSecurityException {
    return decryptBytes(source.getBytes());
  }

  static String decryptBytes(byte[] source) throws GeneralSecurityException {
    byte[] decrypted = runCipher(Cipher.DECRYPT_MODE, Base64.decode(source, Base64.NO_WRAP));
    return (new String(decrypted)).trim();
  }

  private static byte[] runCipher(int mode, byte[] source) throws GeneralSecurityException {
    // A new Cipher is built on every call, so concurrent calls to these static methods never share
    // cipher state.
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(initVector));
    return cipher.doFinal(source);
  }

  /**
   * Clears encryptedResult, then adds each element's ciphertext in order; a
   * GeneralSecurityException on any element stops the loop, and the results added before it stay
   * in the collection.
   */
  public static <T extends Collection<String>> void encrypt(T source,
      T encryptedResult) throws GeneralSecurityException {
    encryptedResult.clear();
    for (String obj : source) {
      encryptedResult.add(encrypt(obj));
    }
  }

  public static <T extends Collection<String>> void decrypt(T encryptedSource,
      T decryptedResult) throws GeneralSecurityException {
    decryptedResult.clear();
    for (String obj : encryptedSource) {
      decryptedResult.add(decrypt(obj));
    }
  }
}
