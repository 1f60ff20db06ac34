// Stand-in for the host runner's Resource.
package cucumber.runtime.io;

import java.io.IOException;
import java.io.InputStream;

public interface Resource {
    String getPath();

    InputStream getInputStream() throws IOException;
}
