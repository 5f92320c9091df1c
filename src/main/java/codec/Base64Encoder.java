/*
 * Packs each group of up to three bytes into four alphabet characters for CharacterEncoder,
 * padding with '=' when the group is short; Base64Decoder reverses it.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 2045 alphabet) on top of CharacterEncoder: 3 bytes per atom become 4 characters,
 * '=' pads a short last atom, and each line holds 57 bytes (76 characters).
 */
public class Base64Encoder extends CharacterEncoder {

  static final char[] PEM_ARRAY = {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
      'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
      'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
      'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

  protected int getBytesPerAtom() {
    return 3;
  }

  protected int getBytesPerLine() {
    return 57;
  }

  protected void encodeAtom(OutputStream aStream, byte[] aBuffer, int aOffset, int aLength)
      throws IOException {
    // Masking with 0xff turns the signed byte into 0..255, so the shifts below carry no sign bits.
    // Missing bytes count as 0.
    int a = aBuffer[aOffset] & 0xff;
    int b = aLength > 1 ? aBuffer[aOffset + 1] & 0xff : 0;
    int c = aLength > 2 ? aBuffer[aOffset + 2] & 0xff : 0;
    aStream.write(PEM_ARRAY[a >>> 2]);
    aStream.write(PEM_ARRAY[((a << 4) & 0x30) | (b >>> 4)]);
    // Example: the single byte 65 gives indexes 16 and 16, so "QQ==" is written.
    aStream.write(aLength > 1 ? PEM_ARRAY[((b << 2) & 0x3c) | (c >>> 6)] : '=');
    aStream.write(aLength > 2 ? PEM_ARRAY[c & 0x3f] : '=');
  }
}
