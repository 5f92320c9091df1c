package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reverse of CharacterEncoder: reads the characters of an encoded text atom by atom and
 * writes the bytes they stand for. Line breaks and other white space between atoms are skipped.
 */
public abstract class CharacterDecoder {

  /** Characters per atom. */
  protected abstract int getCharsPerAtom();

  /**
   * Decodes one atom of aLength characters (fewer than getCharsPerAtom only at the end of the
   * text) and writes its bytes.
   */
  protected abstract void decodeAtom(OutputStream aStream, char[] aAtom, int aLength)
      throws IOException;

  public void decodeStream(InputStream aInStream, OutputStream aOutStream) throws IOException {
    char[] atom = new char[getCharsPerAtom()];
    int count = 0;
    for (int c = aInStream.read(); c != -1; c = aInStream.read()) {
      if (Character.isWhitespace(c))
        continue;
      atom[count++] = (char) c;
      if (count == atom.length) {
        decodeAtom(aOutStream, atom, count);
        count = 0;
      }
    }
    if (count > 0)
      decodeAtom(aOutStream, atom, count);
  }

  public byte[] decode(String aString) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    decodeStream(new ByteArrayInputStream(aString.getBytes("ISO-8859-1")), out);
    return out.toByteArray();
  }
}
