package com.bumptech.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.UNKNOWN_ORIENTATION;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;
import util.ByteBufferHelper;

/**
 * Utility classes for reading the orientation and type from an image.
 */
public abstract class a_2 {
  /**
   * Retrieve the orientation for the image in the file descriptor.
   *
   * @param parsers A list of parsers to read the image orientation with.
   * @param byteArrayPool The byte array pool to use to allocate temporary buffers to use when
   *                      reading data.
   * @return The orientation of the image that the file descriptor reads from, or
   * {@link ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be parsed.
   */
  public static int a(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
    //noinspection resource
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            is.release();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Retrieve the orientation for the image in the input stream.
   *
   * @param parsers A list of parsers to read the image orientation with.
   * @param imageInputStream The {@link InputStream} that will be read from to determine the image
   *                         type.
   * @param byteArrayPool The byte array pool to use to allocate temporary buffers to use when
   *                      reading data.
   * @return The orientation of the image that the input stream reads from, or
   * {@link ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be parsed.
   */
  public static int b(
      List<ImageHeaderParser> parsers, InputStream imageInputStream, final ArrayPool byteArrayPool) throws IOException {
    if (imageInputStream == null) {
      return UNKNOWN_ORIENTATION;
    }
    if (!imageInputStream.markSupported()) {
      imageInputStream = new RecyclableBufferedInputStream(imageInputStream, byteArrayPool);
    }
    final InputStream markedStream = imageInputStream;
    markedStream.mark(5242880);  // 5MB.
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(markedStream, byteArrayPool);
        } finally {
          markedStream.reset();
        }
      }
    });
  }

  /**
   * Retrieve the orientation for the image in the {@link ByteBuffer}.
   *
   * @param parsers A list of parsers to read the image orientation with.
   * @param buffer The {@link ByteBuffer} that will be read from to determine the image type.
   * @param byteArrayPool The byte array pool to use to allocate temporary buffers to use when
   *                      reading data.
   * @return The orientation of the image that the {@link ByteBuffer} reads from, or
   * {@link ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be parsed.
   */
  public static int c(
      List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
    if (buffer == null) {
      return UNKNOWN_ORIENTATION;
    }
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(buffer, byteArrayPool);
        } finally {
          ByteBufferHelper.close(buffer);
        }
      }
    });
  }

  private interface g_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  private static int d(
      List<ImageHeaderParser> parsers, g_2 callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final int orientation = callback.a(parser);
      if (orientation != UNKNOWN_ORIENTATION) {
        return orientation;
      }
    }
    return UNKNOWN_ORIENTATION;
  }

  /**
   * Retrieves the type of image from the file descriptor corresponding to the image in the byte
   * array.
   *
   * @param parsers A list of parsers to read the image type with.
   * @param byteArrayPool The byte array pool to use to allocate temporary buffers to use when
   *                      reading data.
   * @return the {@link ImageType} of the image that corresponds to the file descriptor's byte
   * data or {@link ImageType#UNKNOWN} if it could not be parsed.
   */
  public static ImageType e(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
      throws IOException {
    //noinspection resource
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            is.release();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Retrieves the type of image from the input stream.
   *
   * @param parsers A list of parsers to read the image type with.
   * @param inputStream The {@link InputStream} that will be read from to determine the image type.
   * @return the {@link ImageType} of the image that the input stream reads from, or
   * {@link ImageType#UNKNOWN} if it could not be parsed.
   */
  public static ImageType f(
      List<ImageHeaderParser> parsers, InputStream inputStream, final ArrayPool byteArrayPool)
      throws IOException {
    if (inputStream == null) {
      return ImageType.UNKNOWN;
    }
    if (!inputStream.markSupported()) {
      inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
    }
    final InputStream markedStream = inputStream;
    markedStream.mark(5242880); // 5MB.
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(markedStream);
        } finally {
          markedStream.reset();
        }
      }
    });
  }

  /**
   * Retrieves the type of image from the buffer.
   *
   * @param parsers A list of parsers to read the image type with.
   * @param byteBuffer The {@link ByteBuffer} that will be read from to determine the image type.
   * @return the {@link ImageType} of the image that the input stream reads from, or
   * {@link ImageType#UNKNOWN} if it could not be parsed.
   */
  public static ImageType g(
      List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(byteBuffer);
        } finally {
          ByteBufferHelper.close(byteBuffer);
        }
      }
    });
  }

  private interface h_2 {
    ImageType a(ImageHeaderParser parser) throws IOException;
  }

  private static ImageType h(
      List<ImageHeaderParser> parsers, h_2 callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final ImageType type = callback.a(parser);
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageType.UNKNOWN;
  }
}
