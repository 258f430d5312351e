/*
 * Base for typed views over a shared Packet: length and size come from the packet, while time is
 * kept per instance and set by Packet.getRecord.
 */
package app.bytes;

public abstract class Record {
	public Packet packet;
	public long time;

	public Record(Packet packet) {
		this.packet = packet;
	}

	public boolean write(int index, byte[] data, int offset, int len) {
		return packet.writeAt(index, data, offset, len);
	}

	public int getLength() {
		return packet.length;
	}

	public int getSize() {
		return packet.bufferSize(packet.length);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
