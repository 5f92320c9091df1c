/*
 * Turns Base64 text back into bytes, one atom of up to four characters per decodeAtom call from
 * CharacterDecoder. Trailing '=' shortens the atom, and any other character outside the alphabet
 * throws.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes what Base64Encoder writes: 4 characters per atom, '=' padding marks a short last
 * atom. A character outside the alphabet throws an IOException.
 */
public class Base64Decoder extends CharacterDecoder {

  protected int getCharsPerAtom() {
    return 4;
  }

  protected void decodeAtom(OutputStream aStream, char[] aAtom, int aLength) throws IOException {
    int len = aLength;
    while (len > 0 && aAtom[len - 1] == '=')
      len--;
    // One significant character holds only 6 bits, which is less than a byte, so fewer than two
    // characters cannot yield output.
    if (len < 2)
      throw new IOException("Base64Decoder: incomplete atom");
    int bits = 0;
    for (int i = 0; i < 4; i++) {
      bits <<= 6;
      if (i < len)
        bits |= value(aAtom[i]);
    }
    // Example: "QQ==" gives len 2 and bits 4259840, so only the byte 65 is written.
    aStream.write(bits >>> 16);
    if (len > 2)
      aStream.write((bits >>> 8) & 0xff);
    if (len > 3)
      aStream.write(bits & 0xff);
  }

  private static int value(char c) throws IOException {
    if (c >= 'A' && c <= 'Z')
      return c - 'A';
    if (c >= 'a' && c <= 'z')
      return c - 'a' + 26;
    if (c >= '0' && c <= '9')
      return c - '0' + 52;
    if (c == '+')
      return 62;
    if (c == '/')
      return 63;
    throw new IOException("Base64Decoder: bad character " + c);
  }
}
