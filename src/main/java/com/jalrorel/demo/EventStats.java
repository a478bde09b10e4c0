/*
 * Keeps a queue of timestamped events in memory, saves it through Util storage and uploads it as
 * JSON in an HTTP POST on background threads. record appends an event and starts a FlushTask
 * thread. init clears the queue, reloads it from storage and starts a send. run posts the header
 * plus every queued event and, if the reply body is "0", drops what it sent and saves. The events
 * Vector is shared by all paths and guarded by its own monitor. cacheKey serializes load and save,
 * statsUrl serializes uploads, and cacheKey is always taken before events.
 */
package com.jalrorel.demo;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

final class EventStats implements Runnable {
  private static final byte[] statsUrl = new byte[]
    { 104, 116, 116, 112, 58, 47, 47, 103, 97, 109, 101, 115, 116, 97,
      116, 115, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99,
      111, 109, 47, 103, 97, 109, 101, 95, 101, 118, 101, 110, 116, 47 };
  private static final byte[] cacheKey = new byte[]
    { 68, 77, 79, 95, 65, 78, 76, 84, 67, 83, 95, 69, 86, 78,
      84, 83 };

  private static final int MAX_EVENTS = 500;
  /**
   * Oldest first; every access takes this Vector's monitor so record, load, save and run see a
   * consistent list.
   */
  private static final Vector events = new Vector();
  /**
   * Written by save from AppContext.language and restored by load; sent as the "lang" header
   * field.
   */
  private static String lang = "";

  private EventStats() {
  }

  /**
   * Truncate string if it is too long, or substitute by default if it's
   * null.
   * @param s string to check
   * @param maxLen maximum length allowed
   * @return string "s" if it's within range, truncated string if s.length()
   * is too long, and empty string if s == null.
   */
  private static final String truncate(String s, int maxLen) {
    if (s == null) {
      s = "";
    } else if (s.length() > maxLen) {
      s = s.substring(0, maxLen);
    }
    return s;
  }

  public static final void flush() {
    save();
  }

  public static final void record(String type, String[] params) {
    if (type == null) {
      return;
    }
    synchronized (events) {
      // Timestamped when recorded, not when sent.
      EventRecord evt = new EventRecord(System.currentTimeMillis(),
                                        type, params);
      events.addElement(evt);
      // Caps the queue at MAX_EVENTS by dropping the oldest: adding a 501st event removes index 0,
      // so the size stays 500.
      if (events.size() > MAX_EVENTS) {
        events.remove(0);
      }
    }
    new Thread(new FlushTask()).start();
    Thread.yield();
  }

  public static final void sendAsync() {
    new Thread(new EventStats()).start();
    Thread.yield();
  }

  /**
   * Reads the layout that save writes (UTF language, int count, then each record) and appends the
   * records to events without clearing it, so init clears first. A null stream means nothing is
   * stored, which adds no events and leaves lang unchanged. A read failure is logged and
   * swallowed, and any records already read stay queued.
   */
  private static final void load() {
    synchronized (cacheKey) {
      try {
        DataInputStream dis = Util.openData(new String(cacheKey), true);
        synchronized (events) {
          if (dis != null) {
            lang = dis.readUTF();
            int count = dis.readInt();
            for (int i = 0; i < count; ++i) {
              EventRecord evt = new EventRecord();
              evt.readFrom(dis);
              events.add(evt);
            }
          }
        }
        Util.closeStream(dis);
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /**
   * Builds the JSON object that opens every upload, with fixed game fields and device fields cut
   * to size. For example, a language of "en_US_x" is sent as "en_US" because of the 5-character
   * limit.
   */
  private static final String buildHeader() {
    String header = "";
    header += "\"game_id\":\"" + "292" + "\"";
    header += ",\"game_type\":\"" + "lite" + "\"";
    header += ",\"prov_id\":\"" + "629" + "\"";
    header += ",\"user_id\":\"\"";
    header += ",\"device_id\":\""
        + truncate(Util.getDeviceId2(), 64) + "\"";
    header += ",\"channel\":\""
        + truncate(Util.getProperty("channel", ""), 32) + "\"";
    header += ",\"phone_sys_id\":\""
        + truncate(Util.getDeviceName(), 128) + "\"";
    header += ",\"version\":\""
        + truncate(Util.getAppVersion(), 16) + "\"";
    header += ",\"lang\":\""
        + truncate(getLang(), 5) + "\"";
    return "{" + header + "}";
  }

  private static final String getLang() {
    String lng = lang;
    if (lng == null) {
      // Substitutes "mu" only when lang is null.
      lng = "mu";
    }
    return lng == null ? "" : lng;
  }

  static void persist() {
    save();
  }

  public static final void init() {
    synchronized (cacheKey) {
      synchronized (events) {
        events.clear();
        load();
        sendAsync();
      }
    }
  }

  /**
   * Copies AppContext.language into lang before writing, so later headers carry the language seen
   * at the most recent save. Serialization happens under the events lock, and the write to storage
   * happens after that lock is released but while cacheKey is still held.
   */
  private static final void save() {
    synchronized (cacheKey) {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        synchronized (events) {
          lang = AppContext.language;
          if (lang == null)
            lang = ""; 
          dos.writeUTF(lang);
          int size = events.size();
          dos.writeInt(size);
          for (int i = 0; i < size; ++i) {
            EventRecord evt = (EventRecord) events.elementAt(i);
            evt.writeTo(dos);
          }
        }
        byte[] data = baos.toByteArray();
        Util.saveData(new String(cacheKey), data, true);
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  public void run() {
    String postData = null;
    synchronized (statsUrl) {
      HttpURLConnection con = null;
      DataInputStream dis = null;
      try {
        int size;
        // The count is captured here so that only these events are removed later, even if record
        // adds more during the POST. For example, with 3 queued and 2 recorded mid-request, a "0"
        // reply removes the first 3 and leaves the 2 new ones.
        synchronized (events) {
          size = events.size();
          if (size > 0) {
            String data = buildHeader();
            for (int i = 0; i < size; ++i) {
              EventRecord evt = (EventRecord) events.elementAt(i);
              data += "," + evt.toJson();
            }
            // Produces a body such as [{header},{event1},{event2}], with the header object as the
            // first element.
            data = "[" + data + "]";
            postData = data;
          }
        }
        if (postData != null) {
          String urlStr = new String(statsUrl);
          URL url = new URL(urlStr);
          con = (HttpURLConnection) url.openConnection();
          int ver = Build.VERSION.SDK_INT;
          // Below API 14 input and output are enabled explicitly before the POST body is written.
          if (ver < 14) {
            con.setDoInput(true);
            con.setDoOutput(true);
          }
          con.setRequestMethod("POST");
          con.setRequestProperty("Content-type",
                                 "application/octet-stream");
          con.setRequestProperty("Connection", "close");
          OutputStream os = con.getOutputStream();
          os.write(postData.getBytes());
          os.close();
          String answer = null;
          if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            byte[] data = null;
            int len = con.getContentLength();
            dis = new DataInputStream(con.getInputStream());
            // A negative length means the server sent no Content-Length, so the body is read byte
            // by byte until end of stream; otherwise exactly len bytes are read.
            if (len < 0) {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream(baos);
              int c;
              while ((c = dis.read()) >= 0) {
                dos.write(c);
              }
              data = baos.toByteArray();
            } else if (len >= 0) {
              data = new byte[len];
              dis.readFully(data);
            }
            Util.closeStream(dis);
            answer = new String(data);
          }
          System.out.println("DCall stat resp '" + answer + "'");
          // Any status other than 200, or any body other than "0", leaves the queue untouched so
          // the same events are sent again next time.
          if ("0".equals(answer)) {
            synchronized (events) {
              for (int i = 0; i < size; ++i) {
                if (events.size() > 0) {
                  events.remove(0);
                }
              }
            }
            save();
          }
        }
      } catch (UnknownHostException uhe) {
        // ignore DNS failure
      } catch (Throwable th) {
        th.printStackTrace();
      } finally {
        // Runs on success and on every caught failure; a DNS failure is dropped silently, while
        // other errors are logged.
        Util.closeStream(dis);
        Util.disconnectQuietly(con);
      }
    }
  }

}
