/*
 * Runs Engine end to end against a loopback Maven repository, once with tokens and once with no
 * tokens, so that it reads veldera.conf from user.dir. The published class records its version in
 * system properties, which tells the test which jar was started and stopped.
 */
package veldera.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
      // Both 1.0 and 1.2 fall in the range [0,), so the expected version 1.2 shows the highest
      // match is picked.
      repository.publish("org.example", "app", "1.0", "1.2");
      Engine engine = new Engine();
      // Tokens give the repository URL, coordinates with a version range, the class to run and the
      // local repository folder.
      engine.init(new String[] {repository.url(), "org.example:app:[0,)", "app.Main$",
                                local.getPath()});
      engine.start();
      assertEquals("1.2", System.getProperty("app.started"));
      // The downloaded jar is stored in the local folder under group/artifact/version.
      assertTrue(new File(local, "org/example/app/1.2/app-1.2.jar").isFile());
      engine.stop();
      assertEquals("1.2", System.getProperty("app.stopped"));
    }
  }

  @Test
  public void launchesWithNoTokensFromVelderaConf() throws Exception {
    File work = folder.newFolder("work");
    String userDir = System.getProperty("user.dir");
    try(RepositoryServer repository = new RepositoryServer(folder.newFolder("remote").toPath())) {
      repository.publish("org.example", "app", "3.0");
      // The line "not well formed" sits among valid entries, and the test still expects start to
      // run version 3.0.
      Files.write(new File(work, "veldera.conf").toPath(), ("artifact org.example:app:3.0\n"
          + "application app.Main$\nremote " + repository.url() + "\nnot well formed\nlocal "
          + folder.newFolder("local").getPath() + "\n").getBytes(StandardCharsets.UTF_8));
      // With no tokens Engine reads veldera.conf from user.dir, so that property is pointed at
      // work and restored in finally, since system properties are shared by every test in the JVM.
      System.setProperty("user.dir", work.getPath());
      Engine engine = new Engine();
      engine.init(new String[0]);
      engine.start();
      assertEquals("3.0", System.getProperty("app.started"));
    }
    finally {
      System.setProperty("user.dir", userDir);
    }
  }

}
