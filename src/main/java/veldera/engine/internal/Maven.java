/*
 * Downloads a configured artifact and its transitive dependencies through Aether. resolve first
 * builds a repository system and a session bound to the configured local repository, then collects
 * the dependency graph against the configured remote repositories, resolves it, and returns the
 * graph flattened in preorder. The two private helpers only assemble the system and the session.
 */
package veldera.engine.internal;

import org.apache.maven.repository.internal.DefaultServiceLocator;
import org.apache.maven.repository.internal.MavenRepositorySystemSession;
import org.sonatype.aether.RepositorySystem;
import org.sonatype.aether.RepositorySystemSession;
import org.sonatype.aether.collection.CollectRequest;
import org.sonatype.aether.collection.DependencyCollectionException;
import org.sonatype.aether.connector.async.AsyncRepositoryConnectorFactory;
import org.sonatype.aether.graph.Dependency;
import org.sonatype.aether.graph.DependencyNode;
import org.sonatype.aether.repository.LocalRepository;
import org.sonatype.aether.resolution.DependencyRequest;
import org.sonatype.aether.resolution.DependencyResolutionException;
import org.sonatype.aether.spi.connector.RepositoryConnectorFactory;
import org.sonatype.aether.util.graph.PreorderNodeListGenerator;

/**
 * Provides a facility for resolving artifacts via Maven repositories.
 * 
 */
public class Maven {

  /**
   * Download the artifact (and all transitive dependencies) described in the
   * configuration spec passed.
   * 
   * @param config
   *          The configuration spec.
   * @return A Node Generator containing all resolved artifacts.
   * @throws DependencyCollectionException
   * @throws DependencyResolutionException
   */
  public static PreorderNodeListGenerator resolve(Configuration config)
      throws DependencyCollectionException,
      DependencyResolutionException {

    PreorderNodeListGenerator nlg = new PreorderNodeListGenerator();

    RepositorySystem repoSystem = newRepositorySystem();
    RepositorySystemSession session = newSession(repoSystem,
        config.getLocalRepository());

    CollectRequest collectRequest = new CollectRequest();
    // The root dependency uses compile scope, so the graph is built from the artifact's
    // compile-time dependency tree.
    collectRequest.setRoot(new Dependency(config.getArtifact(), "compile"));
    collectRequest.setRepositories(config.getRemoteRepositories());
    DependencyNode node = repoSystem.collectDependencies(session,
        collectRequest).getRoot();
    // A null filter means every collected node is resolved.
    DependencyRequest dependencyRequest = new DependencyRequest(node, null);
    repoSystem.resolveDependencies(session, dependencyRequest);
    // The graph is walked only after resolution, so the listed nodes carry the artifacts that
    // resolveDependencies filled in.
    node.accept(nlg);
    return nlg;
  }

  private static RepositorySystemSession newSession(RepositorySystem system,
      LocalRepository localRepository) {
    MavenRepositorySystemSession session = new MavenRepositorySystemSession();
    session.setLocalRepositoryManager(system
        .newLocalRepositoryManager(localRepository));
    return session;
  }

  private static RepositorySystem newRepositorySystem() {
    DefaultServiceLocator locator = new DefaultServiceLocator();
    // Registering the async connector factory lets the system reach remote repositories; without a
    // connector no download can happen.
    locator.addService(RepositoryConnectorFactory.class,
        AsyncRepositoryConnectorFactory.class);
    return locator.getService(RepositorySystem.class);
  }

}
