// Stand-in for the host game's PacketByteBuf: ints written as four big-endian bytes and read back in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public class class_2540 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int readIndex;

    public class_2540 method_53002(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            bytes.write(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        byte[] data = bytes.toByteArray();
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | data[readIndex++] & 0xFF;
        }
        return value;
    }
}
