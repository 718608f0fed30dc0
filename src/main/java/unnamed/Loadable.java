/*
 * Contract for objects read from a stream or bound to an Event.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Loadable {

    void read(DataInputStream in) throws IOException;

    void bind(Event data);
}
