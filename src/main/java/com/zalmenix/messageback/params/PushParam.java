/*
 * Plain holder for one stored push record (row id, notify id, push type, sequence number), with
 * setData turning every remaining row of a Cursor into a list.
 */
package com.zalmenix.messageback.params;

import android.database.Cursor;

import java.util.ArrayList;

public class PushParam {
  int id;
  long notifyId;
  String push_type;
  long seqno;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public long getNotifyId() {
    return notifyId;
  }

  public void setNotifyId(long notifyId) {
    this.notifyId = notifyId;
  }

  public String getPush_type() {
    return push_type;
  }

  public void setPush_type(String push_type) {
    this.push_type = push_type;
  }

  public long getSeqno() {
    return seqno;
  }

  public void setSeqno(long seqno) {
    this.seqno = seqno;
  }

  public static ArrayList<PushParam> setData(Cursor c)
  {
    // Column indexes are looked up once, before the loop, and reused for every row.
    int _id = c.getColumnIndex("_id");
    int notify_id = c.getColumnIndex("notify_id");
    int push_type = c.getColumnIndex("push_type");
    int seqno = c.getColumnIndex("seqno");

    ArrayList<PushParam> list = new ArrayList<>();
    // Reads from the cursor's current position forward, so rows it has already moved past are
    // skipped; the cursor is left open for the caller to close.
    while (c.moveToNext())
    {
      PushParam param = new PushParam();
      param.setId(c.getInt(_id));
      param.setNotifyId(c.getLong(notify_id));
      param.setPush_type(c.getString(push_type));
      param.setSeqno(c.getLong(seqno));

      list.add(param);
    }

    return list;
  }
}
