package okio;

import java.nio.charset.Charset;

final class Util {
  public static final Charset a = Charset.forName("UTF-8");

  public static void b(long size, long offset, long byteCount) {
    // Tests both offset and byteCount for a negative value at once, and uses size - offset rather
    // than offset + byteCount so large values cannot overflow.
    if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(
          String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
    }
  }

  /**
   * Compares byteCount bytes starting at each offset. Ranges are not checked here, so an overrun
   * throws ArrayIndexOutOfBoundsException.
   */
  public static boolean a(
      byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[i + aOffset] != b[i + bOffset]) return false;
    }
    return true;
  }

  /**
   * Returns {@code i} with its byte order reversed.
   */
  public static int c(int i) {
    return (i & 0xff000000) >>> 24
        | (i & 0x00ff0000) >>> 8
        | (i & 0x0000ff00) << 8
        | (i & 0x000000ff) << 24;
  }

  /**
   * Returns {@code s} with its byte order reversed.
   */
  public static short d(short s) {
    int unsignedShort = s & 0xffff;
    return (short) (((unsignedShort & 0x00ff) << 8) | ((unsignedShort & 0xff00) >>> 8));
  }

  /**
   * Throws {@code t} without the compiler requiring it to be declared.
   */
  public static void e(Throwable t) { f(t);}

  /**
   * The cast to T is erased and never checked at run time, so any Throwable passes through
   * undeclared.
   */
  private static <T extends Throwable> void f(Throwable t) throws T {throw (T)t;}
}
