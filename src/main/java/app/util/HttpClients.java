/*
 * Builds an HTTP client and decompresses gzip bytes into a String. The client gets an https socket
 * factory built on a TLS SSLContext, and timeouts taken from the two arguments.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public abstract class HttpClients {

  public static d8.i createHttpClient(int defaultTimeout, int authenticationTimeout) {
    try {
      l8.e registry = l8.e.b();
      registry.c("http", q8.c_2.a());

      SSLContext sslContext = null;

      try {
        sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers make TLS use the platform defaults, seeded from a new
        // SecureRandom.
        sslContext.init(null, null, new SecureRandom());
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (KeyManagementException e) {
        e.printStackTrace();
      }

      r8.f socketFactory = new r8.f(sslContext);
      registry.c("https", socketFactory);

      e8.a_2 config = e8.a_2.b()
              .d(defaultTimeout)
              .e(defaultTimeout)
              .n(authenticationTimeout)
              .a();

      d8.i client = y8.r_2.a()
              .g(socketFactory)
              .f(config)
              .a();

      return client;
    } catch (Exception e) {
      return new y8.j_2();
    }
  }

  public static String gunzipToString(byte[] in, String charset) throws IOException {
    // Input that is not gzip makes the GZIPInputStream constructor throw IOException straight
    // away. Closing the reader later also closes the gzip and byte streams beneath it.
    InputStreamReader isr = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(in)), charset);
    try {
      k9.d_2 sb = new k9.d_2(4096);
      char[] tmp = new char[1024];

      // Reads up to 1024 chars per pass and passes each filled range to sb.f, until read returns
      // -1 at end of stream.
      for (int l; (l = isr.read(tmp)) != -1; sb.f(tmp, 0, l)) {
      }

      String result = sb.toString();
      return result;
    } finally {
      isr.close();
    }
  }
}
