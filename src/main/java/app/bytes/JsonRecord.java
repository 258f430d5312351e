/*
 * Type-2 record whose body is one JSON object. encode builds the text in a reused StringBuilder
 * and stores its UTF-8 bytes as the packet body. decode parses the body back into the single
 * shared Info. Both work on the record's packet, so each decode overwrites the Info returned by
 * the previous one.
 */
package app.bytes;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;

public class JsonRecord extends Record {
	public static class Info {
		public long time;
		public String type;
		public int start;
		public int end;
		public String value;

		public int getEnd() {
			return end;
		}

		public int getStart() {
			return start;
		}

		public static void setEnd(Info info, int end) {
			info.end = end;
		}

		public static void setStart(Info info, int start) {
			info.start = start;
		}

		public static void setTime(Info info, long time) {
			info.time = time;
		}

		public static void setType(Info info, String type) {
			info.type = type;
		}

		public static void setValue(Info info, String value) {
			info.value = value;
		}
	}

	/**
	 * Reused across encode calls; reset clears it before each new object is built.
	 */
	public StringBuilder json = new StringBuilder();
	public Info info = new Info();

	public JsonRecord(Packet packet) {
		super(packet);
	}

	/**
	 * The packet header gets time, while the JSON "time" field gets writeTime and "dts" gets
	 * micro. Only value is escaped; type is inserted as given, so a quote in it would end the
	 * string early.
	 */
	public byte[] encode(long time, int micro, long writeTime, String type, int start, int end, String value) {
		reset();
		packet.setTime(time);
		json.append("{\"time\":");
		json.append(writeTime);
		json.append(",\"type\":\"");
		json.append(type);
		json.append("\",\"dts\":");
		json.append(micro);
		json.append(",\"start\":");
		json.append(start);
		json.append(",\"end\":");
		json.append(end);
		json.append(",\"value\":\"");
		JsonUtils.escape(value, json);
		json.append("\"}");
		// The body length is the UTF-8 byte count, not the character count, because the packet
		// length measures bytes.
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		packet.writeAt(0, bytes, 0, bytes.length);
		packet.setLength(bytes.length);
		return packet.toBytes();
	}

	/**
	 * Parses exactly length bytes after the 20-byte header. The opt getters turn missing keys into
	 * 0 or an empty string, and "dts" is not read back. Returns null after logging when the text
	 * is not valid JSON.
	 */
	public Info decode() {
		String json = new String(packet.data, packet.getHeaderSize(), packet.length, StandardCharsets.UTF_8);
		try {
			JSONObject jObj = new JSONObject(json);
			Info.setTime(info, jObj.optLong("time"));
			Info.setType(info, jObj.optString("type"));
			Info.setStart(info, jObj.optInt("start"));
			Info.setEnd(info, jObj.optInt("end"));
			Info.setValue(info, jObj.optString("value"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void reset() {
		json.setLength(0);
	}

	public JsonRecord() {
		this(new Packet(2));
	}
}
