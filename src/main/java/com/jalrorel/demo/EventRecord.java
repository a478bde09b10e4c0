/*
 * Holds one recorded event (time, type, parameters) and turns it into two forms: a binary record
 * written by writeTo and read back by readFrom in the same field order, and a one-line JSON object
 * from toJson. readFrom fills a record made with the empty constructor.
 */
package com.jalrorel.demo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One recorded event: when, what type, and its parameters. Stored with writeTo/readFrom and sent
 * as one JSON object.
 */
final class EventRecord {
	private long time;
	private String type;
	private String[] params;

	EventRecord() {
	}

	EventRecord(long time, String type, String[] params) {
		this.time = time;
		this.type = type;
		this.params = params;
	}

	void writeTo(DataOutputStream dos) throws IOException {
		dos.writeLong(time);
		dos.writeUTF(type);
		// A null params array is written as count 0, so readFrom gives back an empty array, not
		// null.
		int count = params == null ? 0 : params.length;
		dos.writeInt(count);
		for (int i = 0; i < count; ++i) {
			// Null entries are stored as "", so they read back as "".
			dos.writeUTF(params[i] == null ? "" : params[i]);
		}
	}

	void readFrom(DataInputStream dis) throws IOException {
		time = dis.readLong();
		type = dis.readUTF();
		// The count written before the entries sizes the array.
		params = new String[dis.readInt()];
		for (int i = 0; i < params.length; ++i) {
			params[i] = dis.readUTF();
		}
	}

	String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"time\":").append(time);
		sb.append(",\"type\":\"").append(escape(type)).append("\"");
		sb.append(",\"params\":[");
		for (int i = 0; params != null && i < params.length; ++i) {
			if (i > 0)
				sb.append(",");
			sb.append("\"").append(escape(params[i])).append("\"");
		}
		sb.append("]}");
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
