// Stand-in for Minecraft's FriendlyByteBuf, over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    // An int goes as its unsigned 32 bits.
    public FriendlyByteBuf writeVarInt(int value) { return writeVarLong(value & 0xFFFFFFFFL); }
    public int readVarInt() { return (int) readVarLong(); }

    public FriendlyByteBuf writeVarLong(long value) {
        for (; (value & ~0x7FL) != 0; value >>>= 7) buf.writeByte((int) value & 0x7F | 0x80);
        buf.writeByte((int) value);
        return this;
    }

    /**
     * No length cap here, so any run of continuation bytes is read; Minecraft throws once a VarInt
     * passes 5 bytes or a VarLong passes 10.
     */
    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    }

    public FriendlyByteBuf writeBoolean(boolean value) { buf.writeBoolean(value); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public FriendlyByteBuf writeInt(int value) { buf.writeInt(value); return this; }
    public int readInt() { return buf.readInt(); }

    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length).buf.writeBytes(bytes);
        return this;
    }

    /**
     * No maximum length is checked, unlike Minecraft's readUtf, which rejects strings over 32767
     * characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) writeVarInt(value);
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readVarInt();
        return values;
    }

    public int readableBytes() { return buf.readableBytes(); }
    public byte[] toByteArray() { return ByteBufUtil.getBytes(buf, 0, buf.writerIndex()); }
}
