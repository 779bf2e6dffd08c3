package veldera.engine;

import veldera.engine.internal.Aether;
import veldera.engine.internal.ConfigurationImpl;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
  * Resolves the configured application artifact with Aether and starts it.
  * 
  */
public class Engine {

  private Application application;
  private String[] arguments;

  public Engine() {}

  public void init(String[] arguments) {
    this.arguments = arguments;
  }

  public void start() throws Exception {
    // The application is specified on the command-line. If the application is not specified
    // then we load it from a config file, created if necessary.
    Configuration config = arguments.length == 0 
                         ? ConfigurationImpl.load() 
                         : ConfigurationImpl.parse(arguments);

    // grab the artifact plus all its dependencies
    List<URL> urls = Aether.resolve(config);

    // The parent is the engine's own loader, so the application's Application type resolves to
    // this one and the cast below succeeds.
    URLClassLoader classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), 
                                                    Engine.class.getClassLoader());

    // the application is a Scala object; its singleton instance lives in the MODULE$ field
    Class<?> clazz = classLoader.loadClass(config.getApplication());
    // A class without a static MODULE$ field throws NoSuchFieldException here.
    Field field = clazz.getDeclaredField("MODULE$");
    Application application = (Application)field.get(null);

    // Set before start so code in the application that uses the context loader sees the resolved
    // jars.
    Thread.currentThread().setContextClassLoader(classLoader);
  
    application.start();

    // Stored only after start returns, so a failed start leaves stop() with nothing to stop.
    this.application = application;
  }

  public void stop() {
    if(application != null) {
      application.stop();
    } 
  }

  public void destroy() {}

  public static void main(String[] args) throws Exception {
    Engine engine = new Engine();
    engine.init(args);
    engine.start();
  }

}
