/*
 * Computes a digest over a file, a stream, a string or a byte array, using the MessageDigest
 * algorithm named at construction, and turns digest bytes into two table characters per byte. The
 * file form delegates to the stream form, and the string form delegates to the byte-array form.
 * Null input gives null, while errors inside the digest give "" for streams, an empty array for
 * bytes and null for strings.
 */
package com.tencent.teg.security;

import com.tencent.teg.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Digester
{
  /**
   * The table is indexed by a 4-bit value, with one entry for each of the 16 possible nibbles.
   */
  private static final char[] DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
  private final String algorithm;

  public Md5Digester(String paramString)
    throws NoSuchAlgorithmException
  {
    // The name is looked up only when MessageDigest.getInstance runs inside a digest call, so an
    // unknown name fails there and not here.
    this.algorithm = paramString;
  }

  private static String bytes2HexStr(byte[] paramArrayOfByte)
  {
    // Null or empty input yields null, and this is how digest(String) reports a failed byte
    // digest.
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
      return null;
    char[] arrayOfChar = new char[paramArrayOfByte.length * 2];
    for (int i = 0; i < paramArrayOfByte.length; i++)
    {
      byte b = paramArrayOfByte[i];
      // The low nibble goes to the odd slot and the high nibble to the even one; for example, byte
      // 0x3C yields DIGITS[3] then DIGITS[12], and & 0xF keeps indexes in range for negative
      // bytes.
      arrayOfChar[(i * 2 + 1)] = DIGITS[(b & 0xF)];
      arrayOfChar[(i * 2)] = DIGITS[(0xF & (byte)(b >>> 4))];
    }
    return new String(arrayOfChar);
  }

  public String digest(File paramFile)
    throws IOException
  {
    InputStream localInputStream = null;
    if (paramFile == null)
      return null;
    try
    {
      localInputStream = new FileInputStream(paramFile);
      // A FileNotFoundException from opening the file propagates, and the finally block closes the
      // stream whether the digest succeeds or throws.
      return digest(localInputStream);
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException)
        {
          // closing failures are ignored
        }
      }
    }
  }

  public String digest(InputStream paramInputStream)
    throws IOException
  {
    if (paramInputStream == null)
      return null;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance(this.algorithm);
      byte[] arrayOfByte = new byte[1024];
      while (true)
      {
        int i = paramInputStream.read(arrayOfByte);
        // A read that returns 0 or -1 ends the loop and returns the accumulated digest.
        if (i <= 0)
          return bytes2HexStr(localMessageDigest.digest());
        localMessageDigest.update(arrayOfByte, 0, i);
      }
    }
    catch (Exception localException)
    {
      Logger.exception(localException, "md5 error");
      // Read errors and an unknown algorithm both end here and return "", which differs from the
      // null returned for null input.
      return "";
    }
  }

  public String digest(String paramString)
  {
    if (paramString == null)
      return null;
    // getBytes() uses the platform default charset, so the same text can digest differently where
    // that charset differs.
    return bytes2HexStr(digest(paramString.getBytes()));
  }

  public byte[] digest(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return null;
    try
    {
      return MessageDigest.getInstance(this.algorithm).digest(paramArrayOfByte);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      Logger.exception(localNoSuchAlgorithmException, "### md5 encrypt:" + paramArrayOfByte);
      // Failure returns an empty array instead of throwing.
      return "".getBytes();
    }
    catch (Exception localException)
    {
      Logger.exception(localException, "### md5 encrypt:" + paramArrayOfByte);
      return "".getBytes();
    }
  }
}
