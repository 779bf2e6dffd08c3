package veldera.engine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Allow a stage to access HTTP and HTTPS sockets, provided from the engine.
 * 
 */
public class Sockets {

  // Opened on the first call and then shared, since each stage makes its own Sockets.
  private static ServerSocket http;
  private static ServerSocket https;

  /**
   * Get the HTTP socket on which Veldera is listening.
   */
  public ServerSocket getHttp() {
    synchronized(Sockets.class) {
      if(http == null) {
        http = open(80);
      }
      return http;
    }
  }

  /**
   * Get the HTTPS socket on which Veldera is listening.
   */
  public ServerSocket getHttps() {
    synchronized(Sockets.class) {
      if(https == null) {
        https = open(443);
      }
      return https;
    }
  }

  // Listens on every interface, or on the address that the system property veldera.address names.
  private static ServerSocket open(int port) {
    String address = System.getProperty("veldera.address");
    try {
      return new ServerSocket(port, 50, address == null ? null : InetAddress.getByName(address));
    }
    catch(IOException e) {
      throw new UncheckedIOException(e);
    }
  }

}
