/*
 * Holds one record at a time in a growable byte array: a 20-byte header first, then the body.
 * Writers fill the body with writeAt and setLength, then call toBytes to stamp the header. Readers
 * call parseHeader and then fill the body. getRecord keeps one Record per type, and all of them
 * share this packet's data and length.
 */
package app.bytes;

import java.util.Arrays;
import java.util.HashMap;

import logging.Logger;
import app.util.ByteUtils;

/*
 * Header (20 bytes): magic 0xa5 (short), version 1 (short), type (int),
 * body length (int), time (long).
 */
public class Packet {
	public HashMap<Integer, Record> records = new HashMap<>();
	public byte[] data;
	/**
	 * -1 means there is no valid header; reset and a failed parseHeader restore it.
	 */
	public int length = -1;

	public int type;
	public long time;

	public Packet() {
	}

	public Packet(int type) {
		this.type = type;
	}

	public boolean writeAt(int index, byte[] data, int offset, int len) {
		if (!ensureCapacity(bufferSize(index + len))) {
			return false;
		}
		System.arraycopy(data, offset, this.data, index + getHeaderSize(), len);
		return true;
	}

	public int getHeaderSize() {
		// Three 4-byte fields plus one 8-byte field make 20 bytes (the two shorts share one 4-byte
		// slot).
		return 4 * 3 + 8;
	}

	public int bufferSize(int length) {
		// Header plus body plus 4 more bytes; a body of 100 gives 124.
		return length + getHeaderSize() + 4;
	}

	/**
	 * Grows while keeping the existing bytes and never shrinks. A failed copy is logged and
	 * returns false, leaving the old array in place.
	 */
	public final boolean ensureCapacity(int size) {
		if (data == null) {
			data = new byte[size];
		} else if (data.length < size) {
			try {
				data = Arrays.copyOf(data, size);
			} catch (Throwable e) {
				Logger.log("MsgPacket", "oom : out of memory");
				return false;
			}
		}
		return true;
	}

	public boolean parseHeader(byte[] headerBytes) {
		type = ByteUtils.readInt(headerBytes, 4);
		length = ByteUtils.readInt(headerBytes, 8);
		time = ByteUtils.readLong(headerBytes, 12);
		// Fields are assigned before validation, so a failed check must reset them. The upper
		// bound on length keeps bufferSize(length) from overflowing an int.
		if (ByteUtils.readShort(headerBytes, 0) == 0xa5
			&& ByteUtils.readShort(headerBytes, 2) == 1
			&& length > 0
			&& length <= Integer.MAX_VALUE - bufferSize(0)) {
			if (!ensureCapacity(getHeaderSize())) {
				reset();
				return false;
			}
			// Only the header is copied here; the body is filled afterwards through writeAt.
			System.arraycopy(headerBytes, 0, data, 0, getHeaderSize());
			return true;
		} else {
			reset();
			return false;
		}
	}

	public int getType() {
		return type;
	}

	public byte[] toBytes() {
		// Returns an empty array when no length is set or the buffer cannot grow. Otherwise it
		// returns the backing array itself, which may be longer than the record.
		if (length <= 0) return new byte[0];
		if (!ensureCapacity(bufferSize(length))) return new byte[0];
		ByteUtils.writeShort((short) 0xa5, data, 0);
		ByteUtils.writeShort((short) 1, data, 2);
		ByteUtils.writeInt(type, data, 4);
		ByteUtils.writeInt(length, data, 8);
		ByteUtils.writeLong(time, data, 12);
		return data;
	}

	public void reset() {
		type = 0;
		time = 0;
		length = -1;
	}

	public void setLength(int length) {
		this.length = length;
		ensureCapacity(bufferSize(this.length));
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Looks up the record by the current type and creates it on first use. Types other than 1 and
	 * 2 get an UnknownRecord. The loop body runs at most once.
	 */
	public Record getRecord(long time) {
		Record record = records.get(getType());
		while (record == null) {
			switch (getType()) {
				case 1:
					record = new BinaryRecord(this);
					break;
				case 2:
					record = new JsonRecord(this);
					break;
				default:
					record = new UnknownRecord(this);
					break;
			}
			records.put(getType(), record);
		}
		// The time is set on the cached instance at every call, so it reflects the most recent
		// lookup.
		record.setTime(time);
		return record;
	}
}
