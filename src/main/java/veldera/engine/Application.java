package veldera.engine;

/**
  * Applications will need to implement this interface.
  *
  */
public interface Application {

  /**
    * Called by the engine to start the application.
    */
  void start();

  /**
    * Called by the engine when the app stops.
    */
  void stop();

}
