package veldera.engine;

import java.net.ServerSocket;

/**
 * Allow a stage to access HTTP and HTTPS sockets, provided from the engine.
 * 
 */
public class Sockets {

  /**
   * Get the HTTP socket on which Veldera is listening.
   */
  public ServerSocket getHttp() {
    // TODO
    return null;
  }

  /**
   * Get the HTTPS socket on which Veldera is listening.
   */
  public ServerSocket getHttps() {
    // TODO
    return null;
  }

}
