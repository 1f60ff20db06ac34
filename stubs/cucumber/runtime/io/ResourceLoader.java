// Stand-in for the host runner's ResourceLoader.
package cucumber.runtime.io;

public interface ResourceLoader {
    Iterable<Resource> resources(String path, String suffix);
}
