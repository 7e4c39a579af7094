// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: only the members this project calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A packet buffer over another ByteBuf, sharing its bytes; this view keeps its own reader and writer index.
 * Adds the game's VarInt, string, UUID, enum, id, position and NBT encodings. The static forms work on any ByteBuf.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (" + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        byte[] bytes = new byte[readVarInt(buf)];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (" + s.length() + " characters, max " + maxLength + ")");
        }
        return s;
    }

    /** Writes a tag as its type id and payload; null is written as the END id. */
    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        buf.writeByte(tag == null ? Tag.TAG_END : tag.getId());
        if (tag != null) {
            writePayload(buf, tag);
        }
    }

    /** The compound written by {@link #writeNbt(ByteBuf, Tag)}, or null for null or another tag type. */
    @Nullable
    public static CompoundTag readNbt(ByteBuf buf) {
        byte id = buf.readByte();
        return id == Tag.TAG_END ? null : readPayload(buf, id) instanceof CompoundTag c ? c : null;
    }

    private static void writePayload(ByteBuf buf, Tag tag) {
        switch (tag) {
            case ByteTag t -> buf.writeByte(t.getAsByte());
            case ShortTag t -> buf.writeShort(t.getAsShort());
            case IntTag t -> buf.writeInt(t.getAsInt());
            case LongTag t -> buf.writeLong(t.getAsLong());
            case FloatTag t -> buf.writeFloat(t.getAsFloat());
            case DoubleTag t -> buf.writeDouble(t.getAsDouble());
            case StringTag t -> writeUtf(buf, t.getAsString(), Integer.MAX_VALUE);
            case IntArrayTag t -> {
                writeVarInt(buf, t.getAsIntArray().length);
                for (int i : t.getAsIntArray()) {
                    buf.writeInt(i);
                }
            }
            case ListTag t -> {
                buf.writeByte(t.getElementType());
                writeVarInt(buf, t.size());
                t.forEach(e -> writePayload(buf, e));
            }
            case CompoundTag t -> {
                for (String key : t.getAllKeys()) {
                    buf.writeByte(t.get(key).getId());
                    writeUtf(buf, key, Integer.MAX_VALUE);
                    writePayload(buf, t.get(key));
                }
                buf.writeByte(Tag.TAG_END);
            }
            default -> throw new IllegalArgumentException("Unsupported tag " + tag);
        }
    }

    private static Tag readPayload(ByteBuf buf, byte id) {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(buf.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(buf.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readUtf(buf, Integer.MAX_VALUE));
            case Tag.TAG_INT_ARRAY:
                int[] ints = new int[readVarInt(buf)];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = buf.readInt();
                }
                return new IntArrayTag(ints);
            case Tag.TAG_LIST:
                byte type = buf.readByte();
                ListTag list = new ListTag();
                for (int i = readVarInt(buf); i > 0; i--) {
                    list.add(readPayload(buf, type));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte t = buf.readByte(); t != Tag.TAG_END; t = buf.readByte()) {
                    compound.put(readUtf(buf, Integer.MAX_VALUE), readPayload(buf, t));
                }
                return compound;
            default:
                throw new IllegalStateException("Unknown tag type " + id);
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        writeUtf(this, s, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** Written as the constant's ordinal. */
    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        writeNbt(this, tag);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        return readNbt(this);
    }
}
