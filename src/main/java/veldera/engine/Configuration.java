/*
 * Supplies what resolution needs: the artifact coordinates, the application class name, and the
 * remote and local repositories.
 */
package veldera.engine;

import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.repository.LocalRepository;
import org.sonatype.aether.repository.RemoteRepository;

public interface Configuration {

  Artifact getArtifact();

  String getApplication();

  RemoteRepository getRemoteRepository();

  LocalRepository getLocalRepository();

}
