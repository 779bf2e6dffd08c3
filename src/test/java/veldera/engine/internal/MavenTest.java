/*
 * Publishes version 1.0 to a loopback repository and parses a space-separated configuration string
 * naming it. The test then checks that Maven.resolve downloads the jar and returns it first, at
 * its Maven path in the local folder.
 */
package veldera.engine.internal;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import veldera.engine.RepositoryServer;

public class MavenTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void resolvesTheArtifactOfAParsedConfiguration() throws Exception {
    File local = folder.newFolder("local");
    try(RepositoryServer repository = new RepositoryServer(folder.newFolder("remote").toPath())) {
      repository.publish("org.example", "app", "1.0");
      Configuration config = Configuration.parse(
          repository.url() + " org.example:app:1.0 " + local.getPath());
      assertEquals(new File(local, "org/example/app/1.0/app-1.0.jar"),
                   Maven.resolve(config).getFiles().get(0));
    }
  }

}
