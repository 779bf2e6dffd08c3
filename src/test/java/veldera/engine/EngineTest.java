package veldera.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void launchesTheHighestVersionFromTokens() throws Exception {
    File local = folder.newFolder("local");
    try(RepositoryServer repository = new RepositoryServer(folder.newFolder("remote").toPath())) {
      repository.publish("org.example", "app", "1.0", "1.2");
      Engine engine = new Engine();
      engine.init(new String[] {repository.url(), "org.example:app:[0,)", "app.Main$",
                                local.getPath()});
      engine.start();
      assertEquals("1.2", System.getProperty("app.started"));
      assertTrue(new File(local, "org/example/app/1.2/app-1.2.jar").isFile());
      engine.stop();
      assertEquals("1.2", System.getProperty("app.stopped"));
    }
  }

}
