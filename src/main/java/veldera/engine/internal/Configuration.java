/*
 * Turns loosely formed input into the jar artifact, application name and repositories used to
 * start Veldera. load reads text from a URL and joins its lines with spaces, parse splits that
 * text on whitespace and sorts each token by its shape, and the constructor fills in a default for
 * anything left null. The object keeps no other state, so any of these paths yields an independent
 * configuration.
 */
package veldera.engine.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.repository.LocalRepository;
import org.sonatype.aether.repository.RemoteRepository;
import org.sonatype.aether.util.artifact.DefaultArtifact;

/**
 * A Veldera configuration.
 */
public class Configuration {

  private final Artifact jar;
  private final String application;
  private final List<RemoteRepository> remoteRepositories;
  private final LocalRepository localRepository;

  public Configuration(String jar, String application,
      List<RemoteRepository> remoteRepositories, String localRepository) {
    // The coordinate string is handed to DefaultArtifact as is, so a user-supplied jar must be in
    // the same colon-separated coordinate form as the default.
    this.jar = jar == null ? new DefaultArtifact(
        "org.veldera:veldera.core:0.1.0-SNAPSHOT") : new DefaultArtifact(jar);
    this.application = application == null ? "veldera.Veldera$" : application;
    // A non-empty list is kept by reference rather than copied; a null or empty list falls back to
    // central only.
    if (remoteRepositories != null && !remoteRepositories.isEmpty()) {
      this.remoteRepositories = remoteRepositories;
    } else {
      this.remoteRepositories = new ArrayList<RemoteRepository>();
      this.remoteRepositories.add(central_repo);
    }
    // Without a path, the local repository is the .m2/repository folder under the user's home
    // directory.
    this.localRepository = (localRepository != null) ? new LocalRepository(
        localRepository) : new LocalRepository(new File(
        System.getProperty("user.home") + "/.m2/repository"));
  }

  public Artifact getArtifact() {
    return jar;
  }

  public String getApplication() {
    return application;
  }

  public LocalRepository getLocalRepository() {
    return localRepository;
  }

  public List<RemoteRepository> getRemoteRepositories() {
    return remoteRepositories;
  }

  public final static RemoteRepository central_repo = new RemoteRepository(
      "central", "default", "https://repo1.maven.org/maven2/");

  public static Configuration load(URL url) throws IOException {
    StringBuilder contents = new StringBuilder();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(url.openStream()));
      String text = null;
      while ((text = reader.readLine()) != null) {
        // Joining lines with a space lets tokens spread over several lines reach parse as one
        // whitespace-separated string.
        contents.append(text).append(" ");
      }
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    return parse(contents.toString());
  }

  /**
   * Use heuristics to parse a string of tokens into a configuration. This is
   * useful for accepting very loosely formed user input, from the command line
   * or otherwise.
   * 
   * @param str
   *          A space-delimited string of tokens.
   * @return A new Configuration.
   */
  public static Configuration parse(String str) {
    return parse((str == null) ? new String[] {} : str.split("\\s+"));
  }

  /**
   * Use heuristics to build a configuration out of the tokens passed.
   * 
   * @param tokens
   *          An array of tokens.
   * @return A new configuration.
   */
  public static Configuration parse(String[] tokens) {
    String jar = null;
    String application = null;
    List<RemoteRepository> remoteRepositories = null;
    String localRepository = null;
    for (String token : tokens) {
      if (token.contains("//")) {
        if (remoteRepositories == null) {
          remoteRepositories = new ArrayList<RemoteRepository>();
        }
        if (token.startsWith("+")) {
          remoteRepositories.add(central_repo);
          token = token.substring(1);
        }
        remoteRepositories
            .add(new RemoteRepository(null, "default", token));
      } else if (token.contains(":")) {
        // Jar, application and local repository take the last matching token, so a later token
        // replaces an earlier one.
        jar = token;
      } else if (token.contains(".")) {
        application = token;
      } else {
        localRepository = token;
      }
    }
    return new Configuration(jar, application, remoteRepositories,
        localRepository);
  }

}
