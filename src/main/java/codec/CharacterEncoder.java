package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A character encoder (stream) takes unencoded binary data as input and then
 * encodes it in printable ASCII characters and writes that to a stream.
 *
 */
public abstract class CharacterEncoder {

  protected PrintStream out;

  /**
   * Called once before encoding; wraps the output stream in a PrintStream.
   */
  protected void encodeBufferPrefix(OutputStream aStream) throws IOException {
    // Subclasses that override this must still set out, because writeNewLine prints through it.
    out = new PrintStream(aStream);
  }

  /**
   * Called once after all lines have been encoded. Does nothing by default.
   */
  protected void encodeBufferSuffix(OutputStream aStream) throws IOException {}

  /**
   * Called before each encoded line with the number of bytes in that line.
   * Does nothing by default.
   *
   * @param aStream the stream the line is encoded to.
   * @param aLength the number of bytes in the line.
   * @exception IOException on I/O errors.
   */
  protected void encodeLinePrefix(OutputStream aStream, int aLength) throws IOException {}

  protected abstract void encodeAtom(OutputStream aStream, byte[] aBuffer, int aOffset,
      int aLength) throws IOException;

  /**
   * Fills the buffer one byte at a time until it is full or the stream ends. A count below the
   * buffer length therefore means end of input, and 0 means nothing was left.
   */
  protected int readBuffer(InputStream aStream, byte[] aBuffer) throws IOException {
    int count = 0;
    for (int i = 0; i < aBuffer.length; i++) {
      int b = aStream.read();
      if (b == -1)
        return count;
      aBuffer[i] = (byte) b;
      count++;
    }
    return count;
  }

  /**
   * Return the number of bytes encoded on each line.
   */
  protected abstract int getBytesPerLine();

  protected abstract int getBytesPerAtom();

  /**
   * Encode bytes from the input stream, and write them as text characters to
   * the output stream. This method will run until the input stream is
   * exhausted.
   *
   * @param aInStream the input stream to read raw data bytes from.
   * @param aOutStream the output stream to write encoded characters to.
   * @exception IOException on I/O errors.
   */
  public void encodeStream(InputStream aInStream, OutputStream aOutStream) throws IOException {
    // One line's worth of bytes, reused for every line; only the first count bytes of each read
    // are valid.
    byte[] buffer = new byte[getBytesPerLine()];
    encodeBufferPrefix(aOutStream);
    while (true) {
      int count = readBuffer(aInStream, buffer);
      // Empty input writes no lines, only the buffer prefix and suffix.
      if (count == 0)
        break;
      encodeLinePrefix(aOutStream, count);
      // The last atom of a line may be partial: with 3 bytes per atom and a count of 10, atoms
      // start at 0, 3 and 6 with length 3, and at 9 with length 1.
      for (int i = 0; i < count; i += getBytesPerAtom()) {
        if ((i + getBytesPerAtom()) <= count)
          encodeAtom(aOutStream, buffer, i, getBytesPerAtom());
        else
          encodeAtom(aOutStream, buffer, i, (count) - i);
      }
      writeNewLine(aOutStream);
      // A short line means the stream is exhausted, so no further read is attempted.
      if (count < getBytesPerLine())
        break;
    }
    encodeBufferSuffix(aOutStream);
  }

  /**
   * Encode the bytes in <i>aBuffer</i> and return the encoded text.
   *
   * @param aBuffer the data to be encoded
   */
  public String encode(byte[] aBuffer) {
    ByteArrayOutputStream t = new ByteArrayOutputStream();
    ByteArrayInputStream i = new ByteArrayInputStream(aBuffer);
    // Any exception from encodeStream, including from a subclass, becomes an Error, and the
    // original cause is dropped.
    try {
      encodeStream(i, t);
    } catch (Exception e) {
      throw new Error("CharacterEncoder.encodeBuffer internal error");
    }
    return t.toString();
  }

  /**
   * A newline is written after each encoded line. Override this if you have a
   * special character encoding for line separation.
   */
  protected void writeNewLine(OutputStream aStream) throws IOException {
    out.println();
  }

}
