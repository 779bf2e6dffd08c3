// A stand-in for the maker's application veldera.Veldera$, which can't be had here: it only
// prints a line when the engine starts it and when the engine stops it.
package veldera;

import veldera.engine.Application;

public final class Veldera$ implements Application {

  public static final Veldera$ MODULE$ = new Veldera$();

  @Override
  public void start() {
    System.out.println("Veldera stand-in started");
  }

  @Override
  public void stop() {
    System.out.println("Veldera stand-in stopped");
  }

}
