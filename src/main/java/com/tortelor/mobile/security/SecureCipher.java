/*
 * Encrypts and decrypts byte arrays with AES in GCM mode under one key, placing a fresh random
 * nonce in front of each output. deriveKey turns a password into a 256-bit key with PBKDF2 over
 * SHA-256, salted with MobileSecurity.getSignature().
 */
package com.tortelor.mobile.security;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class SecureCipher {

  private final byte[] key;
  /**
   * This one cipher is re-initialised on every call, which is why encrypt and decrypt are
   * synchronized.
   */
  private final GCMBlockCipher cipher;

  public SecureCipher(final byte[] key) {
    this.key = key;
    cipher = new GCMBlockCipher(new AESEngine());
  }

  public static byte[] deriveKey(final byte[] key) {
    final PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
    generator.init(key, MobileSecurity.getSignature(), 10);
    return ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
  }

  public synchronized byte[] encrypt(final byte[] data) throws InvalidCipherTextException {
    // generate nonce
    final byte[] nonce = SecureRandom.getSeed(cipher.getUnderlyingCipher().getBlockSize());
    // set params
    final AEADParameters params = new AEADParameters(new KeyParameter(key), 128, nonce);
    // Output is a 16-byte nonce, the ciphertext and a 16-byte tag, so 10 input bytes give 16 + 10
    // + 16 = 42 bytes.
    cipher.init(true, params);
    final byte[] temp = new byte[cipher.getOutputSize(data.length)];
    // encrypt
    final int processed = cipher.processBytes(data, 0, data.length, temp, 0);
    cipher.doFinal(temp, processed);
    final byte[] result = new byte[nonce.length + temp.length];
    // write nonce and encrypted data
    System.arraycopy(nonce, 0, result, 0, nonce.length);
    System.arraycopy(temp, 0, result, nonce.length, temp.length);
    return result;
  }

  public synchronized byte[] decrypt(final byte[] data) throws InvalidCipherTextException {
    // extract nonce
    final byte[] nonce = new byte[cipher.getUnderlyingCipher().getBlockSize()];
    System.arraycopy(data, 0, nonce, 0, nonce.length);
    // set params
    final AEADParameters params = new AEADParameters(new KeyParameter(key), 128, nonce);
    cipher.init(false, params);
    // 42 input bytes leave 26 after the nonce, and removing the tag gives 10 plain bytes; a wrong
    // key or altered data fails the tag check in doFinal.
    final byte[] result = new byte[cipher.getOutputSize(data.length - nonce.length)];
    // decrypt
    final int processed = cipher.processBytes(data, nonce.length, data.length - nonce.length, result, 0);
    cipher.doFinal(result, processed);
    return result;
  }
}
