/*
 * Encrypts and decrypts strings, byte arrays, streams and string collections with AES/CBC under
 * the key and IV constants, exchanging ciphertext as Base64 text. Every entry point turns its
 * input into bytes and ends in doCipher, so all calls share one transformation, key and IV.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final String ALGORITHM = "AES";
  private static final byte[] IV_BYTES = "AAAAAAAAAAAAAAAA".getBytes();
  private static final byte[] KEY_BYTES = "REPLACE_WITH_KEY".getBytes();

  private AesCipher()
  {

  }

  public static String encrypt(String data) throws GeneralSecurityException
  {
    // getBytes uses the platform default charset, and decryptBytes rebuilds text with the same
    // default, so both sides of a round trip need the same charset.
    return encryptBytes(data.getBytes());
  }

  static String encryptStream(InputStream inputStream) throws GeneralSecurityException, IOException
  {
    return encryptBytes(IoUtils.readBytes(inputStream));
  }

  static String encryptBytes(byte[] data) throws GeneralSecurityException
  {
    byte[] results = doCipher(Cipher.ENCRYPT_MODE, data);
    // NO_WRAP emits Base64 on one line, matching the flag decryptBytes decodes with.
    return new String(Base64.encode(results, Base64.NO_WRAP)).trim();
  }

  public static String decrypt(String data) throws GeneralSecurityException
  {
    return decryptBytes(data.getBytes());
  }

  static String decryptStream(InputStream inputStream) throws GeneralSecurityException, IOException
  {
    return decryptBytes(IoUtils.readBytes(inputStream));
  }

  static String decryptBytes(byte[] data) throws GeneralSecurityException
  {
    byte[] decodedData = Base64.decode(data, Base64.NO_WRAP);
    byte[] result = doCipher(Cipher.DECRYPT_MODE, decodedData);
    // trim also strips whitespace from the plaintext itself, so "  hi " decrypts to "hi".
    return new String(result).trim();
  }

  private static byte[] doCipher(int mode, byte[] data)
          throws GeneralSecurityException
  {
    // A new Cipher is built for each call, so no Cipher instance is shared between calls or
    // threads.
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    SecretKeySpec key = new SecretKeySpec(KEY_BYTES, ALGORITHM);
    IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
    cipher.init(mode, key, iv);
    return cipher.doFinal(data);
  }

  public static <T extends Collection<String>>
  void encryptCollection(T source, T destination) throws GeneralSecurityException
  {
    // Destination is cleared first, so it must be a different object from source. If an element
    // throws, destination keeps only the elements already converted.
    destination.clear();
    for (String plaintext : source)
    {
      String encrypted = encrypt(plaintext);
      destination.add(encrypted);
    }
  }

  public static <T extends Collection<String>>
  void decryptCollection(T source, T destination) throws GeneralSecurityException
  {
    destination.clear();
    for (String encrypted : source)
    {
      String plaintext = decrypt(encrypted);
      destination.add(plaintext);
    }
  }
}
