/*
 * Type-1 record whose body is raw bytes: encode stores a byte range as the packet body with a
 * timestamp, and read copies body bytes back out from an offset.
 */
package app.bytes;

public class BinaryRecord extends Record {
	public BinaryRecord(Packet packet) {
		super(packet);
	}

	public int read(int index, byte[] buffer, int dstPos, int count) {
		// Copies the whole count when that much body remains past index, otherwise only the rest;
		// with length 10, index 7 and count 5, it copies 3. Returns -1 when nothing remains.
		if (packet.length - index >= count) {
			System.arraycopy(packet.data, index + packet.getHeaderSize(), buffer, dstPos, count);
			return count;
		} else if (packet.length - index > 0) {
			System.arraycopy(packet.data, index + packet.getHeaderSize(), buffer, dstPos, packet.length - index);
			return packet.length - index;
		}
		return -1;
	}

	public byte[] encode(long time, byte[] data, int offset, int len) {
		packet.setTime(time);
		packet.writeAt(0, data, offset, len);
		packet.setLength(len);
		return packet.toBytes();
	}

	public BinaryRecord() {
		this(new Packet(1));
	}

	public void reset() {
	}
}
