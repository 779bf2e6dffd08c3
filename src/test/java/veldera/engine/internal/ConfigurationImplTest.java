/*
 * Tests parse, which must sort tokens by what they hold into repository URL, coordinates,
 * application class and local path, with the last token of a kind winning. Also tests load, which
 * writes a default veldera.conf into user.dir when none exists and then reads it.
 */
package veldera.engine.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import veldera.engine.Configuration;

public class ConfigurationImplTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void parseTellsTokensApartByWhatTheyHold() {
    // Every token here is of a different kind, so each getter below reflects exactly one of them.
    Configuration plain = ConfigurationImpl.parse(
        new String[] {"http://127.0.0.1:8081/", "org.example:app:1.0", "app.Main$", "local"});
    assertEquals("http://127.0.0.1:8081/", plain.getRemoteRepository().getUrl());
    assertEquals("org.example", plain.getArtifact().getGroupId());
    assertEquals("app", plain.getArtifact().getArtifactId());
    assertEquals("1.0", plain.getArtifact().getVersion());
    assertEquals("app.Main$", plain.getApplication());
    assertEquals("local", plain.getLocalRepository().getBasedir().getPath());

    // a leading '+' is dropped, and the last token of each kind wins
    Configuration last = ConfigurationImpl.parse(new String[] {"http://first//", "+http://second/",
        "org.example:one:1", "org.example:two:2", "first.App", "second.App", "one", "two"});
    assertEquals("http://second/", last.getRemoteRepository().getUrl());
    assertEquals("two", last.getArtifact().getArtifactId());
    assertEquals("second.App", last.getApplication());
    assertEquals("two", last.getLocalRepository().getBasedir().getPath());
  }

  @Test
  public void loadWritesTheDefaultsWhenVelderaConfIsAbsentAndReadsThemBack() throws Exception {
    String userDir = System.getProperty("user.dir");
    // load looks in user.dir, so that property is redirected to the temporary folder and restored
    // in finally.
    System.setProperty("user.dir", folder.getRoot().getPath());
    try {
      // The first call only creates the file and its result is discarded, so the second call's
      // values come from reading the written defaults back.
      ConfigurationImpl.load();
      assertTrue(new File(folder.getRoot(), "veldera.conf").isFile());
      Configuration config = ConfigurationImpl.load();
      assertEquals("[0,)", config.getArtifact().getVersion());
      assertEquals("veldera.core", config.getArtifact().getArtifactId());
      assertEquals("veldera.Veldera$", config.getApplication());
      assertEquals("https://repo1.maven.org/maven2/", config.getRemoteRepository().getUrl());
      // The default local repository is .m2/repository under user.home, which this test leaves
      // unchanged.
      assertEquals(new File(System.getProperty("user.home"), ".m2/repository"),
                   config.getLocalRepository().getBasedir());
    }
    finally {
      System.setProperty("user.dir", userDir);
    }
  }

}
