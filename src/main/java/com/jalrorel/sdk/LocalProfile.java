/*
 * Holds one player profile in memory and writes it to a record store: a string-keyed property
 * table, one achievement byte per slot, and data added by the subclass. Permanent properties are
 * kept under a fixed key prefix, and each value starts with a '1' or '0' enabled flag. Scores are
 * permanent properties under a second prefix. save writes the protocol number, the permanent
 * properties, the achievement count and bytes, then the onSave data, and load reads them back in
 * the same order. Each achievement array is sized from the shared count when it is first created,
 * so initLocalProfile must set that count first.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

abstract class LocalProfile {

  /**
   * Every permanent property key in props starts with this prefix; savePermanentProperties strips
   * it when writing and loadPermanentProperties adds it back.
   */
  final static String PERMANENT_PROP_PREF = "_9dTyU89_";

  /**
   * Comes after PERMANENT_PROP_PREF, so score table "x" is stored under both prefixes followed by
   * "x".
   */
  private final static String SCORE_PROP_PREF = "_9fYYScR01_";

  /**
   * Shared by all profiles; it sizes each lazily created achievement array and every copy that
   * getAchievements returns.
   */
  private final static XInt iAchievementsCnt = new XInt(0);

  /**
   * Written as the first int of each saved record; load reads the stored value back and passes it
   * to onLoad.
   */
  static int iCurrentRMSProtocol = 0;

  final static Object SAVE_LOAD_SYNCH = new Object();

  final static Object UI_SYNCH = new Object();

  /**
   * -1 means the profile has no record; load refuses any id below zero.
   */
  private int iProfileRMSID = -1;

  private String strProfileName = null;

  private final Hashtable props = new Hashtable();

  private byte[] achievements = null;

  protected LocalProfile() {
  }

  public final String getProfileName() {
    return (strProfileName == null) ? null : new String(strProfileName);
  }

  public void setScore(String strScoreTable, int iScore) {
    synchronized (SAVE_LOAD_SYNCH) {
      setPermanentProperty(SCORE_PROP_PREF + strScoreTable, iScore, true);
    }
  }

  public int getScore(String strScoreTable) {
    synchronized (SAVE_LOAD_SYNCH) {
      return getPermanentProperty(SCORE_PROP_PREF + strScoreTable, 0);
    }
  }

  /**
   * Merges by OR of the low bit of each byte, so a slot becomes 1 if either side has it set. Only
   * the shorter of the two lengths is merged. Example: existing {1,0,0} with input {0,1} gives
   * {1,1,0}. The result is a fresh copy.
   */
  public byte[] addAchievements(byte[] result) {
    synchronized (SAVE_LOAD_SYNCH) {
      if (this.achievements == null) this.achievements = new byte[iAchievementsCnt.get()];
      if (result != null) {
        for (int i = 0;
            (i < this.achievements.length) && (i < result.length);
            this.achievements[i] = (byte) ((this.achievements[i] & (byte) 1) | (result[i] & (byte) 1)), i++) ;
      }
      return getAchievements();
    }
  }

  public boolean addAchievement(int iID) {
    boolean res = false;
    synchronized (SAVE_LOAD_SYNCH) {
      if (this.achievements == null) this.achievements = new byte[iAchievementsCnt.get()];
      if ((iID >= 0) && (iID < this.achievements.length)) {
        // True only on the first unlock; an out-of-range id changes nothing and returns false.
        res = this.achievements[iID] == 0;
        this.achievements[iID] = (byte) 1;
      }
    }
    return res;
  }

  public byte[] getAchievements() {
    synchronized (SAVE_LOAD_SYNCH) {
      if (this.achievements == null) this.achievements = new byte[iAchievementsCnt.get()];
      // The copy has the current count's length, and slots past the stored array stay zero.
      final byte[] res = new byte[iAchievementsCnt.get()];
      System.arraycopy(this.achievements, 0, res, 0, this.achievements.length);
      return res;
    }
  }

  public boolean getAchievement(int iID) {
    boolean res = false;
    synchronized (SAVE_LOAD_SYNCH) {
      if (this.achievements == null) {
        this.achievements = new byte[iAchievementsCnt.get()];
      }
      // Only the exact byte 1 counts; both add methods store only 0 or 1.
      if ((iID >= 0) && (iID < this.achievements.length)) res = this.achievements[iID] == 1;
    }
    return res;
  }

  public final String getExtraData(String strPropName) {
    synchronized (props) {
      final String val = (String) this.props.get(strPropName);
      return val == null ? null : new String(val);
    }
  }

  public final String getPermanentProperty(String strPropName) {
    synchronized (props) {
      // getExtraData locks props again, which is allowed because Java monitors are reentrant.
      String val = this.getExtraData(PERMANENT_PROP_PREF + strPropName);
      // Drops the enabled flag character, so a stored "142" reads back as "42".
      if (val != null) val = val.substring(1);
      return val;
    }
  }

  public final boolean getPermanentProperty(String strPropName, boolean bDefVal) {
    final String val = this.getPermanentProperty(strPropName);
    // Only "1" gives true and any other stored text gives false; the default is used only when the
    // key is absent.
    return val != null ? "1".equals(val) : bDefVal;
  }

  public final int getPermanentProperty(String strPropName, int iDefVal) {
    return Utils.str2int(this.getPermanentProperty(strPropName), iDefVal);
  }

  public final void setPermanentProperty(String strPropName, String strValue, boolean bEnabled) {
    synchronized (props) {
      // If a subclass override returns true, the write is consumed and nothing is stored.
      if (testMigrationProperty(strPropName, strValue)) return;
      strValue =
          strValue == null ? null : (bEnabled ? ('1' + strValue) : ('0' + strValue));
      this.setExtraData(PERMANENT_PROP_PREF + strPropName, strValue);
    }
  }

  public final void setPermanentProperty(String strPropName, boolean bValue, boolean bEnabled) {
    this.setPermanentProperty(strPropName, bValue ? "1" : "0", bEnabled);
  }

  public final void setPermanentProperty(String strPropName, int iValue, boolean bEnabled) {
    this.setPermanentProperty(strPropName, "" + iValue, bEnabled);
  }

  public final void save() {
    synchronized (SAVE_LOAD_SYNCH) {
      try {
        final ByteArrayOutputStream bOS = new ByteArrayOutputStream();
        final DataOutputStreamEx dOS = new DataOutputStreamEx(bOS);
        // The write order here must match load: protocol, property count and pairs, achievement
        // count and bytes, then onSave data.
        dOS.writeInt(iCurrentRMSProtocol);
        // false writes every permanent property, enabled or not.
        this.savePermanentProperties(dOS, false);
        final byte[] _achievements = this.getAchievements();
        dOS.writeInt(_achievements.length);
        dOS.write(_achievements);
        onSave(dOS);
        Utils.dfnc_Check();
        Utils.closeOutputStream(dOS);
        // save builds the name with the short-name flag set, while load and deleteData clear it;
        // the two differ only when getRSSuffix picks its other suffix.
        Utils.saveData(this.getProfileRSName(true), bOS.toByteArray());
      } catch (Exception e1) { /* ignore */
      }
    }
  }

  protected abstract void onSave(DataOutputStreamEx dOS) throws IOException;

  public final void reload() {
    synchronized (SAVE_LOAD_SYNCH) {
      // Reads the record again through load, using the current id and name.
      this.load(this.getInfo());
    }
  }

  static final void initLocalProfile(int iMaxAchievements, int iRMSProtocol) {
    iAchievementsCnt.set(iMaxAchievements);
    iCurrentRMSProtocol = iRMSProtocol;
  }

  protected final int getProfileRMSID() {
    return this.iProfileRMSID;
  }

  final void updateInfo(String[] strs) {
    this.iProfileRMSID = Utils.str2int(strs[0], -1);
    this.strProfileName = strs[1];
  }

  final String[] getInfo() {
    final String[] strs = new String[2];
    strs[0] = "" + this.iProfileRMSID;
    strs[1] = this.strProfileName;
    return strs;
  }

  final void setExtraData(String strPropName, String strValue) {
    synchronized (props) {
      if (strValue == null) this.props.remove(strPropName);
      else this.props.put(strPropName, strValue);
    }
  }

  final Hashtable getProps() {
    return this.props;
  }

  final void copyProps(LocalProfile lp) {
    synchronized (props) {
      final Vector _selectedProps = lp.selectProps(null, null);
      if (_selectedProps != null) {
        for (int i = 0; i < _selectedProps.size(); i++) {
          final String strPropName = (String) _selectedProps.elementAt(i);
          setExtraData(strPropName, lp.getExtraData(strPropName));
        }
      }
    }
  }

  /**
   * Returns false only for null info or a negative id. Once the info is updated it returns true,
   * even if reading fails partway; anything read before the failure stays applied.
   */
  final boolean load(String[] strs) {
    synchronized (SAVE_LOAD_SYNCH) {
      if (strs == null) return false;
      if (Utils.str2int(strs[0], -1) < 0) return false;
      this.updateInfo(strs);
      try {
        final DataInputStreamEx dIS =
            Utils.loadData(this.getProfileRSName(false));
        final int iRMSProtocol = dIS.readInt();
        this.loadPermanentProperties(dIS);
        final int iSAchCnt = dIS.readInt();
        final byte[] _achievements = new byte[iSAchCnt];
        dIS.readFully(_achievements);
        // Stored bytes are OR-merged rather than replacing the array, so bits already set in
        // memory stay set, and stored slots beyond the current count are dropped.
        this.addAchievements(_achievements);
        // Gets the stored protocol rather than iCurrentRMSProtocol, so onLoad can branch on the
        // layout that was written.
        onLoad(dIS, iRMSProtocol);
        Utils.closeInputStream(dIS);
      } catch (Exception e1) {
      }
      return true;
    }
  }

  protected abstract void onLoad(DataInputStreamEx dIS, int iRMSProtocol) throws IOException;

  /**
   * Hook for subclasses; the base version lets every write through.
   */
  boolean testMigrationProperty(String strPropName, String strValue) {
    return false;
  }

  final void savePermanentProperties(DataOutputStreamEx dOS, boolean bEnabledOnly)
      throws IOException {
    synchronized (props) {
      final Vector pProps = getPermanentProps(bEnabledOnly);
      dOS.writeInt(pProps.size());
      for (int i = 0; i < pProps.size(); i++) {
        final String strPropName = (String) pProps.elementAt(i);
        // The name is written without the prefix; the value is written with its flag character.
        dOS.writeXUTF(strPropName.substring(PERMANENT_PROP_PREF.length()));
        dOS.writeXUTF(getExtraData(strPropName));
      }
    }
  }

  final void loadPermanentProperties(DataInputStreamEx dIS) throws IOException {
    synchronized (props) {
      final int iCnt = dIS.readInt();
      for (int i = 0; i < iCnt; i++)
        this.setExtraData(PERMANENT_PROP_PREF + dIS.readXUTF(), dIS.readXUTF());
    }
  }

  final void deleteData() {
    Utils.deleteData(this.getProfileRSName(false));
    // Sets the id to -1, so load refuses this profile until new info is given.
    this.updateInfo(new String[]{"-1", "-1"});
  }

  /**
   * A null prefix or suffix matches any key, so two nulls return every key, in the Hashtable's
   * unspecified order.
   */
  final Vector selectProps(String strPrefix, String strSuffix) {
    synchronized (props) {
      final Vector res = new Vector();
      final Enumeration keys = this.props.keys();
      while (keys.hasMoreElements()) {
        final String key = (String) keys.nextElement();
        if (((strPrefix == null) || key.startsWith(strPrefix))
            && ((strSuffix == null) || key.endsWith(strSuffix)))
          res.addElement(key);
      }
      return res;
    }
  }

  String[] getAllStoredScoreTables() {
    synchronized (props) {
      final Vector sProps = selectProps(PERMANENT_PROP_PREF + SCORE_PROP_PREF, null);
      final String[] res = new String[sProps.size()];
      for (int i = 0; i < res.length; i++) {
        final String key = (String) sProps.elementAt(i);
        res[i] = key.substring((PERMANENT_PROP_PREF + SCORE_PROP_PREF).length());
      }
      return res;
    }
  }

  /**
   * With bEnabledOnly set, only keys whose stored value starts with the '1' flag are kept.
   */
  final Vector getPermanentProps(boolean bEnabledOnly) {
    final Vector pProps = selectProps(PERMANENT_PROP_PREF, null);
    if (!bEnabledOnly) return pProps;
    final Vector res = new Vector();
    for (int i = 0; i < pProps.size(); i++) {
      final String strPropName = (String) pProps.elementAt(i);
      final String val = getExtraData(strPropName);
      if (val != null && val.startsWith("1")) res.addElement(strPropName);
    }
    return res;
  }

  final String getProfileRSName(boolean getShortName) {
    // The name is the base name, then the suffix, then the decimal id, so id 3 ends in "3".
    return ProfileManager.getBaseRSName()
        + getRSSuffix(getShortName)
        + getProfileRMSID();
  }

  final String getRSSuffix(boolean doGetShortName) {
    // Picks one of two fixed byte sequences; the first only when a short name is asked for and
    // HCLib.isDefUp() is true.
    if (doGetShortName && HCLib.isDefUp())
      return Utils.utfBytes2String(new byte[]{0x0, 0x1, 0x2e}, true);
    else return Utils.utfBytes2String(new byte[]{0x0, 0x1, 0x5f}, true);
  }

  protected abstract void onDemoDialog(
      String strTitle, String strMessage, String strOK, String strCancel, String strLink);

  protected abstract void onActivate();

  protected void onDeactivate() {
  }

  protected void onDelete() {
  }

  protected String getDefString() {
    return Utils.getDefString();
  }

  /**
   * A single listener shared by all profiles and handed out by getDefObj.
   */
  private final static Listener dfnc_Listener = new Listener();

  private static Command cmdOK = null;

  private static Command cmdCancel = null;

  /**
   * Static, so every profile shares one dialog state; Listener.commandAction writes it.
   */
  private static byte dialogState = LocalProfile.DIALOG_STATE_NONE;

  private final static byte DIALOG_STATE_NONE = 0;

  private final static byte DIALOG_STATE_OK = 1;

  private final static byte DIALOG_STATE_CANCEL = 2;

  static final class Listener implements CommandListener {

    private final XInt[] dfnc_counters = XInt.createArray(6, 6);

    final XInt[] getDefCounters() {
      return this.dfnc_counters;
    }

    public void commandAction(Command cmd, Displayable disp) {
      // Commands are compared by identity. OK or the alert's dismiss command sets OK, cancel sets
      // CANCEL, and any other command leaves the state as it was.
      if ((cmd == cmdOK) || (cmd == Alert.DISMISS_COMMAND)) dialogState = DIALOG_STATE_OK;
      else if (cmd == cmdCancel) dialogState = DIALOG_STATE_CANCEL;
    }
  }

  final static Listener getDefObj() {
    return dfnc_Listener;
  }
}
