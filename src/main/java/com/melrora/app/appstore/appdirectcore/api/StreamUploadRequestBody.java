/*
 * Streams an InputStream as an HTTP request body in 1 KB chunks under the given media type, then
 * closes the stream. Since no content length is declared, the length is unknown up front.
 */
package com.melrora.app.appstore.appdirectcore.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class StreamUploadRequestBody extends RequestBody {

  private static final String TAG = StreamUploadRequestBody.class.getSimpleName();

  private MediaType contentMimeType;
  private InputStream in;

  public StreamUploadRequestBody(String contentMimeType, InputStream in) {
    this.contentMimeType = MediaType.parse(contentMimeType);
    this.in = in;
  }

  @Override
  public MediaType contentType() {
    return contentMimeType;
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    byte[] buffer = new byte[1024];
    int len;
    int sum = 0;

    try {
      while ((len = in.read(buffer)) != -1) {
        sink.write(buffer, 0, len);

        if (len > 0) {
          sum += len;
        }
      }
      Log.d(TAG, "Total bytes sent: " + sum);
    } finally {
      // Closing in finally releases the stream even if writing fails, which also means the body
      // can be written only once.
      in.close();
    }
  }
}
