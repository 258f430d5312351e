/*
 * Reads packets in sequence from an AudioCacheEntry by byte position. next reads a 20-byte header
 * at position, parses it, applies the optional filter, reads the body if wanted, and advances by
 * the record's size. readAt reads at any position without moving position. One Packet, buffer and
 * Result are shared, so every call overwrites the previous record.
 */
package app.bytes;

import org.mivonia.voicelibrary.cache.CacheException;

import app.cache.AudioCacheEntry;

public class PacketReader {
	public AudioCacheEntry source;
	/**
	 * Byte offset of the next header in the source; rewind sets it back to 0.
	 */
	public long position = 0;
	public byte[] buffer;
	public Packet packet;
	public Result result;

	public PacketReader(AudioCacheEntry source) {
		this.source = source;
		this.packet = new Packet();
		this.result = new Result();
	}

	/**
	 * With headerOnly true, the record is returned without its body being read. Records the
	 * filter rejects are skipped by their full size. The same Result is reused on every call.
	 */
	public Result next(RecordFilter filter, boolean headerOnly) throws CacheException {
		if (buffer == null) {
			// 1024 bytes at first; readRecord replaces it when a body is larger.
			buffer = new byte[1024];
		}
		while (true) {
			final long position = this.position;
			int len = source.read(buffer, position, packet.getHeaderSize());
			if (len == 0) {
				result.status = 2;
				result.record = null;
			} else if (len == -1) {
				result.status = 1;
				result.record = null;
			} else if (!packet.parseHeader(buffer)) {
				result.status = 3;
				result.record = null;
			} else {
				Record record = packet.getRecord(position);
				if (filter != null && !filter.accept(record)) {
					// Skips by the full size, which includes the header and 4 extra bytes; a body
					// length of 100 skips 124.
					this.position += record.getSize();
					// Only this path loops; every other branch returns.
					continue;
				}
				if (!headerOnly) {
					// The header is already parsed here, so only the body is read.
					record = readRecord(position, false);
				}
				if (record == null) {
					result.status = 3;
					result.record = null;
				} else {
					result.status = 0;
					result.record = record;
					// Position advances only on success, so after an error the next call reads the
					// same offset again.
					this.position += record.getSize();
				}
			}
			return result;
		}
	}

	public Record readAt(long position) throws CacheException {
		return readRecord(position, true);
	}

	public final Record readRecord(long position, boolean readHeader) throws CacheException {
		if (buffer == null) {
			buffer = new byte[1024];
		}
		if (readHeader) {
			int len = source.read(buffer, position, packet.getHeaderSize());
			if (len == 0) {
				return null;
			} else if (len == -1) {
				return null;
			} else if (!packet.parseHeader(buffer)) {
				return null;
			}
		}
		Record record = packet.getRecord(position);
		// Equal to length + 4, so the trailing 4 bytes are read as part of the body; a length of
		// 100 gives 104.
		int bodySize = record.getSize() - packet.getHeaderSize();
		if (bodySize <= 0) {
			return null;
		}
		// Checks the last byte first, so a truncated record fails before any large allocation.
		if (source.read(buffer, position + packet.getHeaderSize() + bodySize - 1, 1) != 1) {
			return null;
		}
		// The buffer only grows and is kept for later calls.
		if (buffer.length < bodySize) {
			try {
				buffer = new byte[bodySize];
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
		if (source.read(buffer, position + packet.getHeaderSize(), bodySize) != bodySize) {
			return null;
		}
		// Copies the body into the packet, which grows packet.data to fit.
		record.write(0, buffer, 0, bodySize);
		return record;
	}

	public void rewind() {
		position = 0;
	}

	/*
	 * status: 0 success, 1 source read returned -1, 2 source read returned 0,
	 * 3 invalid header or record.
	 */
	public static class Result {
		public int status = 0;
		public Record record = null;
	}

	public interface RecordFilter {
		boolean accept(Record record);
	}
}
