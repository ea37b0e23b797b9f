package com.tortelor.mobile.security;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** Hash utilities. */
public final class HashUtils {
  private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  /**
   * Any exception yields an empty array instead of the 32-byte MAC, so callers must check the
   * length.
   */
  public static byte[] hmacSha256(final byte[] data, final byte[] key) {
    try {
      HMac mac = new HMac(new SHA256Digest());
      byte[] result = new byte[mac.getMacSize()];
      mac.init(new KeyParameter(key));
      mac.update(data, 0, data.length);
      mac.doFinal(result, 0);
      return result;
    } catch (Exception e) {
      // ignore
      return new byte[0];
    }
  }

  public static String sha256Hex(String data) {
    // getBytes() uses the platform default charset, which is UTF-8 on Android; the hash of
    // non-ASCII text depends on it.
    byte[] result = sha256(data.getBytes());
    return toHex(result);
  }

  public static byte[] sha256(byte[] data) {
    SHA256Digest digest = new SHA256Digest();
    // SHA-256 gives 32 bytes.
    byte[] result = new byte[digest.getDigestSize()];
    digest.update(data, 0, data.length);
    digest.doFinal(result, 0);
    return result;
  }

  /** Default implementation to encode a byte array into a hex digits char array.
   */
  public static String toHex(final byte[] data) {
    // Two lowercase digits per byte: {0x0f, 0xa0} gives "0fa0".
    char[] result = new char[data.length * 2];
    for (int i=0; i < data.length; i++) {
      // convert each byte to a two digit hex value, with the most significant digit first
      int value = data[i] & 0xFF;
      result[i * 2] = HEX_DIGITS[value >>> 4];      // 4 left most bits of this byte
      result[(i * 2) + 1] = HEX_DIGITS[value & 15]; // 4 right most bits of this byte
    }
    return new String(result);
  }

  /** Compute the SHA-256 checksum of a file by streaming it.
   *
   * @param file absolute file path.
   * @return hex encoded checksum of given file or empty string on error (and swallows exception)
   */
  public static String fileChecksum(final String file) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      return "";
    }
    // 64 KiB read buffer; its contents are discarded because DigestInputStream updates md as bytes
    // pass through.
    byte[] buffer = new byte[65536];
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      DigestInputStream dis = new DigestInputStream(bis, md);
      while (dis.read(buffer) != -1) {}
      return toHex(md.digest());
    } catch (Exception e) {
      return "";
    } finally {
      // fis is null when opening failed, so there is nothing to close.
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }

}
