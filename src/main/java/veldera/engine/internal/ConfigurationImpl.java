/*
 * Holds one immutable set of settings and builds it from three sources: command-line tokens, a
 * "name value" config file, or pure defaults. Each source leaves unknown settings as null and
 * passes them to the one constructor, which fills every null with a default. When the config file
 * is missing, the default settings are written to it, so that later runs read the same values
 * back. Reading, writing and the default remote repository share the constant names declared here.
 */
package veldera.engine.internal;

import veldera.engine.Configuration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.repository.LocalRepository;
import org.sonatype.aether.repository.RemoteRepository;
import org.sonatype.aether.util.artifact.DefaultArtifact;

/**
  * Implementation of the Configuration interface.  Holds the Maven coordinates
  * of the Veldera application (artifact), the application class, and
  * the remote and local repositories to be used for resolving dependencies.
  * 
  *
 */
public class ConfigurationImpl implements Configuration {

  private final static String DEFAULT_ARTIFACT = "org.veldera:veldera.core:[0,)";

  private final Artifact artifact;
  private final String application;
  private final RemoteRepository remoteRepository;
  private final LocalRepository localRepository;

  /**
   * Null means "not given" for each argument and is replaced by a default.
   */
  public ConfigurationImpl(String artifact, String application, String remoteRepository, 
                           String localRepository) {

    if(artifact == null) {
      artifact = DEFAULT_ARTIFACT;
    }

    // The string is parsed as group:artifact[:extension[:classifier]]:version, with "jar" as the
    // extension when none is given; a malformed string throws.
    this.artifact = new DefaultArtifact(artifact);
    this.application = application != null 
                     ? application : "veldera.Veldera$";
    // A user-given remote repository gets a null id and the "default" layout.
    this.remoteRepository = remoteRepository != null 
              ? new RemoteRepository(null, "default", remoteRepository) : central_repo;
    this.localRepository = localRepository != null ? new LocalRepository(localRepository) 
              : new LocalRepository(new File(System.getProperty("user.home") + "/.m2/repository"));
  }

  @Override
  public Artifact getArtifact() {
    return artifact;
  }

  @Override
  public String getApplication() {
    return application;
  }

  @Override
  public RemoteRepository getRemoteRepository() {
    return remoteRepository;
  }

  @Override
  public LocalRepository getLocalRepository() {
    return localRepository;
  }

  private final static String CONF_FILE = "veldera.conf";
  private final static String ARTIFACT = "artifact";
  private final static String APPLICATION = "application";
  private final static String REMOTE = "remote";
  private final static String LOCAL = "local";
  /**
   * Used only when writing; readLine accepts any line ending, so the file reads back on any
   * platform.
   */
  private final static String new_line = System.getProperty("line.separator");

  final static RemoteRepository central_repo = 
    new RemoteRepository("central", "default", "https://repo1.maven.org/maven2/");

  /**
   * Classifies each token by its shape, not its position, and a later token of the same kind
   * overwrites an earlier one. For "org.veldera:veldera.core:1.0 veldera.Veldera$ /tmp/repo", the
   * first token has a colon and becomes the artifact, the second has a dot and becomes the
   * application, and the third has neither and becomes the local path.
   */
  public static Configuration parse(String[] tokens) {
    String artifact = null;
    String application = null;
    String remote = null;
    String local = null;
    for(String token : tokens) {
      // Checked first because a URL also contains ':'. A leading '+', as the older Configuration
      // takes it, is dropped.
      if(token.contains("//")) {
        remote = token.startsWith("+") ? token.substring(1) : token;
      }
      else if(token.contains(":")) {
        artifact = token;
      }
      else if(token.contains(".")) {
        application = token;
      }
      else {
        // A token with no "//", colon or dot is taken as the local repository path.
        local = token;
      }
    }
    return new ConfigurationImpl(artifact, application, remote, local);
  }

  /**
   * Reads veldera.conf from the working directory; if it is absent, the defaults are written there
   * and used.
   */
  public static Configuration load() throws IOException {
    File configFile = new File(System.getProperty("user.dir"), CONF_FILE);
    Configuration config;
    // On a first run the defaults are used straight from memory, and the written file only matters
    // for later runs.
    if(!configFile.exists()) {
      config = new ConfigurationImpl(null, null, null, null);
      save(config, configFile);
    }
    else {   
      config = load(configFile.toURI().toURL());
    }
    return config;
  }

  /**
   * Each non-blank line must have exactly two whitespace-separated tokens, so a value containing
   * spaces is reported on stderr and skipped. Unknown names are ignored, a repeated name keeps its
   * last value, and a name that never appears falls back to the constructor default.
   */
  static ConfigurationImpl load(URL url) throws IOException {
    String artifact = null;
    String application = null;
    String remote = null;
    String local = null;

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(url.openStream()));
      String line = null;
      while((line = reader.readLine()) != null) {
        line = line.trim();
        if(line.isEmpty()) {
          continue;
        }
        String[] tokens = line.split("\\s+");
        if(tokens.length != 2) {
          System.err.println("Error: " + line);
          continue;
        }
        String name = tokens[0];
        String value = tokens[1];

        if(name.equals(ARTIFACT)) {
          artifact = value;
        }
        else if(name.equals(APPLICATION)) {
          application = value;
        }
        else if(name.equals(REMOTE)) {
          remote = value;
        }
        else if(name.equals(LOCAL)) {
          local = value;
        }
      }
    }
    finally {
      // The reader is still null if opening the stream failed; close tolerates that.
      close(reader);
    }
    return new ConfigurationImpl(artifact, application, remote, local);
  }

  static void save(Configuration config, File file) throws IOException {
    if(!file.exists()) {
      file.getParentFile().mkdirs();
      file.createNewFile();
    }

    BufferedWriter out = new BufferedWriter(new FileWriter(file));
    try {
      Artifact artifact = config.getArtifact();
      // Only group, artifact id and base version are written, so a default range such as "[0,)" is
      // saved as a range and resolved again on every run.
      writeAttribute(out, ARTIFACT, artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + 
                                    artifact.getBaseVersion());
      writeAttribute(out, APPLICATION, config.getApplication());
      writeAttribute(out, REMOTE, config.getRemoteRepository().getUrl());
      writeAttribute(out, LOCAL, config.getLocalRepository().getBasedir().toString());
      out.flush();
    }
    catch(IOException e) {
      e.printStackTrace(System.err);
    }
    finally {
      close(out);
    }
  }

  // writes "name value", padding the name to 12 characters
  private static void writeAttribute(BufferedWriter out, String name, String value) throws IOException {
    out.write(name);
    // Every name used here is at most 11 characters, so at least one space always separates name
    // and value, which the reader's split needs. For example, "application" gets 1 space and
    // "local" gets 7.
    for(int i = name.length(); i < 12; i++) {
      out.write(" ");
    }
    out.write(value);
    out.write(new_line);
  }

  /**
   * Skips null and swallows close errors, so cleanup in a finally block never replaces the
   * original exception.
   */
  private static void close(Closeable closeable) {
    if(closeable != null) {
      try {
        closeable.close();
      }
      catch(IOException e) {}
    }
  }

}
