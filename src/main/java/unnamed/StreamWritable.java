/*
 * Writes an object to a DataOutputStream and reports how many bytes it writes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public interface StreamWritable {
    void write(DataOutputStream output) throws IOException;

    int getByteCount();
}
