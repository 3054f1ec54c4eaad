/*
 * Returns a new zero-capacity heap ByteBuffer on every call.
 */
package bytebuffer;

import java.nio.ByteBuffer;

public class EmptyByteBuffer {
    public static ByteBuffer create() {
        return ByteBuffer.allocate(0);
    }
}
