/*
 * Encrypts and decrypts byte arrays with a 16-byte key split into four ints, running each pair of
 * 32-bit words through 32 rounds. encrypt() packs the input big-endian after a leading length
 * word, zero-pads to whole pairs, transforms every pair and unpacks all words. decrypt() reverses
 * the rounds and uses the length word to cut off the padding. The length word is never
 * transformed, so decrypt can check its range directly.
 */
package com.tencent.teg.security;

public class XteaCipher
{
  /**
   * The constructor fills these words once, and afterwards they are only read.
   */
  private int[] key = new int[4];

  public XteaCipher(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      throw new RuntimeException("Invalid key: Key was null");
    // Only the first 16 bytes are read, so extra bytes in a longer key are ignored.
    if (paramArrayOfByte.length < 16)
      throw new RuntimeException("Invalid key: Length was less than 16 bytes");
    int j = 0;
    int i = 0;
    while (i < 4)
    {
      // Key words are little-endian: byte j is the lowest, so bytes 01 02 03 04 give 0x04030201.
      this.key[i] = ((paramArrayOfByte[j] & 0xFF) | (paramArrayOfByte[(j + 1)] & 0xFF) << 8 | (paramArrayOfByte[(j + 1 + 1)] & 0xFF) << 16 | (paramArrayOfByte[(j + 1 + 1 + 1)] & 0xFF) << 24);
      j = j + 1 + 1 + 1 + 1;
      i++;
    }
  }

  /** Packs bytes big-endian into ints starting at the given index. */
  private static void packBytes(byte[] paramArrayOfByte, int[] paramArrayOfInt, int paramInt)
  {
    // For example, 5 bytes packed at index 1 give ints[1] = b0<<24|b1<<16|b2<<8|b3 and ints[2] =
    // b4<<24, with the rest of the last int zero; this assert is checked only with -ea.
    assert (paramArrayOfByte.length / 4 + paramInt <= paramArrayOfInt.length);
    int j = 24;
    int i = paramInt;
    paramArrayOfInt[i] = 0;
    for (int k = 0; k < paramArrayOfByte.length; k++)
    {
      paramArrayOfInt[i] |= (paramArrayOfByte[k] & 0xFF) << j;
      if (j == 0)
      {
        i++;
        // The bound check stops zeroing past the array end after the final full int.
        if (i < paramArrayOfInt.length)
          paramArrayOfInt[i] = 0;
        j = 24;
      }
      else
      {
        j -= 8;
      }
    }
  }

  private static byte[] unpackBytes(int[] paramArrayOfInt, int paramInt1, int paramInt2)
  {
    // Reads paramInt2 bytes starting at int index paramInt1, most significant byte first.
    assert (paramInt2 <= (paramArrayOfInt.length - paramInt1) * 4);
    byte[] arrayOfByte = new byte[paramInt2];
    int i = 0;
    for (int j = 0; j < paramInt2; j++)
    {
      // i counts the byte within the current int, so the shifts run 24, 16, 8 and 0 before moving
      // to the next int.
      arrayOfByte[j] = (byte)(paramArrayOfInt[paramInt1] >> 24 - i * 8 & 0xFF);
      i++;
      if (i == 4)
      {
        i = 0;
        paramInt1++;
      }
    }
    return arrayOfByte;
  }

  public final byte[] encrypt(byte[] paramArrayOfByte)
  {
    // The array holds one length word plus two words per started 8-byte block; for example, 10
    // bytes give 2 blocks, 5 ints and 20 output bytes.
    int[] arrayOfInt2 = new int[(paramArrayOfByte.length / 8 + (paramArrayOfByte.length % 8 == 0 ? 0 : 1)) * 2 + 1];
    arrayOfInt2[0] = paramArrayOfByte.length;
    packBytes(paramArrayOfByte, arrayOfInt2, 1);
    assert (arrayOfInt2.length % 2 == 1);
    // The loop starts at 1 so the length word at index 0 is left unchanged.
    for (int i = 1; i < arrayOfInt2.length; i += 2)
    {
      int m = arrayOfInt2[i];
      int k = arrayOfInt2[(i + 1)];
      int j = 32;
      int n;
      for (int i1 = 0; ; )
      {
        n = j - 1;
        if (j <= 0)
          break;
        // The running sum changes before each round, so round r uses -r*1640531527 wrapped to 32
        // bits.
        i1 -= 1640531527;
        // m is mixed with k using key[0] and key[1], then k is mixed with the new m using key[2]
        // and key[3].
        m += ((k << 4) + this.key[0] ^ k) + (k >>> 5 ^ i1) + this.key[1];
        k += ((m << 4) + this.key[2] ^ m) + (m >>> 5 ^ i1) + this.key[3];
        j = n;
      }
      arrayOfInt2[i] = m;
      arrayOfInt2[(i + 1)] = k;
    }
    // Every word is unpacked, including the length word, so the output length is always a multiple
    // of 8 plus 4.
    return unpackBytes(arrayOfInt2, 0, arrayOfInt2.length * 4);
  }

  public final byte[] decrypt(byte[] paramArrayOfByte)
  {
    // The input must be a whole, odd number of ints, as encrypt() produces; these asserts check
    // that only when assertions are enabled.
    assert (paramArrayOfByte.length % 4 == 0);
    assert (paramArrayOfByte.length / 4 % 2 == 1);
    int[] arrayOfInt = new int[paramArrayOfByte.length / 4];
    packBytes(paramArrayOfByte, arrayOfInt, 0);
    assert (arrayOfInt.length % 2 == 1);
    for (int i = 1; i < arrayOfInt.length; i += 2)
    {
      int m = arrayOfInt[i];
      int k = arrayOfInt[(i + 1)];
      int j = 32;
      int n;
      // The sum starts at -957401312, which equals -32*1640531527 wrapped to 32 bits and is the
      // value the last encryption round used; it rises by 1640531527 after each round, replaying
      // the encryption sums in reverse.
      for (int i1 = -957401312; ; i1 -= -1640531527)
      {
        n = j - 1;
        if (j <= 0)
          break;
        // k is undone before m because encryption updated m first.
        k -= ((m << 4) + this.key[2] ^ m) + (m >>> 5 ^ i1) + this.key[3];
        m -= ((k << 4) + this.key[0] ^ k) + (k >>> 5 ^ i1) + this.key[1];
        j = n;
      }
      arrayOfInt[i] = m;
      arrayOfInt[(i + 1)] = k;
    }
    // The length word must fit the data words; for example, 5 ints hold at most 16 bytes, so a
    // length of 17 or a negative length throws.
    if ((arrayOfInt[0] < 0) || (arrayOfInt[0] > (arrayOfInt.length - 1) * 4))
      throw new RuntimeException("Invalid data: Length out of range");
    // Unpacking only the recorded length drops the zero padding, so a 10-byte message comes back
    // as 10 bytes rather than 16.
    return unpackBytes(arrayOfInt, 1, arrayOfInt[0]);
  }
}
