package veldera.engine.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import veldera.engine.Configuration;

public class ConfigurationImplTest {

  @Test
  public void parseTellsTokensApartByWhatTheyHold() {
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

}
