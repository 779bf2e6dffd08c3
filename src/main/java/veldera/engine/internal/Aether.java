/*
 * Turns a Configuration into the class path of the configured application. It resolves the
 * artifact's full compile-scope dependency graph through Aether, downloading into the local
 * repository, and returns the files as URLs. A fresh repository system and session are built on
 * every call; nothing is shared between calls. A version range is first narrowed to one concrete
 * version, because the graph is collected for a single artifact version.
 */
package veldera.engine.internal;

import veldera.engine.Configuration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.repository.internal.DefaultServiceLocator;
import org.apache.maven.repository.internal.MavenRepositorySystemSession;
import org.sonatype.aether.RepositorySystem;
import org.sonatype.aether.RepositorySystemSession;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.collection.CollectRequest;
import org.sonatype.aether.collection.DependencyCollectionException;
import org.sonatype.aether.connector.async.AsyncRepositoryConnectorFactory;
import org.sonatype.aether.graph.Dependency;
import org.sonatype.aether.graph.DependencyNode;
import org.sonatype.aether.repository.LocalRepository;
import org.sonatype.aether.repository.RemoteRepository;
import org.sonatype.aether.resolution.DependencyRequest;
import org.sonatype.aether.resolution.DependencyResolutionException;
import org.sonatype.aether.resolution.VersionRangeRequest;
import org.sonatype.aether.resolution.VersionRangeResolutionException;
import org.sonatype.aether.resolution.VersionRangeResult;
import org.sonatype.aether.spi.connector.RepositoryConnectorFactory;
import org.sonatype.aether.util.artifact.DefaultArtifact;
import org.sonatype.aether.util.graph.PreorderNodeListGenerator;
import org.sonatype.aether.version.Version;

/**
  * Implements the logic for calling Aether.
  * 
  */
public class Aether {

  /**
   * Returns one URL per resolved file, in the preorder of the dependency graph, so the root
   * artifact comes before its dependencies; a class loader built from this list searches them in
   * that order.
   */
  public static List<URL> resolve(Configuration config) 
      throws DependencyCollectionException, DependencyResolutionException, 
        MalformedURLException, VersionRangeResolutionException {
    List<URL> urls = new ArrayList<>();
    for(File file : nodeList(config).getFiles()) {
      urls.add(file.toURI().toURL());
    }
    return urls;
  }

  static PreorderNodeListGenerator nodeList(Configuration config) 
    throws DependencyCollectionException, DependencyResolutionException,
           MalformedURLException, VersionRangeResolutionException {

    // Visits the graph after resolution and records nodes in preorder; its file list only covers
    // nodes that have a resolved file.
    PreorderNodeListGenerator nlg = new PreorderNodeListGenerator();
    RepositorySystem repoSystem = newRepositorySystem();
    RepositorySystemSession session = newSession(repoSystem, config.getLocalRepository());

    Artifact artifact = config.getArtifact();
    // a version range is replaced by the highest matching version
    if(artifact.getVersion().charAt(0) == '[') {
      // The range is looked up only in the configured remote repository. For the default version
      // "[0,)" every published version matches.
      VersionRangeRequest rangeRequest = new VersionRangeRequest();
      rangeRequest.setArtifact(config.getArtifact());
      rangeRequest.addRepository(config.getRemoteRepository());

      VersionRangeResult rangeResult = repoSystem.resolveVersionRange(session, rangeRequest);
      Version version = rangeResult.getHighestVersion();
      // An empty match throws here, so no dependency collection starts for a range that matches
      // nothing.
      if(version == null) {
        throw new VersionRangeResolutionException(rangeResult, "No version matches " + artifact);
      }

      // Rebuilt from group, artifact id and extension with the concrete version, so collection
      // gets a plain version such as "1.2" instead of the range text.
      artifact = new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), 
                                     artifact.getExtension(), version.toString());   
    }

    CollectRequest collectRequest = new CollectRequest();
    // The root is requested with compile scope, and the same single remote repository is used for
    // the whole graph.
    collectRequest.setRoot(new Dependency(artifact, "compile"));
    List<RemoteRepository> repositories = new ArrayList<>();
    repositories.add(config.getRemoteRepository());
    collectRequest.setRepositories(repositories);
    // Collection only builds the dependency graph from metadata; the artifact files are not
    // fetched yet.
    DependencyNode node = repoSystem.collectDependencies(session, collectRequest).getRoot();
    // A null filter resolves every node of the graph. Resolution downloads the files and attaches
    // them to the nodes, which the traversal below relies on; this must run before the traversal
    // or the file list would be empty.
    repoSystem.resolveDependencies(session, new DependencyRequest(node, null));
    node.accept(nlg);

    return nlg;
  }

  /**
   * The local repository manager decides where downloaded files are stored and where earlier
   * downloads are reused.
   */
  private static RepositorySystemSession newSession(RepositorySystem system, LocalRepository localRepository) {
      MavenRepositorySystemSession session = new MavenRepositorySystemSession();
      session.setLocalRepositoryManager(system.newLocalRepositoryManager(localRepository));
      session.setTransferListener(new ConsoleTransferListener());
      return session;
  }

  private static RepositorySystem newRepositorySystem() {
      DefaultServiceLocator locator = new DefaultServiceLocator();
      // Registers the async connector for remote transfers; the locator supplies its default
      // implementations for the other services of the repository system.
      locator.addService(RepositoryConnectorFactory.class, AsyncRepositoryConnectorFactory.class);
      return locator.getService(RepositorySystem.class);
  }

}
