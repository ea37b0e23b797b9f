package com.tortelor.mobile.security;

import java.security.SecureRandom;

public final class SecureCipher {

  private final byte[] key;
  private final AeadCipher cipher;

  public SecureCipher(final byte[] key) {
    this.key = key;
    cipher = new AeadCipher(new BlockEngine());
  }

  public static byte[] deriveKey(final byte[] key) {
    final PasswordKeyGenerator generator = new PasswordKeyGenerator(new HashDigest());
    generator.init(key, MobileSecurity.getSignature(), 10);
    return ((KeyParam) generator.generateDerivedParameters(256)).getKey();
  }

  public synchronized byte[] encrypt(final byte[] data) throws CipherException {
    // generate nonce
    final byte[] nonce = SecureRandom.getSeed(cipher.getUnderlyingCipher().getBlockSize());
    // set params
    final AeadParams params = new AeadParams(new KeyParam(key), 128, nonce);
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

  public synchronized byte[] decrypt(final byte[] data) throws CipherException {
    // extract nonce
    final byte[] nonce = new byte[cipher.getUnderlyingCipher().getBlockSize()];
    System.arraycopy(data, 0, nonce, 0, nonce.length);
    // set params
    final AeadParams params = new AeadParams(new KeyParam(key), 128, nonce);
    cipher.init(false, params);
    final byte[] result = new byte[cipher.getOutputSize(data.length - nonce.length)];
    // decrypt
    final int processed = cipher.processBytes(data, nonce.length, data.length - nonce.length, result, 0);
    cipher.doFinal(result, processed);
    return result;
  }
}
