/*
 * Checks that Sockets binds HTTP on 80 and HTTPS on 443 at the address named by veldera.address,
 * and that a later instance hands back the same server sockets instead of binding again.
 */
package veldera.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SocketsTest {

  @Test
  public void everyStageGetsTheSameSocketsOnTheStandardPorts() {
    System.setProperty("veldera.address", "127.0.0.1");
    Sockets sockets = new Sockets();
    assertEquals(80, sockets.getHttp().getLocalPort());
    assertTrue(sockets.getHttp().getInetAddress().isLoopbackAddress());
    assertEquals(443, sockets.getHttps().getLocalPort());
    assertSame(sockets.getHttp(), new Sockets().getHttp());
    assertSame(sockets.getHttps(), new Sockets().getHttps());
  }

}
