package veldera.engine.internal;

import org.sonatype.aether.transfer.AbstractTransferListener;
import org.sonatype.aether.transfer.TransferEvent;
import org.sonatype.aether.transfer.TransferResource;

/**
  * Prints a line to the console for each resource as its transfer begins, naming its URL.
  * 
  */
public class ConsoleTransferListener extends AbstractTransferListener {

  @Override
  public void transferInitiated(TransferEvent event) {
    TransferResource resource = event.getResource();
    System.out.println("Downloading: " + resource.getRepositoryUrl() + resource.getResourceName());
  }

}
