/*
 * Serves the files under root over HTTP on a free loopback port, while publish writes compiled
 * jars, poms and metadata there in Maven layout. A test constructs the server, publishes, then
 * hands url() to the code that resolves artifacts, and close stops it.
 */
package veldera.engine;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;

/**
 * A Maven repository laid out in a folder and served over HTTP on 127.0.0.1, for the tests.
 */
public class RepositoryServer implements AutoCloseable {

  private final Path root;
  private final HttpServer server;

  public RepositoryServer(Path root) throws IOException {
    this.root = root;
    // Port 0 lets the system pick a free port, which url() reads back from getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // For "/org/example/app/maven-metadata.xml" the leading slash is dropped and the rest
      // resolves under root, and normalize collapses ".." so the startsWith check keeps every
      // served file inside root.
      Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
      if(!file.startsWith(root) || !Files.isRegularFile(file)) {
        // A length of -1 sends the 404 with no body.
        exchange.sendResponseHeaders(404, -1);
      }
      else {
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try(OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      }
      // Closing here ends the exchange in both branches, including the 404 one where no body
      // stream was opened.
      exchange.close();
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /**
   * Publishes group:artifact at each version, with its pom and maven-metadata.xml. Its jar holds
   * the Scala-style object app.Main$, whose start() and stop() set the system properties
   * "app.started" and "app.stopped" to its version.
   */
  public void publish(String group, String artifact, String... versions) throws Exception {
    Path dir = root.resolve(group.replace('.', '/')).resolve(artifact);
    StringBuilder list = new StringBuilder();
    for(String version : versions) {
      // Each version compiles in its own temporary folder, so the Main$ class of one version never
      // overwrites another's.
      Path src = Files.createTempDirectory("app");
      Path source = src.resolve("Main$.java");
      write(source, "package app; public final class Main$ implements veldera.engine.Application {"
          + " public static final Main$ MODULE$ = new Main$();"
          + " public void start() { System.setProperty(\"app.started\", \"" + version + "\"); }"
          + " public void stop() { System.setProperty(\"app.stopped\", \"" + version + "\"); } }");
      // javac gets the location holding Application as its classpath, so the generated class can
      // implement veldera.engine.Application.
      String classes = new File(Application.class.getProtectionDomain().getCodeSource()
          .getLocation().toURI()).getPath();
      // Null streams fall back to System.in, out and err, and the return code is ignored, so a
      // failed compile surfaces later as a missing class file.
      ToolProvider.getSystemJavaCompiler().run(null, null, null, 
          "-cp", classes, "-d", src.toString(), source.toString());
      // For org.example, app and 1.2 this gives root/org/example/app/1.2/app-1.2, to which .jar
      // and .pom are added.
      String name = dir.resolve(version).resolve(artifact + "-" + version).toString();
      Files.createDirectories(dir.resolve(version));
      try(JarOutputStream jar = new JarOutputStream(Files.newOutputStream(new File(name + ".jar").toPath()))) {
        jar.putNextEntry(new JarEntry("app/Main$.class"));
        jar.write(Files.readAllBytes(src.resolve("app/Main$.class")));
      }
      write(new File(name + ".pom").toPath(), "<project><modelVersion>4.0.0</modelVersion><groupId>"
          + group + "</groupId><artifactId>" + artifact + "</artifactId><version>" + version
          + "</version></project>");
      list.append("<version>").append(version).append("</version>");
    }
    // The metadata is written once after the loop and lists the versions in the order given, so a
    // second publish of the same artifact replaces the earlier list.
    write(dir.resolve("maven-metadata.xml"), "<metadata><groupId>" + group + "</groupId><artifactId>"
        + artifact + "</artifactId><versioning><versions>" + list + "</versions></versioning></metadata>");
  }

  private static void write(Path file, String text) throws IOException {
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public void close() {
    // A delay of 0 stops the server at once without waiting for open exchanges.
    server.stop(0);
  }

}
