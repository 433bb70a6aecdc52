/*
 * Tests the XTEA security created by SecurityFactory for type 1, and Md5Digester. Ciphertext
 * starts with the 4-byte big-endian length of the plaintext, followed by the data padded to whole
 * 8-byte blocks. XteaCipher must read the same format. The MD5 output is checked as hex against
 * DigestUtils for a file, a stream and a string.
 */
package com.tencent.teg.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The XTEA security from SecurityFactory, and Md5Digester. */
public class SecurityTest {

  @Test
  public void xteaRoundTripsInTheCiphersFormat() throws Exception {
    byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    ISecurity security = SecurityFactory.createSecurity(1, key);
    for (String text : new String[] {"a", "12345678", "密钥协商消息"}) {
      byte[] plain = text.getBytes(StandardCharsets.UTF_8);
      byte[] sealed = security.encryptBytes(plain);
      // Worked sizes: 1 byte gives 4 + 8 = 12; 8 bytes gives 12; the 6 Chinese characters make 18
      // UTF-8 bytes, which pad to 24, giving 28.
      assertEquals(4 + (plain.length + 7) / 8 * 8, sealed.length);
      // ByteBuffer reads big-endian by default, so the header holds the plaintext length in
      // network order.
      assertEquals(plain.length, ByteBuffer.wrap(sealed).getInt());
      assertArrayEquals(plain, security.decryptBytes(sealed));
      // The plain cipher decrypts the output of the ISecurity wrapper, so both use the same
      // layout.
      assertArrayEquals(plain, new XteaCipher(key).decrypt(sealed));
    }
    // Type 2 gives no security object.
    assertNull(SecurityFactory.createSecurity(2, key));
  }

  @Test
  public void md5DigestsFileStreamAndString() throws Exception {
    Md5Digester md5 = new Md5Digester("MD5");
    byte[] data = "维卡安全键盘".getBytes(StandardCharsets.UTF_8);
    File file = File.createTempFile("md5", ".bin");
    Files.write(file.toPath(), data);
    // The digest matches lowercase hex from DigestUtils for the same bytes.
    assertEquals(DigestUtils.md5Hex(data), md5.digest(file));
    assertEquals(DigestUtils.md5Hex(data), md5.digest(new ByteArrayInputStream(data)));
    assertEquals(DigestUtils.md5Hex("abc"), md5.digest("abc"));
    file.delete();
  }
}
