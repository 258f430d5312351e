/*
 * Record for packet types other than 1 and 2, with only the base accessors.
 */
package app.bytes;

public class UnknownRecord extends Record {
	public UnknownRecord(Packet packet) {
		super(packet);
	}
}
