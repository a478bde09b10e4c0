/*
 * Adds a server account to the monetization profile: login or registration, a session id, and
 * calls to a remote API for scores, achievements, user content, server saves, prices and promo
 * codes. Most server calls come in a blocking form and an Async form. callServerFunction maps an
 * action number back to the blocking form, and callCallback reports the outcome to an overridable
 * hook. Requests pass through the ErrorMessage wrapper, the ErrorControl retry loop, the LowLevel
 * status check and ycRequest, which builds the query and sends it. Static settings are read from
 * localized properties at init, and per-account flags live in permanent properties.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.TextValidator;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Subclasses must supply onReceiveBonuses and onProfileSynchronization. Every on...Result hook and
 * onOnlDefenceUp has an empty default body. Static fields hold the configuration shared by all
 * profiles. Instance fields hold the session and form state of a single profile.
 */
public abstract class YourCraftProfile extends MonetizationProfile {

    public final String getYourCraftLogin() {
        // Writers store the login and password as a pair under this same lock, so this read waits
        // until a pair update started elsewhere has finished.
        synchronized (YourCraftProfile.YC_LOGIN_PASS_SYNCH) {
            return getPermanentProperty(PROFILE_PROP_LOGIN);
        }
    }
    
    public final String getEmail() {
    	return getPermanentProperty(PROFILE_PROP_EMAIL);
    }
    
    public final String getPhone() {
    	return getPermanentProperty(PROFILE_PROP_PHONE);
    }    
    
    /**
     * The stored balance is reported only while the account is logged in. After logout a leftover
     * stored value reads as 0 rather than as the last known balance.
     */
    public int getBalance() {
        if (isLoggedIn()) {
            return getSecureBalance();
        } else {
            return 0;
        }
    }   
    
    /**
     * Returns -1 in two cases: when logged out, and when no account id has been stored yet.
     */
    public int getAccountID() {
    	if (isLoggedIn()) {
    		return getPermanentProperty(PROFILE_PROP_USER_ID, -1);
    	} else {
    		return -1;
    	}
    }  
    
    public long getLoginTimeDelta() {
    	return lAuthTimeDelta;
    }
    
    /**
     * features is a bit mask of the FEATURE_ constants. FEATURE_UGC_UPLOAD is 8, so it matches
     * only when bit 3 is set. A mask that combines several bits returns true if any one of them is
     * set.
     */
    public final static boolean isFeatureSupported(long feature) {
        return (feature & features) != 0;
    }

    public final static byte getMode() {
        return mode;
    }
    
    public final static boolean isEnabled() {
    	return bEnabled;
    }

    /**
     * Clears only the feature bits and the enabled flag. Mode, URLs and default credentials keep
     * whatever prepareFeatures last set.
     */
    public final static void reset() {
        features = 0;
        bEnabled = false;
    }
    
    public final static boolean isServerAccount() {
        // True for MODE_NORMAL and MODE_STRANGE. mode starts at MODE_HIDDEN and changes only when
        // prepareFeatures finds the service enabled.
        return mode != MODE_HIDDEN;
    }

    public final boolean isLoggedIn() {
        return getPermanentProperty(PROFILE_PROP_LOGGEDIN, false);
    }    
    
	/**
	 * Clears the submitted flag for the table only when the value really changes, so storing the
	 * same score again keeps it marked as submitted. The lock keeps the flag and the score
	 * consistent with concurrent save and load.
	 */
	@Override
	public void setScore(String tableName, int score) {
		synchronized(SAVE_LOAD_SYNCH) {
			if (getScore(tableName) != score) {
				setPermanentProperty(SCORESYNCH_PROP_PREF+tableName, false, false);
			}
			super.setScore(tableName, score);
		}		
	}
	
	@Override
	public byte[] addAchievements(byte[] achieves) {
		synchronized(SAVE_LOAD_SYNCH) {
			// Starts out assuming the server needs an update and clears that assumption only when
			// the incoming bytes match the stored ones. A null argument therefore always marks
			// achievements as unsynchronized.
			boolean neededToSend = true;
			if (achieves != null) {
				try {
					// Only the common prefix of the two arrays is compared. For example, old {1,0}
					// and new {1,0,1} count as matching. Any exception, such as getAchievements
					// returning null, is swallowed and leaves neededToSend true.
					byte[] old = getAchievements();
					for (int i=0; i<old.length && i<achieves.length; i++) {
						if (old[i] != achieves[i]) {
							// The throw is used only to jump to the empty catch, skipping the line
							// that would clear neededToSend.
							throw new Exception();
						}
					}
					neededToSend = false;
				} catch (Exception e){}
			}
			if (neededToSend) {
				setPermanentProperty(ACHSYNCH_PROP, false, false);
			}
			return super.addAchievements(achieves);
		}
	}
	
	@Override
	public boolean addAchievement(int achiveID) {
		synchronized(SAVE_LOAD_SYNCH) {
			// The sync flag is cleared only when the parent reports a change, so re-adding an
			// already held achievement leaves the flag as it was.
			boolean res = super.addAchievement(achiveID);
			if (res) {
				setPermanentProperty(ACHSYNCH_PROP, false, false);
			}
			return res;
		}
	}	
    
    /**
     * Flags default to false, so a table never submitted, or one whose score changed since
     * submission, reads as not submitted.
     */
    public boolean isScoreSubmitted(String table) { 
        return getPermanentProperty(SCORESYNCH_PROP_PREF+table, false);
    }
    
    public boolean isAchievementsSynchronized() {
		return getPermanentProperty(ACHSYNCH_PROP, false);
    } 
    
    public void authorizationFormAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_authorizationForm, null, callbackData);
    }
    
    public void authorizationForm() throws YourCraftException {
    	// Reopening the form while logged in is allowed only with the edit-password feature.
    	// Otherwise the call fails with ERROR_NOT_PERMITTED before any dialog appears.
    	if (isLoggedIn()) {
    		if (!isFeatureSupported(YourCraftProfile.FEATURE_EDIT_PASSWORD)) {
    			testError(YourCraftProfile.ERROR_NOT_PERMITTED);
    		}
    	}
		// A null URL makes the error-control layer run authorization and then return null without
		// any API call. The force-dialog action makes it show the form even when already logged
		// in.
		yourCraftServerRequestWithErrorMessage(null, YC_ACTION_FORCE_AUTH_DIALOG, null,
				PASSWORD_NONE, SESSION_AUTH);
    }
    
    public void passwordRecoveryAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_passwordRecovery, null, callbackData);
    }
    
    public void passwordRecovery() throws YourCraftException {
        // The login typed here is kept in strPwdRecoveryLogin, and ycRequest sends it as the login
        // for the mail action instead of the stored account login. Cancelling, or entering an
        // empty login, ends with ERROR_USER_CANCELED.
        if (fillPasswordRecoveryLoginByUser()) {
        	DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_AUTH_MAIL, null,
            		PASSWORD_NONE, SESSION_NONE);
        	parseExtraData(dis);
        } else {
        	testError(ERROR_USER_CANCELED);
        }        
    }
    
    public void listContentAsync(String sqlStr, String filter, int index, int count, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_listContent, new Object[] {sqlStr, filter, new Integer(index), new Integer(count)}, callbackData);
    }
    
    public String[] listContent(String sqlStr, String filter, int index, int count) throws YourCraftException {
        // Either UGC feature is enough to list content. Only downloadContent and uploadContent
        // demand their specific bit.
        if (!isFeatureSupported(YourCraftProfile.FEATURE_UGC_DOWNLOAD) && !isFeatureSupported(YourCraftProfile.FEATURE_UGC_UPLOAD)) {
        	testError(YourCraftProfile.ERROR_NOT_PERMITTED);
        }
        // A count of 0 leaves out paging entirely. For example, index 20 and count 10 add
        // "&offset=20&count=10". The filter is appended as given, while the fields text is
        // URL-encoded.
        String params = "&fields=" + Utils.urlEncode(sqlStr) + "&sort=" + filter + ((count == 0) ? ("") : ("&offset=" + index + "&count=" + count));
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_ugc_api, YC_ACTION_LIST, params,
                PASSWORD_NONE, SESSION_AUTH);
        String[] result = null;
        try {
            // The reply is an int count, that many UTF strings, then the trailing extra data.
            // checkedLength stops a negative or oversized count before the array is allocated, and
            // any read failure is reported as ERROR_SERVER_DATA.
            int size = checkedLength(dis.readInt(), dis);
            result = new String[size];
            int i = 0;
            while (i < size) {
                result[i] = dis.readUTF();
                i++;
            }
            parseExtraData(dis);
        } catch (Exception e) {
            testError(ERROR_SERVER_DATA);
        }
        return result;
    }
    
    public void downloadContentAsync(int contentId, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_downloadContent, new Integer(contentId), callbackData);
    }
    
    public byte[] downloadContent(int contentId) throws YourCraftException {
        if (!isFeatureSupported(YourCraftProfile.FEATURE_UGC_DOWNLOAD)) {
        	testError(YourCraftProfile.ERROR_NOT_PERMITTED);
        }
        // The content id is passed as the bare parameter text. The reply is an int length, that
        // many raw bytes, then extra data.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_ugc_api, YC_ACTION_DOWNLOAD,
                "" + contentId, PASSWORD_NONE, SESSION_AUTH);
        byte[] result = null;
        try {
            int size = checkedLength(dis.readInt(), dis);
            result = new byte[size];
            dis.readFully(result);
            parseExtraData(dis);
        } catch (Exception e) {
            testError(ERROR_SERVER_DATA);
        }
        return result;
    }
    
    public void uploadContentAsync(String name, String description, byte[] bytes, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_uploadContent, new Object[] {name, description, bytes}, callbackData);
    }
    
    public void uploadContent(String name, String description, byte[] bytes) throws YourCraftException {
    	if (!isFeatureSupported(YourCraftProfile.FEATURE_UGC_UPLOAD)) {
    		testError(YourCraftProfile.ERROR_NOT_PERMITTED);
    	}
        // The payload is Base64-encoded and then URL-encoded so it survives in a query string or
        // form body. Name and description are URL-encoded separately.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_UPLOAD,
                "&name=" + Utils.urlEncode(name) + "&description=" + Utils.urlEncode(description) + "&data=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(bytes))),
                PASSWORD_NONE, SESSION_AUTH);
        parseExtraData(dis);
    }    
    
    public void openContentAsync(int type, int levelId, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_openContent, new Object[] {new Integer(type), new Integer(levelId)}, callbackData);
    }
    
    public void openContent(int type, int levelId) throws YourCraftException {
        // The content type picks the server action. Only CONT_TYPE_LEVEL adds a level_id
        // parameter, so levelId is ignored for other types.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api,
                ((type == CONT_TYPE_LEVEL) ? (YC_ACTION_OPEN_LEVEL) : (YC_ACTION_PAYMENT)),
                ("" + type) + ((type == CONT_TYPE_LEVEL) ? ("&level_id=" + levelId) : ("")),
                PASSWORD_NONE, SESSION_AUTH);
        parseExtraData(dis);
    }
    
    public void getAdDataAsync(int slotIndex, Object callbackData) {
    	// Negative slots are rejected here, before queuing, so the caller gets the exception at
    	// once instead of through the callback. This also keeps SERVER_SAVE_SLOT (-1) reserved for
    	// the internal server-save methods.
    	if (slotIndex < 0) {
    		throw new IllegalArgumentException("index " + slotIndex);
    	}
    	asynchServerAction(SERVER_ACTION_getAdData, new Integer(slotIndex), callbackData);
    }
    
    public byte[] getAdData(int slotIndex) throws YourCraftException {
    	if (slotIndex < 0) {
    		throw new IllegalArgumentException("index " + slotIndex);
    	}
    	return getAdDataProc(slotIndex);
    }
    
    /**
     * Shared by the public getter, the async dispatcher and the server-save code. The public entry
     * points have already checked the slot index at that point.
     */
    private byte[] getAdDataProc(int slotIndex) throws YourCraftException {
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_GET_USER_DATA,
                "&index=" + slotIndex, PASSWORD_NONE, SESSION_AUTH);
        // The empty default is what reaches the return only if no exception was raised. Any parse
        // failure ends in testError, which throws.
        byte[] result = new byte[0];
        try {
            int ln = checkedLength(dis.readInt(), dis);
            result = new byte[ln];
            dis.readFully(result);
            parseExtraData(dis);
        } catch (Exception e) {
            testError(ERROR_SERVER_DATA);
        }
        return result;
    }
    
    public void submitAdDataAsync(byte[] adData, int slotIndex, Object callbackData) {
    	if (slotIndex < 0) {
    		throw new IllegalArgumentException("index " + slotIndex);
    	}
    	asynchServerAction(SERVER_ACTION_submitAdData, new Object[] {adData, new Integer(slotIndex)}, callbackData);
    }
    
    public void submitAdData(byte[] adData, int slotIndex) throws YourCraftException {
    	if (slotIndex < 0) {
    		throw new IllegalArgumentException("index " + slotIndex);
    	}
    	submitAdDataProc(adData, slotIndex);
    }

	private void submitAdDataProc(byte[] adData, int slotIndex) throws YourCraftException {
		// Null is sent as a zero-length payload. deleteServerSave relies on this to blank the save
		// slot.
		if (adData == null) {
			adData = new byte[0];
		}
		DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_SUBMIT_USER_DATA,
		        "&data=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(adData))) + "&index=" + slotIndex,
		        PASSWORD_NONE, SESSION_AUTH);
		parseExtraData(dis);
	}    
    
    public void submitServerScoresAsync(String table, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_submitServerScores, table, callbackData);
    }

    public int[] submitServerScores(String table) throws YourCraftException {
        // Missing the score feature fails early. With server accounts enabled, the login form is
        // reopened until the player is logged in, and a cancel throws out of the loop as
        // ERROR_USER_CANCELED.
        if (!isFeatureSupported(YourCraftProfile.FEATURE_SERVER_SCORES)) {
        	testError(YourCraftProfile.ERROR_NOT_PERMITTED);
        }
        if (isEnabled()) {
	        while (!isLoggedIn()) {
	           authorizationForm();
	        }
        }
        byte[] rawData = null;
		try {
			String userName;
		    // Without server accounts, scores go out under the local profile name. Error control
		    // lets the two score actions through even when the service is disabled.
		    if (isLoggedIn()) {
		    	userName = getYourCraftLogin();
		    } else {
		    	userName = getProfileName();
		    }
		    // The record id the server returned on the last submission for this table, or 0 if
		    // there was none. It lets the server relate the new score to the earlier record.
		    int prevScore = getPermanentProperty(RECID_PROP_PREF+table, 0);
			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(ostr);
			// The packet holds the protocol number, app id, table, name, current score and
			// previous record id, followed by a CRC32 hex over those same values joined as text.
			// For example, table "t", app 7, name "bob", score 50 and previous id 0 are
			// checksummed as "t7bob500".
			ds.writeInt(SCORES_PROTOCOL_NUMBER);
			ds.writeInt(HCLib.getAppID());                
			ds.writeUTF(table);
			ds.writeUTF(userName);
			ds.writeInt(getScore(table));	
			ds.writeInt(prevScore);	
			ds.writeUTF(Utils.CRC32.toHex(Utils.string2UtfBytes(table+HCLib.getAppID()+userName+getScore(table)+prevScore, false)));
			ds.close();
			rawData = ostr.toByteArray();
		} catch (Exception e) {
			testError(1980);
		}
        int[] result = null;
        // The binary packet is Base64-encoded and URL-encoded and sent as the whole parameter
        // text. A session is requested only when server accounts are enabled.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_SUBMIT_SCORES,
	        	"" + Utils.urlEncode(new String(Utils.Base64Coder.encode(rawData))),
	                PASSWORD_NONE, (isEnabled() ? SESSION_AUTH : SESSION_NONE));
        try {
        	// The reply is one '|'-separated UTF string, and only its first SCORES_PROTOCOL_NUMBER
        	// (4) fields are parsed as ints. Fewer fields, or a non-numeric one, end in
        	// ERROR_SERVER_DATA.
        	String [] arr = Utils.splitString(dis.readUTF(), '|');
        	if (arr.length >= SCORES_PROTOCOL_NUMBER) {
				result = new int[SCORES_PROTOCOL_NUMBER];
				for (int i=0; i<result.length; i++) {
					result[i] = Integer.parseInt(arr[i]);
				}
				// The first field is the new record id. It is stored only when positive and saved
				// at once, so later score queries and submissions can refer to it.
				if (result[0] > 0) {
					setPermanentProperty(RECID_PROP_PREF+table, result[0], false);
					save();
				}
        	} else {
        		testError(ERROR_SERVER_DATA);
        	}
            parseExtraData(dis);
        } catch (Exception e) {
			testError(ERROR_SERVER_DATA);
        }
        // The table is marked as submitted only after a reply has been parsed successfully. A
        // failed submission is retried by submitAllScores during the next sync.
        if (result != null) {
        	setPermanentProperty(SCORESYNCH_PROP_PREF+table, true, false);
        }
        Utils.track(new String(new byte[] {}));
        return result;
    }
    
    public void getServerScoresAsync(String table, int index, int limit, int peers, int rival, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_getServerScores, new Object[] {table, new Integer(index), new Integer(limit), new Integer(peers), new Integer(rival)}, callbackData);
    }
    
    public String[][] getServerScores(String table, int start, int limit, int peers, int rival) throws YourCraftException {
    	// Needs the score feature. A request may run without a session when server accounts are
    	// disabled.
    	if (!isFeatureSupported(YourCraftProfile.FEATURE_SERVER_SCORES)) {
    		testError(YourCraftProfile.ERROR_NOT_PERMITTED);
    	}
    	int prevScore = getPermanentProperty(RECID_PROP_PREF+table, 0);
        // record_id is included only when a positive id was stored, so an anonymous first view
        // asks only for the top range and the neighbours.
        String newLine = "&table_id=" + table + "&top_offset=" + start + "&top_count=" + limit + ((prevScore>0)?("&record_id=" + prevScore):("")) + "&above_count=" + peers + "&below_count=" + rival;
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_GET_SCORES,
                newLine, PASSWORD_NONE, (isEnabled() ? SESSION_AUTH : SESSION_NONE));
        String[][] result = null;
        try {
            // The reply is an int row count, one UTF string per row, then extra data. Each row is
            // split on '|' and its first 4 fields are kept.
            int count = checkedLength(dis.readInt(), dis);
            result = new String[count][];
            for (int i = 0; i < count; i++) {
                String nameTemp = Utils.stringReplace(dis.readUTF(), "\\|", "|");
                String[] arr = Utils.splitString(nameTemp, '|');
                if (arr.length >= SCORES_PROTOCOL_NUMBER) {
	                result[i] = new String[SCORES_PROTOCOL_NUMBER];
	                for (int j = 0; j < result[i].length; j++) {
	                    result[i][j] = arr[j];
	                }
                } else {
                	// A single short row fails the whole call. It does not just leave a null
                	// entry.
                	testError(ERROR_SERVER_DATA);
                }
            }
            parseExtraData(dis);
        } catch (Exception e) {
        	testError(ERROR_SERVER_DATA);
        }
        return result;
    }
    
    public void getPriceAsync(int contentId, Object callbackData) {
    	asynchServerAction(SERVER_ACTION_getPrice, new Integer(contentId), callbackData);
    }
    
    public int getPrice(int contentId) throws YourCraftException {
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api,
                YC_ACTION_GET_PRICE, "" + contentId, PASSWORD_NONE, SESSION_AUTH);
        // The price comes back as an extra-data pair rather than in the body. parseExtraData
        // stores it in extra data, where getExtraData reads it.
        parseExtraData(dis);
        int result = 0;
        try {
            // A missing or non-numeric price yields 0 without raising an error.
            result = Integer.parseInt(getExtraData(PROP_PRICE));
        } catch (Exception e) {}
        return result;
    }
    
    public void refreshAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_refresh, null, callbackData);
    }

    public void refresh() throws YourCraftException {
        // The only use of this request is the extra data in its reply, such as balance, account id
        // and login time delta, which parseExtraData applies.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_GET_USER_ID, null,
                PASSWORD_NONE, SESSION_AUTH);
        try {
        	parseExtraData(dis);
        } catch (Exception e) {
        	testError(ERROR_SERVER_DATA);
        }
    }     
     
    public void syncAchievementsAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_syncAchievements, null, callbackData);
    }

    public byte[] syncAchievements() throws YourCraftException {
    	// The local achievement bytes are sent, and the server replies with an array that
    	// addAchievements merges back in. The return value is the merged local state.
    	if (!isFeatureSupported(YourCraftProfile.FEATURE_SERVER_ACHIEVEMENTS)) {
    		testError(YourCraftProfile.ERROR_NOT_PERMITTED);
    	}
        byte[] ache = getAchievements();
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_ACHIEVEMENTS,
                "&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(ache))),
                PASSWORD_NONE, SESSION_AUTH);
        try {
            int size = checkedLength(dis.readInt(), dis);
            byte[] achieves = new byte[size];
            for (int i = 0; i < size; i++) {
                // Bytes are read one at a time with read(). A stream that ends early yields -1,
                // which becomes 0xff after the mask.
                achieves[i] = (byte) (dis.read() & 0xff);
            }
            addAchievements(achieves);
            parseExtraData(dis);
        } catch (Exception e) {
        	testError(ERROR_SERVER_DATA);
        }
        // This must come after addAchievements. That call clears the flag whenever the merged
        // bytes differ, and this line marks the sync as done.
        setPermanentProperty(ACHSYNCH_PROP, true, false);
        Utils.track(new String(new byte[] {}));
        return getAchievements();
    }
    
    public final void isServerSaveExistsAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_isServerSaveExists, null, callbackData);
    }
    
    public final boolean isServerSaveExists() throws YourCraftException {
    	synchronized (YC_SYNCH) {
    		// The cached answer is a string in extra data: "1" means a save exists, "0" means
    		// none, and an absent or unparsable value gives -1, which forces a download.
    		int check = Utils.str2int(getExtraData(SERVER_SAVE_PRES_CACHE_KEY), -1);
	    	boolean exists = false;
    		if (check == -1) {
    			byte[] servSave = getAdDataProc(SERVER_SAVE_SLOT);
    			// A save counts as existing only with at least 4 bytes, the protocol int that
    			// saveToServer writes first. An empty or deleted slot therefore reads as absent.
    			exists = (servSave != null) && (servSave.length >= 4);
    			setExtraData(SERVER_SAVE_PRES_CACHE_KEY, (exists) ? ("1") : ("0"));
    		} else if (check == 1) {
    			exists = true;
    		} else {
    			exists = false;
    		}
    		return exists;
    	}
    }
    
    public final void saveToServerAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_saveToServer, null, callbackData);
    }
    
    public final void saveToServer() throws YourCraftException {
    	synchronized (YC_SYNCH) {
    		byte[] binarySave = null;
    		// Serialization holds SAVE_LOAD_SYNCH so the properties, achievements and subclass
    		// data come from one consistent state. The upload afterwards holds only YC_SYNCH.
    		synchronized (SAVE_LOAD_SYNCH) {
                try {
                    ByteArrayOutputStream ostr = new ByteArrayOutputStream();
                    DataOutputStreamEx ds = new DataOutputStreamEx(ostr);
                    // Layout: protocol int, permanent properties, achievement count and bytes,
                    // then whatever onSaveToServer writes. loadFromServer reads them back in this
                    // same order.
                    ds.writeInt(iCurrentRMSProtocol);
                    savePermanentProperties(ds, true);
                    byte[] ach = getAchievements();
                    ds.writeInt(ach.length);
                    ds.write(ach);
                    onSaveToServer(ds);
                    Utils.closeOutputStream(ds);
                    binarySave = ostr.toByteArray();
                } catch (Exception e) {
                }
    		}
            // Any serialization exception was swallowed above and left binarySave null, which is
            // reported as ERROR_CLIENT_DATA. The presence cache is set to "1" only after the
            // upload returns.
            if (binarySave != null) {
            	submitAdDataProc(binarySave, SERVER_SAVE_SLOT);
            	setExtraData(SERVER_SAVE_PRES_CACHE_KEY, "1");
            } else {
            	testError(ERROR_CLIENT_DATA);
            }
    	}
    }
    
    public final void loadFromServerAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_loadFromServer, null, callbackData);
    }
    
    public final boolean loadFromServer() throws YourCraftException {
    	synchronized (YC_SYNCH) {
            // A network or server error while downloading propagates as an exception. A malformed
            // or too-short payload returns false instead.
            byte[] binarySave = getAdDataProc(SERVER_SAVE_SLOT);
    		if (binarySave != null && binarySave.length >= 4) {
    			boolean error = true;
    			synchronized(SAVE_LOAD_SYNCH) {
	                try {
	                    ByteArrayInputStream bais = new ByteArrayInputStream(binarySave);
	                    DataInputStreamEx dis = new DataInputStreamEx(bais);
	                    int version = dis.readInt();
	                    // A save written with a newer protocol than this build understands is
	                    // refused. An older one is passed on, with its version, to
	                    // onLoadFromServer for conversion.
	                    if (version <= iCurrentRMSProtocol) {
		                    loadPermanentProperties(dis);
		                    // checkedLength is applied to the underlying byte array stream, whose
		                    // available count is exactly the number of unread bytes.
		                    byte[] ach = new byte[checkedLength(dis.readInt(), bais)];
		                    dis.readFully(ach);
		                    // Server achievements are merged into the local ones rather than
		                    // replacing them.
		                    addAchievements(ach);
		                    onLoadFromServer(dis, version);
		                    Utils.closeInputStream(dis);
		                    error = false;
	                    }
	                } catch (Exception e) {                    
	                }
    			}
                if (!error) {
                	return true;
                } 
    		}
    		return false;
    	}
    }

    
    
    public final void deleteServerSaveAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_deleteServerSave, null, callbackData);
    }
    
    public final void deleteServerSave() throws YourCraftException {
    	synchronized (YC_SYNCH) {    	
    		// The cache is cleared before the upload, so if the upload throws, the next existence
    		// check asks the server again instead of trusting a stale "1".
    		setExtraData(SERVER_SAVE_PRES_CACHE_KEY, null);
    		// A null payload becomes a zero-length save, which isServerSaveExists then treats as
    		// absent.
    		submitAdDataProc(null, SERVER_SAVE_SLOT);
    		setExtraData(SERVER_SAVE_PRES_CACHE_KEY, "0");
    	}
    }
    
    public final void syncToServerAsync(Object callbackData) {
    	asynchServerAction(SERVER_ACTION_syncToServer, null, callbackData);
    }
    
    public final void syncToServer() throws YourCraftException {
        // Sync requires a logged-in account, so the form is reopened until login succeeds or a
        // cancel throws.
        while (!isLoggedIn()) {
        	authorizationForm();
        }
    	synchronized (YC_SYNCH) {
    		YourCraftProfile localProfile = null;
    		synchronized (SAVE_LOAD_SYNCH) {
        		// Local state is saved first, so the fresh instance loaded from the same storage
        		// holds the current data.
        		save();
        		localProfile = ProfileManager.createNewProfileInstance();
                localProfile.load(getInfo());
                // The copy carries this profile's properties and, when present, its authorized
                // session, so loadFromServer on the copy can reuse the session without logging in
                // again.
                localProfile.copyProps(this);
                if (bSessionAuthorized) {
                	localProfile.bSessionAuthorized = true;
                }
    		}
    		// The server save is loaded into the copy rather than into this profile.
    		// onProfileSynchronization decides how to merge it, while achievements are merged here
    		// directly.
    		if (localProfile.loadFromServer()) {
    			addAchievements(localProfile.getAchievements());
    			synchronized (SAVE_LOAD_SYNCH) {
	    			onProfileSynchronization(localProfile);
	    			save();
    			}
    		}
    		Utils.sleep(100);
    		// The merged local state is then uploaded, overwriting the server save. An exception
    		// from loadFromServer above ends the sync before this point.
    		saveToServer();
    		// Achievement and score sync is best-effort. Failures here are swallowed and never
    		// undo the upload that already succeeded.
    		try {
		    	if (isFeatureSupported(FEATURE_SERVER_ACHIEVEMENTS) && !isAchievementsSynchronized()) {
		            syncAchievements();
		            save();
		        }		    	
		    	if (isFeatureSupported(FEATURE_SERVER_SCORES)) {
			    	submitAllScores();
		        }
    		} catch (Exception e) {
    		}
            Utils.track(new String(new byte[] {}));
    	}
    }

	/**
	 * By default the server save carries the same subclass data as a local save. Overriding lets
	 * the two differ.
	 */
	protected void onSaveToServer(DataOutputStreamEx ds) throws IOException {
		onSave(ds);		
	}

	protected void onLoadFromServer(DataInputStreamEx dis, int fromProtocolVersion) throws IOException {
		onLoad(dis, fromProtocolVersion);
	}

	/**
	 * Receives the name/value bonus table from a promo code. It runs on an update task, not on the
	 * request thread.
	 */
	protected abstract void onReceiveBonuses(Hashtable bonuses);

	private void submitAllScores() throws YourCraftException {
		// Submits every stored table that has a positive score and is not yet marked as submitted.
		// The first failure propagates and skips the remaining tables.
		String[] records = getAllStoredScoreTables();
		for (int i=0; i<records.length; i++) {
			if (!isScoreSubmitted(records[i]) && getScore(records[i])>0) {
				submitServerScores(records[i]);
			}
		}
	}

	// the balance is stored XOR-masked
	private void setSecureBalance(int balance) {
		// The stored value is the balance XOR BALANCE_MEM_XOR, and getSecureBalance undoes it with
		// the same mask.
		setPermanentProperty(PROFILE_PROP_BALANCE, balance ^ BALANCE_MEM_XOR, false);
	}

	private int getSecureBalance() {
		// The default is the mask itself, so a missing property decodes to mask XOR mask, which is
		// 0.
		return getPermanentProperty(PROFILE_PROP_BALANCE, BALANCE_MEM_XOR) ^ BALANCE_MEM_XOR;
	}
    
	public int addLocalCredits(int sum) {
		// Only local accounts (MODE_HIDDEN) change here. For server accounts nothing is written
		// and the current balance is just returned.
		if (!isServerAccount()) {
			// The new total is clamped at zero. For example, a balance of 5 with sum -8 gives -3,
			// which is stored as 0.
			sum += getBalance();
			if (sum<0) {
				sum=0;
			}
			setExtraData(PROP_BALANCE, "" + sum);
			save();
		}
		return getBalance();
	}
	
    // -------------------------------------------- ACTIONS ------------------------------------------------
    
	public final boolean isSupportURLAvailable() {
		// Each is...Available method only tests whether its URL getter yields non-null. Each
		// open... method silently does nothing when that getter returns null.
		return (getSupportURL() != null);
	}
	
	public final void openSupportURL() {
		String urlStr = getSupportURL();
		if (urlStr != null) {
			Utils.openBrowser(urlStr);
		}		
	}
	
	public final boolean isExternalNetworkURLAvailable(int networkType) {
		return (getExternalNetworkURL(networkType) != null);
	}
	
	public final void openExternalNetworkURL(int networkType) {
		String urlStr = getExternalNetworkURL(networkType);
		if (urlStr != null) {
			// The network index is tracked before the browser opens.
			Utils.track("", ""+networkType);
			Utils.openBrowser(urlStr);
		}		
	}
	

	public final boolean isExternalNetworkShareURLAvailable(int networkType) {
		// Sharing needs both the network's enabled link and an entry in the share-template table.
		return isExternalNetworkURLAvailable(networkType) && (getExternalNetworkShareURL(networkType) != null);
	}
	

	public final void shareURLToExternalNetwork(int networkType, String url) {
		shareURLToExternalNetwork(networkType, url, null);
	}
	public final void shareURLToExternalNetwork(int networkType, String url, String comment) {
		if (isExternalNetworkURLAvailable(networkType)) {
			String urlStr = getExternalNetworkShareURL(networkType);
			if (urlStr != null) {
				// The [URL] placeholder in the template is replaced with the URL-encoded link. A
				// null url becomes the text "null" through string concatenation.
				urlStr = Utils.stringReplace(urlStr, "[URL]", Utils.urlEncode(""+url));
				// The comment text is tracked as-is, or as "unknown" when it is null.
				Utils.track("share", ""+networkType + "," + ((comment==null)?("unknown"):(comment)) );
				Utils.openBrowser(urlStr);
			}
		}
	}	
	
	public final boolean isMoreGamesURLAvailable() {
		return (getMoreGamesURL() != null);
	}	
	
	public final void openMoreGamesURL() {
		String urlStr = getMoreGamesURL();
		if (urlStr != null) {
			Utils.track("more_games");
			Utils.openBrowser(urlStr);
		}		
	}	
	
	public final boolean isProfileURLAvailable() {
		return (getProfileURL() != null);
	}
	
	public final void openProfileURL() {
		String urlStr = getProfileURL();
		if (urlStr != null) {
			Utils.openBrowser(urlStr);
		}		
	}
	
	public final boolean isDiscussionURLAvailable() {
		return (getDiscussionURL() != null);
	}
	
	public final void openDiscussionURL() {
		String urlStr = getDiscussionURL();
		if (urlStr != null) {
			Utils.track("discussion");
			Utils.openBrowser(urlStr);
		}		
	}

	public final boolean isScoresURLAvailable() {
		// Placeholder arguments are passed because availability depends only on the feature, the
		// mode and the configured template, not on the table.
		return (getScoresURL(null, 0,0,0,0) != null);
	}
	
	public final void openScoresURL(String table, int start, int limit, int peers, int rival) {
		String urlStr = getScoresURL(table, start, limit, peers, rival);
		if (urlStr != null) {
			Utils.openBrowser(urlStr);
		}		
	}	
    
	void sayHello() {
    	// bSaidHello is static, so the greeting appears at most once per process whichever profile
    	// triggers it. The property lib.say_hello can switch it off.
    	synchronized (Strings.TXT_WELCOME_BACK) {
    		// Nothing is shown, and the flag stays unset, until localization is loaded and a login
    		// exists. A later call can therefore still greet.
    		if (!bSaidHello && Strings.isLocalizationLoaded() && isLoggedIn() && (getYourCraftLogin() != null)) {
    			if (Strings.getProperty("lib.say_hello", true)) {
    				bSaidHello = true;
		    		Utils.showShortMessage(Utils.stringReplace(Strings.getProperty(Strings.TXT_WELCOME_BACK), "", getYourCraftLogin()), true);
    			}
    		}
    	}
	}
    
    // -------------------------------------------- LOGIC ------------------------------------------------
	
	private final void setSendApp2BackgroundOnServerRequest(boolean add) {
		// A nesting counter rather than a flag. Each true increments it, each false decrements it
		// but never below zero, and the check is true while any increment is outstanding.
		synchronized (sendApp2BackgroundOnServerRequest_SYNCH) {
		    if (add) {
		        sendApp2BackgroundOnServerRequest++;
		    } else {
		        if (sendApp2BackgroundOnServerRequest > 0) {
		            sendApp2BackgroundOnServerRequest--;
		        }
		    }
		}
	}
	
	private final boolean isSendApp2BackgroundOnServerRequest() {
		synchronized (sendApp2BackgroundOnServerRequest_SYNCH) {
			return sendApp2BackgroundOnServerRequest > 0;
		}
	}     

    static final String getUrlEncodedDeviceID() {
		// A null device id is sent as an empty value rather than failing.
		String id = Utils.getDeviceID();
		return Utils.urlEncode((id==null) ? ("") : (id));
	}         
    
    private final String getYourCraftPassword() {
        return getPermanentProperty(PROFILE_PROP_PASSWORD);
    }
    
    /**
     * Protected so only subclasses, created through ProfileManager in the shown code, build
     * instances.
     */
    protected YourCraftProfile() {
        super();
    }

    static boolean isHardUser() {
        // True only when both a default login and a default password were configured, in which
        // case authorization uses them instead of asking the player.
        return bHardUserInfo;
    }
    
    // сюрприз-сюрприз: логин в мигрируемых свойствах
    @Override
    final boolean testMigrationProperty(String propName, String propValue) {
    	// Keys the parent does not handle are tried here. true means the property was consumed and
    	// should not be treated as unknown.
    	if (!super.testMigrationProperty(propName, propValue)) {
    		if ("".equals(propName)) {
    			setPermanentProperty(PROFILE_PROP_LOGIN, propValue, false);
    			return true;
    		} else if ("".equals(propName)) {
    			setPermanentProperty(PROFILE_PROP_PASSWORD, propValue, false);
    			return true;
    		} else if ("".equals(propName)) {
    			setPermanentProperty(PROFILE_PROP_LOGGEDIN, "1".equals(propValue), false);
    			return true;    			
    		} else if (propName != null && propName.startsWith("migr-yc-recid-")) {
    			try {
        			setPermanentProperty(RECID_PROP_PREF+propName.substring(14), Integer.parseInt(propValue), false);
    			} catch (Exception e) {
    			}
    			return true;
    		}
    		return false;
    	}
    	return true;
    }
    
    private final String processUrlParams(String urlStr) {
        // Fills a URL template with the login, the raw password, a session-salted password hash
        // and a session id. Each value is empty when logged out, and the hash and session are
        // empty when fetching them fails.
        if (urlStr == null) {
            return null;
        }
        String modifiedUrlStr = new String(urlStr);
        modifiedUrlStr = Utils.stringReplace(modifiedUrlStr, "", ((isLoggedIn()) ? (Utils.urlEncode(
                getYourCraftLogin())) : ("")));
        modifiedUrlStr = Utils.stringReplace(modifiedUrlStr, "", ((isLoggedIn()) ? (Utils.urlEncode(
                getPermanentProperty(PROFILE_PROP_PASSWORD))) : ("")));
        if (modifiedUrlStr != null && modifiedUrlStr.indexOf("") > -1) {
            String password = "";
            try {
                if (isLoggedIn()) {
                    password = getPasswordHash(false);
                }
            } catch (Exception e) {}
            modifiedUrlStr = Utils.stringReplace(modifiedUrlStr, "", password);
        }
        if (modifiedUrlStr != null && modifiedUrlStr.indexOf("") > -1) {
            String sessId = "";
            try {
                if (isLoggedIn()) {
                    // Getting a session id can cost network round trips. An unauthorized session
                    // is first authorized through a request with no URL, then initSession returns
                    // the id.
                    synchronized (YourCraftProfile.YC_SYNCH) {
                        if (!bSessionAuthorized) {
                            yourCraftServerRequestWithErrorControl(null, null, null,
                                    PASSWORD_NONE, SESSION_AUTH);
                        }
                        sessId = initSession(SESSION_AUTH);
                    }
                }
            } catch (Exception e) {}
            modifiedUrlStr = Utils.stringReplace(modifiedUrlStr, "", sessId);
        }
        return modifiedUrlStr;
    }
    
	private final String getSupportURL() {
		// Only built when the internet is enabled, the library is active and loaded, a profile is
		// active and isDefUp is false. Any exception while building yields null.
		if (HCLib.isInternetEnabled() && HCLib.isActive() && HCLib.isLoaded() && Strings.getProperty("",false) && ProfileManager.getActiveProfile() != null && !HCLib.isDefUp()) {
			try {
				String urlStr = Strings.getProperty("SPRTURL");
				if (urlStr == null) {
					urlStr = new String(UPDATE_URL);
				}
			    String name = new String(HCLib.getAppName()); 
			    long millisDelta = System.currentTimeMillis();
			    // The port value is a CRC32 over the app name, ids, current time and version. It
			    // is then sent together with those same values inside the Base64-encoded tail.
			    long port = Utils.CRC32.calculate(name+HCLib.getAppID()+HCLib.getAppLangID()+HCLib.getProviderID()+millisDelta+HCLib.getAppVersion());
			    return urlStr + Utils.Base64Coder.encodeString(""+HCLib.getAppID()+"&lng="+HCLib.getAppLangID()+""+HCLib.getProviderID()+"&port="+port+""+millisDelta+""+HCLib.getAppVersion());
		   } catch (Exception e) {			
		   }
		}
	   return null;
	}
	
    private final String getExternalNetworkURL(int networkType) {
		if (HCLib.isInternetEnabled() && HCLib.isActive()) {
		    try {
			    // The per-locale flag string is indexed by network type, and a '1' at that
			    // position enables the network. For example, "10100" enables networks 0 and 2. An
			    // index past the end throws, and that is caught as null.
			    String locShort = Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()];
			    String vkStr = Strings.getProperty(("".equals(locShort)) ? ("SSLSTRU") : (""));
			    if (vkStr != null && "1".equals(""+vkStr.charAt(networkType))) {
					return Strings.getProperty("SSURL"+networkType);
			    }
		    } catch (Exception e) {	   
		    }
		}
		return null;
	}	

    private final String getExternalNetworkShareURL(int networkType) {
		if (HCLib.isInternetEnabled() && HCLib.isActive()) {
		    try {
		    	// Linear search of the share table by numeric id. Unparsable ids read as -999 and
		    	// never match, and a type without an entry, such as EXTERNAL_NETWORK_YOUTUBE, gets
		    	// null.
		    	for (int i=0; i<YourCraftProfile.EXTERNAL_NETWORK_SHARE_URLS.length; i++) {
		    		if (Utils.str2int(YourCraftProfile.EXTERNAL_NETWORK_SHARE_URLS[i][0], -999) == networkType) {
		    			return YourCraftProfile.EXTERNAL_NETWORK_SHARE_URLS[i][1];	
		    		}
		    	}
		    } catch (Exception e) {	   
		    }
		}
		return null;
	}	    
   
    private final String getMoreGamesURL() {
		if (!HCLib.isInternetEnabled()) {
			return null;
		}
		// Which configured URL is used depends on HCLib.isDefUp(). Both branches yield null when
		// their URL is not configured.
		return HCLib.isDefUp() ? getMoreGamesURLDefence() : getMoreGamesURLNormal();
	}
    
    private final String getProfileURL() {
		if (!isFeatureSupported(YourCraftProfile.FEATURE_PROFILE_LINK)) {
			return null;
		}
	   // Needs the profile-link feature, which prepareFeatures sets only when a profile URL is
	   // configured.
	   return processUrlParams(strProfileURL);
	}
    
    private final String getDiscussionURL() {
		if (!isFeatureSupported(YourCraftProfile.FEATURE_DISCUSSION_LINK)) {
			return null;
		}
	   return processUrlParams(strDiscussionURL);
	}    

    private final String getScoresURL(String table, int start, int limit, int peers, int rival) {
		// No scores page is offered in hidden mode, even when server scores are enabled.
		if (!isFeatureSupported(YourCraftProfile.FEATURE_SERVER_SCORES) || getMode() == MODE_HIDDEN) {
			return null;
		}
		String url = processUrlParams(strWebScoresURL);
		if (url != null) {
			// A template that already has a query string gets '&', otherwise '?'. The record id is
			// 0 when none was stored for the table.
			url += ((url.indexOf("?") != -1)?("&"):("?"));
			url += "game_id=" + HCLib.getAppID();
			url += "&top_offset=" + start;
			url += "&top_count=" + limit;
			url += "&above_count=" + peers;
			url += "&below_count=" + rival;
			url += "&record_id=" + getPermanentProperty(RECID_PROP_PREF+table, 0);
			url += "&table=" + table;
			url += "&type=global";
	        url += (strSystem == null) ? ("") : ("&system=" + strSystem);
		}
		return url;
	}
    
	final void activatePromocode(String code) throws YourCraftException {
		// Promo codes work only when HCLib.getPlatform() returns 1 and the feature is on. The
		// check runs before any prompt.
		if (HCLib.getPlatform() != 1 || !isFeatureSupported(FEATURE_ACTIVATE_PROMOCODE)) {
			testError(ERROR_NOT_PERMITTED);
		}
		if (code != null) {
			code = code.trim();
		}
    	// A non-empty code passed in skips both the prompt and the minimum-length check. Otherwise
    	// the prompt repeats until the trimmed input has at least PROMOCODE_MIN_LEN (12)
    	// characters, and the box caps input at 14.
    	if (code == null || code.length() == 0) {
    		while (true) {
    			String input = Utils.getUserInput(Strings.getProperty(Strings.TXT_PROMOCODE_ACTIVATION), null, null, (code==null)?(""):(code), PROMOCODE_MAX_LEN, 
    					Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL));
    			// A null input means the dialog was cancelled, and testError throws out of the
    			// loop.
    			if (input == null) {
    				testError(ERROR_USER_CANCELED);
    			}
    			code = input.trim();
    			if (code.length() >= PROMOCODE_MIN_LEN) {
			 		break;
    			} else {
    				String info = Utils.stringReplace(Strings.getProperty(Strings.TXT_PROMOCODE_RESTRICTIONS), "[min]", "" + PROMOCODE_MIN_LEN);
    				info = Utils.stringReplace(info, "[max]", "" + PROMOCODE_MAX_LEN);
    				Utils.showMessage(Strings.getProperty(Strings.TXT_PROMOCODE_ACTIVATION), info, Strings.getProperty(Strings.TXT_OK));
    			}
    		}
    	}
    	activatePromocodeProc(code, false, false, false);
	}
	
	final boolean checkOwnPairPromocodeActivation(boolean errorControl, boolean hideProgress) {
		// Returns true only when the global activated flag is already set, or when the server
		// answers a check of the device's own pair code with ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED.
		// In that case the flag is also persisted.
		if (!HCLib.getGlobalProperty(PROMOCODE_ACIVATED_PROP, false)) {
			String parentCode = null;
			try {
				parentCode = getPairPromocode(errorControl, hideProgress);
			} catch (Exception e) {				
			}
			if (parentCode == null) {
				return false;
			}
			try {
				// The check succeeding means the code is not yet activated, so the result is
				// false. Any other error is also false, and only the activated-or-expired error
				// falls through to true.
				activatePromocodeProc(parentCode, true, errorControl, hideProgress);
				return false;
			} catch (YourCraftException e) {
				if (e.getError() != ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED) {
					return false;
				} else {
					HCLib.setGlobalProperty(PROMOCODE_ACIVATED_PROP, true);
					HCLib.saveGlobalProperties();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
	 	}
		return true;
	}
	
	private void activatePromocodeProc(String code, boolean checkOnly, boolean errorControl, boolean hideProgress) throws YourCraftException {
		// The timestamp is the current millisecond time XOR a random six-digit number. It is sent
		// in the clear and also feeds both MD5 keys, so the server can rebuild them.
		long timestamp = System.currentTimeMillis() ^ Utils.getRandomInt(111111, 999999);
		String deviceID = getUrlEncodedDeviceID();
		String key = Utils.MD5(timestamp + deviceID + HCLib.getProductID() + HCLib.getPortID());
		// The code is XOR-encoded with the request key, Base64-encoded and URL-encoded. checkOnly
		// chooses the pair_check subaction instead of activate.
		String query = Utils.urlEncode(new String(Utils.Base64Coder.encode(Utils.encodeXOR(code, key))));
		String params = "&subaction=" + ((checkOnly) ? ("pair_check") : ("activate")) + "&timestamp=" + timestamp;
		params += "&data=" + query;
		params += "&device_id=" + deviceID;
		int progressMode = (hideProgress) ? (PROGRESS_DIALOG_FORCE_NOT_SHOW) : (PROGRESS_DIALOG_FORCE_SHOW);
		DataInputStream dis = null;
		// errorControl chooses the variant without the error dialog. progressMode forces the
		// progress dialog on or off.
		if (errorControl) {
			dis = yourCraftServerRequestWithErrorControl(strAPIURL_users_api, YC_ACTION_PROMOCODE, params,
					PASSWORD_NONE, SESSION_NONE, progressMode);
		} else {	
			dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_PROMOCODE, params,
					PASSWORD_NONE, SESSION_NONE, progressMode);
		}
    	Hashtable tab = new Hashtable();      		
		try {
            int size = checkedLength(dis.readInt(), dis);
            byte[] arr = new byte[size];
            dis.readFully(arr);
            // The reply bytes are decoded with a second MD5 key that also includes the code. The
            // text is a ';'-separated list of name=value pairs.
            String result = Utils.decodeXOR(arr, Utils.MD5(timestamp + deviceID + HCLib.getProductID() + HCLib.getPortID() + code));
    		if (result != null && result.length() > 0) {
    			String[] params2 = Utils.splitString(result, ';');
    			for (int i=0; i<params2.length; i++) {
    				try {
	    				// A malformed pair is skipped on its own without failing the rest. Names
	    				// and values are trimmed.
	    				String[] tmp = Utils.splitString(params2[i], '=');
	    				tab.put(tmp[0].trim(), tmp[1].trim());
    				} catch (Exception e2) {
    					e2.printStackTrace();
    				}
    			}
    		}
			parseExtraData(dis);
        } catch (Exception e) {
        	testError(ERROR_SERVER_DATA);
        } finally {
        	Utils.closeInputStream(dis);
        }		
		// Bonuses are delivered later on an update task through onReceiveBonuses, and only when at
		// least one pair was parsed.
		if (tab.size() > 0) {
			Utils.scheduleUpdateTask(new OnResultListener() {
		            @Override
		            public void onResult(Object data) {
		            	onReceiveBonuses((Hashtable)data);
		            }
			    }, tab);
		}
	}	
	
	final String getPairPromocode(boolean errorControl, boolean hideProgress) throws YourCraftException {
		// The device's pair code is cached in a global property, so the server is asked only until
		// one has been received.
		String parentCode = HCLib.getGlobalProperty(PROMOCODE_CACHE_PROP);   
		if (parentCode == null) {
			long timestamp = System.currentTimeMillis() ^ Utils.getRandomInt(111111, 999999);
			String deviceID = getUrlEncodedDeviceID();
			// Unlike the activation key, this key mixes in the app id times 2, the product id
			// times 3 and the port id times 5, and it is added to the query directly.
			String key = Utils.MD5(timestamp + deviceID + (HCLib.getAppID()*2) + (HCLib.getProductID()*3) + (HCLib.getPortID()*5));
			String params = "&subaction=pair_generate&timestamp=" + timestamp;
			params += new String(new byte[] {});
			params += key;
			params += "&device_id=" + deviceID;
			int progressMode = (hideProgress) ? (PROGRESS_DIALOG_FORCE_NOT_SHOW) : (PROGRESS_DIALOG_FORCE_SHOW);
			DataInputStream dis = null;
			if (errorControl) {
				dis = yourCraftServerRequestWithErrorControl(strAPIURL_users_api, YC_ACTION_PROMOCODE, params,
					PASSWORD_NONE, SESSION_NONE, progressMode);
			} else {	
				dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_PROMOCODE, params,
					PASSWORD_NONE, SESSION_NONE, progressMode);
			}
			try {
				parentCode = dis.readUTF();
				parseExtraData(dis);
			} catch (Exception e) {
	        	testError(ERROR_SERVER_DATA);
			} finally {
				Utils.closeInputStream(dis);
			}
			// A reply of zero or one character counts as no code and is not cached, so the next
			// call asks again.
			if (parentCode == null || parentCode.length()<=1) {
				parentCode = null;
			} else {
				HCLib.setGlobalProperty(PROMOCODE_CACHE_PROP, parentCode);
				HCLib.saveGlobalProperties();
			}
		}
		return parentCode;
	}
    
    private final void authorize(boolean obligatory, boolean forceAuthForm, boolean authOrRegString) throws Exception {
        if (!isEnabled()) {
        	testError(ERROR_NOT_PERMITTED);
        }
        // Without hardcoded credentials the form is always shown. With them, the
        // login-restrictions message is suppressed.
        if (!bHardUserInfo) {
            obligatory = true;
        } else {
        	bShowLoginRestrictions = false;
        }
        // Hardcoded credentials are copied in only when nothing was stored yet, so a player's own
        // login survives.
        if (bHardUserInfo && !isLoggedIn() && getYourCraftLogin() == null
                && getPermanentProperty(PROFILE_PROP_PASSWORD) == null) {
            fillDefaultInfo();
        }
        if (obligatory) {
        	if (authOrRegString) {
		        // The auth-or-register chooser appears only for a logged-out, non-hardcoded
		        // account when the form is not forced. Choice index 1 means register, and a
		        // negative result means cancel.
		        if (isLoggedIn() || bHardUserInfo || forceAuthForm) {
		            bAuthTypeRegister = false;
		        } else {
		        	String info = (isFeatureSupported(YourCraftProfile.FEATURE_SHOW_INFO)) ?
		        			(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT_INFO)) :
		        				(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT));
		            int status = Utils.getUserChoise(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT), info,
		            		new String[] {Strings.getSplittedProperty(Strings.TXT_AUTH), Strings.getSplittedProperty(Strings.TXT_REGISTER)},
		            		Strings.getSplittedProperty(Strings.TXT_OK), Strings.getSplittedProperty(Strings.TXT_CANCEL));
		            if (status < 0) {
		                testError(ERROR_USER_CANCELED);
		            } else {
		                bAuthTypeRegister = (status == 1);
		            }            
		        }
        	}
            if (!fillInfoByUser(forceAuthForm)) {
            	testError(ERROR_USER_CANCELED);
            }
        }
        synchronized (YourCraftProfile.YC_SYNCH) {
            String sessionID = null;
            try {
                // A connection failure while fetching the session is tracked for login attempts
                // only, then rethrown.
                sessionID = getSessionID(false);
            } catch (Exception e) {
                if (!bAuthTypeRegister) {
                	Utils.track(new String(new byte[] {}), getYourCraftLogin()+","+ERROR_CONNECTION);
                }            	
            	throw e;
        	}
            if (sessionID == null) {
                throw new Exception("sess err 22");
            }
            // bAuthTypeRegister selects register or auth. Both run under YC_SYNCH with the session
            // id just obtained.
            if (bAuthTypeRegister) {
            	statAuthType = STAT_AUTH_TYPE_REGISTER;
                register(sessionID);
            } else {
            	statAuthType = STAT_AUTH_TYPE_MANUAL_AUTH;
                auth(sessionID);
            }
        }
    }
    
    static final void initYourCraftProfile(int softBarHeight, int supportedOperations) {
        synchronized (YC_SYNCH) {
            // Order matters: reset first, then local profile setup, then the feature read (only
            // with internet), then monetization setup. Without internet, features stay cleared and
            // the service stays disabled.
            reset();
            LocalProfile.initLocalProfile(softBarHeight, supportedOperations);
            if (HCLib.isInternetEnabled()) {
                prepareFeatures();
            }
            MonetizationProfile.initMonetizationProfile();
            bUseServerDeviceAccounts = Strings.getProperty("", false);
            if (bUseServerDeviceAccounts) {
            	bServerDeviceAccountsSynchronization = true;
            	// Device-account mode starts ActionThread action 1 at once, with the
            	// synchronization flag already set.
            	ActionThread.startAction((byte) 1, null);
            }
        }
    }
    
    static final void destroy() {
    	reset();
    	MonetizationProfile.destroyPurchaserProfile();
    }
 
    private static final void prepareFeatures() {
        // notEmptyString turns blank settings into null, so every later "configured" test is a
        // plain null check.
        strAPIURL_ugc_api = notEmptyString(Strings.getProperty(GPROP_APIURL_UGC_API));
        strAPIURL_users_api = notEmptyString(Strings.getProperty(GPROP_APIURL_USERS_API));
        strAPIURL_api_get_session = notEmptyString(Strings.getProperty(GPROP_APIURL_API_GET_SESSION));
        strProfileURL = notEmptyString(Strings.getProperty(GPROP_PROFILE_URL));
        strDiscussionURL = notEmptyString(Strings.getProperty(GPROP_DISCUSSION_URL));
        strWebScoresURL = notEmptyString(Strings.getProperty(GPROP_SCORES_URL));
        strChangeLoginURL = notEmptyString(Strings.getProperty(GPROP_CHANGE_LOGIN_URL));   
        strMoreGamesURL = notEmptyString(Strings.getProperty(new String(new byte[] {})));  
		strDefenceMoreGamesURL = notEmptyString(Strings.getProperty(new String(new byte[] {})));
        // Only a users API URL longer than one character activates anything. Otherwise the method
        // leaves the service disabled with no features.
        if (strAPIURL_users_api != null && strAPIURL_users_api.length()>1) {
	        strHttpConnectionMethod = (Strings.getProperty(GPROP_GET_METH, false)) ? "GET" : "POST";
	        bEnabled = Strings.getProperty(GPROP_ENABLED, false);
	        if (bEnabled) {
		        mode = (byte) Strings.getProperty(GPROP_MODE, MODE_HIDDEN);
		        setFeature(YourCraftProfile.FEATURE_SERVER_ACHIEVEMENTS, Strings.getProperty(GPROP_SERVER_ACHIEVEMENTS, false));
		        setFeature(YourCraftProfile.FEATURE_UGC_DOWNLOAD, Strings.getProperty(GPROP_UGC_DOWNLOAD, false));
		        setFeature(YourCraftProfile.FEATURE_UGC_UPLOAD, Strings.getProperty(GPROP_UGC_UPLOAD, false));
		        setFeature(YourCraftProfile.FEATURE_ADD_CREDITS_SMS, notEmptyString(Strings.getProperty(GPROP_SMS_PARAMS)) != null);
		        setFeature(YourCraftProfile.FEATURE_ADD_CREDITS_ONLINE, Strings.getProperty(GPROP_ADD_CREDITS_ONLINE, false));
		        setFeature(YourCraftProfile.FEATURE_PROFILE_LINK, strProfileURL != null);
		        setFeature(YourCraftProfile.FEATURE_DISCUSSION_LINK, strDiscussionURL != null);
		        setFeature(YourCraftProfile.FEATURE_SHOW_INFO, Strings.getProperty(GPROP_SHOW_INFO, false));
		        setFeature(YourCraftProfile.FEATURE_EDIT_PASSWORD, Strings.getProperty(GPROP_EDIT_PASS, false));
		        // Both promo-code features additionally require HCLib.getPlatform() to return 1.
		        setFeature(FEATURE_ACTIVATE_PROMOCODE, (HCLib.getPlatform() == 1) && Strings.getProperty(GPROP_ACTIVATE_PROMOCODE, false));
		        setFeature(FEATURE_GET_PAIR_PROMOCODE, (HCLib.getPlatform() == 1) && Strings.getProperty(GPROP_GET_PAIR_PROMOCODE, false));
		        strDefaultLogin = notEmptyString(Strings.getProperty(GPROP_DEF_LOGIN));
		        strDefaultPassword = notEmptyString(Strings.getProperty(GPROP_DEF_PASS));
	            // Both defaults are required for hardcoded credentials. They also turn off the
	            // info text in the chooser.
	            if (strDefaultLogin != null && strDefaultPassword != null) {
	                bHardUserInfo = true;
	                setFeature(YourCraftProfile.FEATURE_SHOW_INFO, false);
	            }
	            // Strange mode without hardcoded credentials disables everything, including server
	            // scores, which are set only below.
	            if (mode == MODE_STRANGE && !bHardUserInfo) {
	                reset();
	                return;
	            }
	        }
	        // The score feature and system name are set even when the service is disabled, which
	        // allows anonymous score submission.
	        setFeature(YourCraftProfile.FEATURE_SERVER_SCORES, Strings.getProperty(GPROP_SERVER_SCORES, false));
	        strSystem = notEmptyString(Strings.getProperty(GPROP_SYSTEM));
        }
    }
	
    private final static String notEmptyString(String str) {
		// Null and whitespace-only values become null, while other strings come back untrimmed.
		// For example, "  " gives null and " a " gives " a ".
		return (str != null && str.trim().length() == 0) ? null : str;
	}    
    
    private final static void setFeature(long feature, boolean status) {
        if (status) {
            // Sets or clears one bit without touching the others.
            features |= feature;
        } else {
            features &= ~feature;
        }
    }
    
    private final void setLoggedIn() {
        // Marks the account logged in and the session authorized. It also switches later forms to
        // login mode and persists this before anything else runs.
        setPermanentProperty(PROFILE_PROP_LOGGEDIN, true, false);
        bSessionAuthorized = true;
        bAuthTypeRegister = false;
        save();
        String [] params = null;
        synchronized (YourCraftProfile.YC_LOGIN_PASS_SYNCH) {
        	params = new String[] {getYourCraftLogin(), getYourCraftPassword()};
        }
        // Credentials are stored for autologin except in strange mode, with hardcoded credentials,
        // or when lib.use_lycp is false.
        if (isEnabled() && getMode() != MODE_STRANGE && !isHardUser()) {
        	if (Strings.getProperty("lib.use_lycp", true)) {
        		Platform.saveLastYourCraftProfileLoginInfo(params);
        	}
        }
        // The one-time authorization notice is scheduled only for the active profile and only
        // while no notice has been sent.
        if (!bAuthorizationNotifyed && ProfileManager.getActiveProfile() == this) {
        	Utils.scheduleUpdateTask(new CommonResultListener(2, false), this);
        }
        // A null statAuthType, as set by autologin's temporary profile, skips tracking.
        // Registration events omit the auth type.
        if (statAuthType != null) {
        	String registrationEvent = new String(new byte[] {});
        	String authorizationEvent = new String(new byte[] {});
        	Utils.track(STAT_AUTH_TYPE_REGISTER.equals(statAuthType)?(registrationEvent):(authorizationEvent), ""+getYourCraftLogin()+((STAT_AUTH_TYPE_REGISTER.equals(statAuthType))?(""):(","+statAuthType)));
        }
    }
    
    /**
     * Fires onAuthorized at most once per profile instance, however many logins follow.
     */
    final synchronized void notifyAuthorized() {
    	if (!bAuthorizationNotifyed) {
    		bAuthorizationNotifyed = true;
    		onAuthorized();
    	}
    }
    
    protected void onAuthorized() { /* for overriding */ }
    
    private final void clearSession() {
        // Removing the stored id forces getSessionID to fetch a new one on its next call.
        setExtraData(PROP_SESS_ID, null);
        bSessionAuthorized = false;
    }
    
    private void auth(String sessionID) throws YourCraftException {
    	try {
	        byte[] ache = getAchievements();
	        // The local achievements go with the login so the server can merge them and send the
	        // merged set back.
	        String params = "&get_achievements";
	        if (ache != null && ache.length > 0) {
	            params += "&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(ache)));
	        }
	        // The password is sent only as a hash salted with this session id, so the hash is
	        // bound to one session.
	        DataInputStream dis = yourCraftServerRequestLowLevel(strAPIURL_users_api, YC_ACTION_AUTH, params,
	                PASSWORD_HASH, sessionID);
	        try {
	            int size = dis.readInt();
	            // A count of zero or less means no achievement bytes follow.
	            if (size > 0) {
	                checkedLength(size, dis);
	                ache = new byte[size];
	                for (int i = 0; i < size; i++) {
	                    ache[i] = (byte) (dis.read() & 0xff);
	                }
	                addAchievements(ache);
	            }
	            // The account is marked logged in before the extra data is read. An exception in
	            // either step is reported as ERROR_SERVER_DATA.
	            setLoggedIn();
	            parseExtraData(dis);
	        } catch (Exception e) {
	            testError(ERROR_SERVER_DATA);
	        }
    	} catch (YourCraftException e) {
    		// Failures other than a user cancel are tracked with the login and error code before
    		// being rethrown.
    		if (!e.isUserCanceled()) {
            	Utils.track(new String(new byte[] {}), getYourCraftLogin()+","+e.getError());
            }
    		throw e;
    	}
    }
    
    private void register(String sessionID) throws YourCraftException {
    	String email = getPermanentProperty(PROFILE_PROP_EMAIL);
    	if (email != null) {
    		email = email.trim();
    	}
    	String phone = getPermanentProperty(PROFILE_PROP_PHONE);
    	if (phone != null) {
    		phone = phone.trim();
    	}
    	String params = "";
    	// Email and phone are sent only when non-blank after trimming.
    	params += (email != null && email.length() > 0) ? ("&email=" + email) : ("");
    	params += (phone != null && phone.length() > 0) ? ("&phone=" + phone) : (""); 
        byte[] ache = getAchievements();
        if (ache != null && ache.length > 0) {
            params += "&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(ache)));
        }
        // Registration sends the password in URL-encoded plain form. The reply holds only the
        // status and extra data.
        DataInputStream dis = yourCraftServerRequestLowLevel(strAPIURL_users_api, YC_ACTION_REGISTER,
                params, PASSWORD_NORMAL, sessionID);
        setLoggedIn();
        parseExtraData(dis);
    }

    private String getPasswordHash(boolean getNewSession) throws Exception {
        // CRC32 hex of the session id followed by the stored password. A new session id therefore
        // gives a different hash for the same password.
        String sessionID = getSessionID(getNewSession);
        if (sessionID != null) {
            return Utils.CRC32.toHex(Utils.string2UtfBytes(sessionID
                    + getPermanentProperty(PROFILE_PROP_PASSWORD), false));
        } else {
            return null;
        }
    }

    private String getSessionID(boolean getNewOne) throws Exception {
        // The id is cached in extra data. A new one is fetched only on request or when none is
        // cached, and the old session is cleared first.
        String sessionID = getExtraData(PROP_SESS_ID);
        if (getNewOne || sessionID == null) {
            clearSession();
            // The session endpoint gets no action and no password, and its whole reply body is
            // taken as the id.
            byte[] postData = ycRequest(strAPIURL_api_get_session, null, null,
                    PASSWORD_NONE, null);
            sessionID = new String(postData);
            setExtraData(PROP_SESS_ID, sessionID);
        }
        return sessionID;
    }    
    
    private final DataInputStream yourCraftServerRequestWithErrorMessage(String servletURL, byte[] action, String params,
            int passwordMode, int authMode) throws YourCraftException {
    	// Adds the default progress-dialog mode.
    	return yourCraftServerRequestWithErrorMessage(servletURL, action, params, passwordMode, authMode, PROGRESS_DIALOG_DEFAULT);
    }
    private final DataInputStream yourCraftServerRequestWithErrorMessage(String servletURL, byte[] action, String params,
            int passwordMode, int authMode, int progressMode) throws YourCraftException {
    	try {
    		return yourCraftServerRequestWithErrorControl(servletURL, action, params, passwordMode, authMode, progressMode);
    	} catch (YourCraftException e) {
    		// Shows the error text to the player unless the player cancelled or the action was not
    		// permitted. It then rethrows either way.
    		if (!e.isUserCanceled() && !e.isNotPermitted()) {
    			Utils.showMessage(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT), e.getMessage(), Strings.getSplittedProperty(Strings.TXT_OK));
    		}
    		throw e;
    	}
    }
    
    private final DataInputStream yourCraftServerRequestWithErrorControl(String servletURL, byte[] action, String params,
            int passwordMode, int authMode) throws YourCraftException {
    	// Same as the six-argument form with the default progress dialog.
    	return yourCraftServerRequestWithErrorControl(servletURL, action, params, passwordMode, authMode, PROGRESS_DIALOG_DEFAULT);
    }
    private final DataInputStream yourCraftServerRequestWithErrorControl(String servletURL, byte[] action, String params,
            int passwordMode, int authMode, int progressMode) throws YourCraftException {
        if (!isEnabled() && action!=YC_ACTION_GET_SCORES && action!=YC_ACTION_SUBMIT_SCORES) {  // заглушка, для сабмита рекордов и получения рейтинга на клиенте не нужен аккаунт на сервере
        	testError(ERROR_NOT_PERMITTED);
        }
    	// Action identity, not content, selects the forced login dialog.
    	boolean forceAuthForm = YC_ACTION_FORCE_AUTH_DIALOG.equals(action);
    	// -999 means the request is to be (re)tried; it is reported as ERROR_CONNECTION if the loop ends with it
        int status = -999;
        int loop = 0;
        boolean authForm = false;
        boolean authOrRegString = true;
        WindowController progressIndicator = null;
        try {
        	// A forced mode wins. The default shows the dialog only when the configured property
        	// says so.
        	if (progressMode == PROGRESS_DIALOG_FORCE_SHOW
        			|| (progressMode == PROGRESS_DIALOG_DEFAULT && Strings.getProperty("", false))) {
                progressIndicator = Utils.showProgressDialog();
            }
	        // Runs at most 50 rounds. A round repeats only when the error handling below resets
	        // status to -999.
	        requestLoop:
	        while (status == -999 && loop++ < 50) {
	        	try {
	        		statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;
	        		// Authorization runs when it is forced, or when the action needs an authorized
	        		// session and the account is logged out.
	        		if (forceAuthForm || (authMode == SESSION_AUTH && !isLoggedIn())) {
	            		authorize(forceAuthForm, authForm, authOrRegString);
	        		}
	        		String sessionID = initSession(authMode);
	        		if (servletURL != null) {
	            		// With a URL the response stream is returned after a successful round.
	            		// Without one, the round served only to authorize.
	            		return yourCraftServerRequestLowLevel(servletURL, action, params, passwordMode, sessionID);
	        		} else {
	        			return null;
	        		}
	        	} catch (YourCraftException e) {
	        		// After any failure, the forced dialog and the chooser are cleared for the
	        		// next round, unless a case below turns them back on.
	        		forceAuthForm = false;
	        		authForm = false;
	        		authOrRegString = false;
	        		status = e.getError();
	        	}
        		switch (status) {
	        		case ERROR_LOGIN:
	                case ERROR_PASSWORD:
	                	// A logged-in account that fails its credentials stays in login mode
	                	// rather than switching to registration.
	                	if (isLoggedIn()) {
	                		bAuthTypeRegister = false;
	                	}
	                	// fall through
	                case ERROR_USER_EXISTS:
	                	clearSession();
	                	// loop was already incremented, so the message and retry happen only in
	                	// rounds 1 to 4. Later failures keep the error and end the loop.
	                	if (loop < 5) {
	                		Utils.showMessage(Strings.getProperty(Strings.TXT_YOURCRAFT), getErrorString(status), Strings.getProperty(Strings.TXT_OK));
		                	status = -999;
	        			}
	                	// The next round reopens the form so the player can correct the
	                	// credentials.
	                	forceAuthForm = true;
	                	break;
	        		// An expired or invalid session is dropped and retried silently, again only in
	        		// rounds 1 to 4.
	        		case ERROR_SESSION_OUTDATED:
	        		case ERROR_SESSION_NOT_VALID:
	        			clearSession();
	                	if (loop < 5) {
		                	status = -999;
	        			}
	        			break;
	        		case ERROR_FORCE_CHANGE_LOGIN_INFO:
	        			clearSession();
	        			try {
		        			// Optionally opens the change-login page, then retries with the form
		        			// forced and the restrictions message shown. If the dialog throws, the
		        			// loop ends with -999, which is reported as ERROR_CONNECTION.
		        			if (strChangeLoginURL != null && Utils.getUserChoise(Strings.getProperty(Strings.TXT_YOURCRAFT), 
		        					Strings.getProperty(Strings.TXT_CHANGE_LOGIN_INFO_Q), Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL))) {
		        				Utils.openBrowser(strChangeLoginURL);
		        			}
		        			bShowLoginRestrictions = true;
		        			status = -999;
		        			forceAuthForm = true;
		        			authForm = true;
	        			} catch (Exception e2) {
	        				status = -999;
	        				break requestLoop;
	        			}
	                	break;
	        		case ERROR_ONLINE_ACTIVATION_CHECK_FAILED:
	        			// The defence hook runs, then the loop ends and reports ERROR_OPERATION.
	        			onOnlDefenceUp();
	        			status = ERROR_OPERATION;
	        			break;
	        		case -999:
	        			break;
		            default:
		            	// Any other error ends the loop. The next form will show the login
		            	// restrictions.
		            	bShowLoginRestrictions = true;
		            	break;
	        	}
	        	Thread.yield();
	        }
        } catch (Exception e) {
        } finally {
	        // Exceptions other than YourCraftException, for example from session setup, end the
	        // loop in the catch with status unchanged. The progress dialog is hidden on every
	        // path.
	        Utils.hideProgressDialog(progressIndicator);
        }
		// Reached only when no round returned. A status still at -999 is reported as
		// ERROR_CONNECTION.
		testError((status == -999) ? ERROR_CONNECTION : status);
		return null;
    }
    
    private final DataInputStream yourCraftServerRequestLowLevel(String servletURL, byte[] action, String httpParams,
            int passwordMode, String sessionID) throws YourCraftException {
        DataInputStream dis = null;
        try {
            // Any transport failure, including a null URL or a missing response, becomes
            // ERROR_CONNECTION.
            byte[] postData = ycRequest(servletURL, action, httpParams, passwordMode, sessionID);
            dis = new DataInputStream(new ByteArrayInputStream(postData));
        } catch (Exception e) {
            testError(ERROR_CONNECTION);
        }
        Utils.dfnc_Check();
        int status = 0;
        try {
            // Every reply starts with an int status. A non-zero status is thrown as that error
            // code, and on success the stream is returned positioned just after it.
            status = dis.readInt();
        } catch (Exception e) {
            testError(ERROR_SERVER_DATA);
        }
        testError(status);
        return dis;
    }
    
    private final String initSession(int authMode) throws Exception {
    	// SESSION_NONE returns null without touching the network. The other modes need a session
    	// id, and SESSION_AUTH also needs it authorized.
    	String sessionID = null;
        synchronized (YourCraftProfile.YC_SYNCH) {
            if (authMode != SESSION_NONE) {
	            sessionID = getSessionID(false);
	            if (sessionID == null) {
	                throw new Exception("nosses");
	            }
            }
            if (authMode == SESSION_AUTH && !bSessionAuthorized) {
            	// Logged-in accounts re-authenticate, while logged-out ones are registered. Both
            	// paths end in setLoggedIn, which sets bSessionAuthorized.
            	if (isLoggedIn()) {
                    auth(sessionID);
                } else {
                    register(sessionID);
                }
                if (!bSessionAuthorized) {
                	throw new Exception("noausses");
                }
            }
        }
        return sessionID;
    }

    private byte[] ycRequest(String servletURL, byte[] action, String httpParams,
            int passwordMode, String sessionID) throws Exception {
        // Requests are refused before the library is loaded unless HCLib.getPlatform() returns 1.
        if (HCLib.getPlatform() != 1 && !HCLib.isLoaded()) {
            throw new Exception("not_ready");
        }
        String strHeroName = null;
        // Actions are matched by array identity, so callers must pass these constants themselves.
        // The login parameter is sent only for auth, register, password mail and, when logged in,
        // promo codes.
        if (action == YC_ACTION_AUTH || action == YC_ACTION_REGISTER) {
            strHeroName = Utils.urlEncode(getYourCraftLogin());
        } else if (action == YC_ACTION_AUTH_MAIL && strPwdRecoveryLogin != null) {
            strHeroName = Utils.urlEncode(strPwdRecoveryLogin);
        } else if (action == YC_ACTION_PROMOCODE && isLoggedIn()) {
            strHeroName = Utils.urlEncode(getYourCraftLogin());
        }
        String strHeroPassword = null;
        // PASSWORD_NORMAL sends the stored password URL-encoded, PASSWORD_HASH sends the session
        // hash, and PASSWORD_NONE sends nothing.
        if (passwordMode == PASSWORD_NORMAL) {
            strHeroPassword = Utils.urlEncode(getPermanentProperty(PROFILE_PROP_PASSWORD));
        } else if (passwordMode == PASSWORD_HASH) {
            strHeroPassword = getPasswordHash(false);
            if (strHeroPassword == null) {
                throw new Exception("p_err");
            }
        }
        String strAction = (action == null) ? ("") : ("&action=" + new String(action));
        String onlDef = null;
        // Extra parameters from getOnlDefParams are added only for the users API URL, matched by
        // reference.
        if (servletURL == strAPIURL_users_api) {
        	onlDef = getOnlDefParams();
        }
        if (onlDef == null) {
        	onlDef = "";
        }
        String userPass = (strHeroName == null || strHeroName.length() == 0) ? ("") : ("login=" + strHeroName);
        // The session endpoint receives only the login. Every other URL also gets app name,
        // language, unique id, game id, the password when present, and the local balance for
        // non-server accounts.
        String paramsList = userPass +
        		((servletURL == strAPIURL_api_get_session) ?
        				("") : 
        		((((((((((((("&app=" + Utils.urlEncode(HCLib.getAppName())) +
                "&language=") + HCLib.getAppLangID()) +
                "&uid=") + HCLib.UNIQUE_ID.get()) +
                "&game_id=") + HCLib.getAppID()) +
                ((strHeroPassword == null) ?
                ("") :
                    ("&password=" + strHeroPassword))) +
                ((!isServerAccount()) ?
                    ("" + getBalance()) :
                    (""))
                ))))));
        String request = paramsList +
                strAction +
                onlDef +
                (strSystem == null ? ("") : ("&system=" + strSystem)) +
                (httpParams == null ? ("") : (httpParams)) +
                "";
        request += "" + HCLib.getAppVersion();
        request += "&b_port=" + HCLib.getPortID();
        request += "&b_prod=" + HCLib.getProductID();
        if (sessionID != null) {
            request += "&session=" + sessionID;
        }
        // When no login was added, the query starts with '&', which is stripped here.
        if (request.startsWith("&")) {
        	request = request.substring(1);
        }
        byte[] dataRequest = null;
        String userFriendlyServerURL = servletURL;
        // In GET mode the query is appended to the URL after '?' or '&'. Otherwise it becomes the
        // POST body, encoded with the platform's default charset.
        if (strHttpConnectionMethod == "GET") {
        	userFriendlyServerURL += ((servletURL.indexOf("?") != -1)?("&"):("?")); 
        	userFriendlyServerURL += request;
        } else {
        	dataRequest = request.getBytes();
        }
        return Utils.httpRequest(userFriendlyServerURL, strHttpConnectionMethod, dataRequest);
    }

    
    
    /**
     * Receives a temporary profile loaded with the server save during syncToServer. The subclass
     * merges what it needs into this profile before the merged state is saved and uploaded.
     */
    protected abstract void onProfileSynchronization(YourCraftProfile localProfile);
	
    /**
     * Extra parameters appended to users-API requests. An empty string or null adds nothing.
     */
    protected String getOnlDefParams() {
		// for overriding
		return "";
	}

    private void parseExtraData(DataInputStream dis) {
        synchronized (YourCraftProfile.YC_SYNCH) {
            try {
                // The extra data is the last field of every reply, and the stream is closed right
                // after reading it. It must therefore be read last, and a reply without it is
                // silently accepted.
                String extraDataStr = dis.readUTF();
                Utils.closeInputStream(dis);
                if (extraDataStr != null) {
                    String[] strings = Utils.splitString(extraDataStr, ';');
                    boolean save = false;
                    for (int i = 0; i < strings.length; i++) {
                    	try {
                        // Entries are "name:value" separated by ';'. Pieces that do not split into
                        // exactly two parts are ignored, and one bad entry does not stop the rest.
                        String[] paramsStrings = Utils.splitString(strings[i], ':');
                        if (paramsStrings != null && paramsStrings.length == 2) {
                            if (setServerExtraDataParam(paramsStrings[0].trim(), paramsStrings[1].trim())) {
                                save = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                    }
                    // The profile is saved once at the end, and only if the balance or the account
                    // id actually changed.
                    if (save) {
                        save();
                    }
                }
            } catch (Exception e) { }
        }
    }

	private final boolean setServerExtraDataParam(String name, String value) {
        boolean result = false;
        // Every pair is stored in extra data. Only a logged-in account also updates the masked
        // balance, the account id or the login time delta.
        setExtraData(name, value);
	    if (name != null && value != null && isLoggedIn()) {
	        if (PROP_BALANCE.equals(name)) {
	            result = true;
	            // For example, "account:150" stores a masked 150 and returns true, unless the
	            // balance was already 150. A non-numeric value is treated as 0.
	            int balance = Utils.str2int(getExtraData(PROP_BALANCE), 0);
	            if (balance != getSecureBalance()) {
	                setSecureBalance(balance);
	            } else {
	                result = false;
	            }
	        } else if (PROP_ACCOUNT_ID.equals(name)) {
	            result = true;
	            int userID = Utils.str2int(getExtraData(PROP_ACCOUNT_ID), 0);
	            if (userID != getAccountID()) {
	                setPermanentProperty(PROFILE_PROP_USER_ID, userID, false);
	            } else {
	                result = false;
	            }
	        } else if (PROP_LOGIN_TIME_DELTA.equals(name) && lAuthTimeDelta == -1) {
	        	lAuthTimeDelta = Utils.str2long(getExtraData(PROP_LOGIN_TIME_DELTA), -1);
	        }
	    }
	    return result;
	}    
    
    private void testError(int error) throws YourCraftException {
        // ERROR_OK (0) passes through, and any other code is thrown. Callers use this both for
        // server statuses and for their own checks.
        if (error != ERROR_OK) {
            throw new YourCraftException(error);
        }
    }

    private static int checkedLength(int size, java.io.InputStream in) throws IOException {
        // Guards array allocation against corrupt headers. For example, a size of 1000 with 10
        // bytes left, or any negative size, throws an IOException.
        if (size < 0 || size > in.available()) {
            throw new IOException("size " + size);
        }
        return size;
    }
        
    private final boolean fillDefaultInfo() {
        // Copies the configured default credentials and selects login mode. It reports whether
        // both values are non-empty.
        synchronized (YourCraftProfile.YC_LOGIN_PASS_SYNCH) {
            setPermanentProperty(PROFILE_PROP_LOGIN, strDefaultLogin, false);
            setPermanentProperty(PROFILE_PROP_PASSWORD, strDefaultPassword, false);
            bAuthTypeRegister = false;
            return getYourCraftLogin() != null && getYourCraftLogin().length() > 0
                    && getPermanentProperty(PROFILE_PROP_PASSWORD) != null
                    && getPermanentProperty(PROFILE_PROP_PASSWORD).length() > 0;
        }
    }
    
    private boolean fillInfoByUser(boolean forceAuthForm) {
    	synchronized (UI_SYNCH) {
    		boolean result = true;
        try {
            // The app is put in the background for the form, and the finally block restores it
            // even if the form throws.
            Utils.setAppOnBackground(true);
            while (true) {
	        	if (bShowLoginRestrictions && !bHardUserInfo) {
	        		Utils.showMessage(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT), Strings.getSplittedProperty(Strings.TXT_LOGIN_RESTRICTIONS), Strings.getSplittedProperty(Strings.TXT_OK));
	        	}
	        	bShowLoginRestrictions = false;
                TextInput[] choise = showAuthForm(bAuthTypeRegister, forceAuthForm);
                if (choise == null) {
                    result = false;
                    break;
                }
                // Values are stored even when invalid, so the reopened form starts with what the
                // player typed.
                synchronized (YourCraftProfile.YC_LOGIN_PASS_SYNCH) {
                    setPermanentProperty(PROFILE_PROP_LOGIN, choise[0].text, false);
                    setPermanentProperty(PROFILE_PROP_PASSWORD, choise[1].text, false);
                }
                if (bAuthTypeRegister) {
            		String email = choise[3].text;
            		if (email != null) {
            			email = email.trim();
            		}
            		String phone = choise[4].text;
            		if (phone != null) {
            			phone = phone.trim();
            		}
                    setPermanentProperty(PROFILE_PROP_EMAIL, email, false);
                    setPermanentProperty(PROFILE_PROP_PHONE, phone, false);
					// Registration needs a login that passes validator 3, a password that passes
					// validator 4, and a matching confirmation. A failed validation reopens the
					// form with the restrictions message.
					boolean correctInfo = TextValidator.getTextValidator(3, true).validate(getYourCraftLogin()) == null &&
							TextValidator.getTextValidator(4, true).validate(getPermanentProperty(PROFILE_PROP_PASSWORD)) == null;
					if (!correctInfo) {
						bShowLoginRestrictions = true;
					} else if (!choise[1].text.equals(choise[2].text)) {
                        Utils.showMessage(null, Strings.getSplittedProperty(Strings.TXT_PWDS_DONT_MATCH),
                                Strings.getSplittedProperty(Strings.TXT_OK));
                    } else {
                        break;
                    }
                } else {
                	String login = getYourCraftLogin();
                	String password = getPermanentProperty(PROFILE_PROP_PASSWORD);
                	// Login mode only needs both fields non-empty.
                	if (login != null && login.length() != 0 && password != null && password.length() != 0) {
                		break;
                	} else {
                		bShowLoginRestrictions = true;
                	}
                }
            }
        } finally {
            Utils.setAppOnBackground(false);
        }
        return result;
    	}
    }   

    private final TextInput[] showAuthForm(boolean regAuth, boolean forceAuthForm) {
        String title = Strings.getSplittedProperty((regAuth) ? (Strings.TXT_REGISTER) : (Strings.TXT_AUTH));
        // The login field is read-only when already logged in, unless the form is forced, and
        // always in strange mode.
        boolean readonly = (isLoggedIn() && !forceAuthForm) || mode == MODE_STRANGE;
        Vector items = new Vector();
        TextValidator textValidator = TextValidator.getTextValidator(
        		(regAuth) ? (3) : (5), true);
        // Item order fixes the indices the callers read: 0 login, 1 password, 2 confirmation, 3
        // email, 4 phone. These match the AUTH_FRM_IND_ constants.
        items.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_NAME) + "*",
                getYourCraftLogin(), !readonly, false, null, textValidator, 
                LOGIN_MAX_LENGTH));
        textValidator = TextValidator.getTextValidator(
        		(regAuth) ? (4) : (5), true);        
        items.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_PASS1) + "*",
                getPermanentProperty(PROFILE_PROP_PASSWORD),
                true, true, null, textValidator, 
                PASSWORD_MAX_LENGTH));
        if (regAuth) {
            items.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_PASS2) + "*", "",
                    true, true, null, TextValidator.getTextValidator(4, true), 
                    PASSWORD_MAX_LENGTH));
            items.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_EMAIL), 
            		getPermanentProperty(PROFILE_PROP_EMAIL), true, false, null, TextValidator.getTextValidator(2, false), 
            		FORM_MAX_EMAIL_SIZE));
            items.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_PHONE_NUMBER), 
            		getPermanentProperty(PROFILE_PROP_PHONE), true, false, null, TextValidator.getTextValidator(1, false), 
            		FORM_MAX_PHONE_SIZE));            
        }
        TextInput[] tmp = new TextInput[items.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (TextInput) items.elementAt(i);
        }
        CommonResultListener listener = new CommonResultListener();
        HCLib.getGUI()
        	.showInputBox(new Label(title), null, tmp, new Button(Strings.getSplittedProperty(Strings.TXT_OK), null, null, null),
        			    new Button(Strings.getSplittedProperty(Strings.TXT_CANCEL), null, null, null), listener);
        // Blocks until the player answers. Callers treat a null result as cancel.
        return (TextInput[])Utils.waitResult(listener);
    }   

    private boolean fillPasswordRecoveryLoginByUser() {
    	synchronized (UI_SYNCH) {
    		boolean result = true;
        try {
            // The finally block restores the app even on the early return after a cancel.
            Utils.setAppOnBackground(true);
            TextInput[] choise = showPasswordRecoveryForm();
            if (choise == null) {
                return false;
            }
            strPwdRecoveryLogin = choise[0].text;
            // An empty login returns false, so passwordRecovery reports it as a cancel without
            // contacting the server.
            if (strPwdRecoveryLogin == null || strPwdRecoveryLogin.length() <= 0) {
            	result = false;
            }
        } finally {
            Utils.setAppOnBackground(false);
        }
        return result;
    	}
    }
    
    private final TextInput[] showPasswordRecoveryForm() {
        String title = Strings.getSplittedProperty(Strings.TXT_PASSWORD_RECOVERY);
        TextInput[] items = new TextInput[1];
        items[0] = new TextInput(Strings.getSplittedProperty(Strings.TXT_NAME) + "*",
                getYourCraftLogin(), true, false, null,
                TextValidator.getTextValidator(5, true), 
                LOGIN_MAX_LENGTH);
        CommonResultListener listener = new CommonResultListener();
        HCLib.getGUI()
        	.showInputBox(new Label(title), null, items,
        			new Button(Strings.getSplittedProperty(Strings.TXT_OK), null, null, null),
    			    new Button(Strings.getSplittedProperty(Strings.TXT_CANCEL), null, null, null), listener);
        return (TextInput[])Utils.waitResult(listener);
    }    

    private final boolean needOnlineParamsCheck(Hashtable tab, String param, int norm) {
        try {
            String str = (String) tab.get(param);
            // The named table value is hex-decoded and compared with defTypeHero. A missing value
            // or a decode failure gives false.
            return (new String(Utils.hexToBytes(str, norm, false))).equals(new String(defTypeHero));
        } catch (Exception e) {
        }
        return false;
    }
    
    static final String getErrorString(int error) {
        String result;
        // Zero and negative codes, such as ERROR_CONNECTION (-1), show the connection-failed text.
        // Positive codes are looked up by their number, so 9 reads property "9".
        if (error <= 0) {
            result = Strings.getProperty(Strings.TXT_SERVER_CONNECTION_FAILED);
        } else {
            result = Strings.getProperty("" + error);
        }
        // An unknown code falls back to the generic error text followed by the number.
        return (result != null) ? (result) : (Strings.getProperty(Strings.TXT_ERROR) + " " + error);
    }

    private final void asynchServerAction(int action, Object params, Object callbackData) {
    	// The profile, action number, arguments and callback data are packed into one array for
    	// ActionThread action 4.
    	ActionThread.startAction((byte) 4, new Object[] {this, new Integer(action), params, callbackData});
    }

    final Object callServerFunction(int action, Object params, Object callbackData) {
    	Object result = null;
    	Object[] args = null;
    	try {
    		// Single-argument actions pass a non-array, so the failed cast leaves args null, and
    		// only multi-argument cases read it.
    		args = (Object[]) params;
    	} catch (Exception e) {}
    	YourCraftException error;
    	// Only YourCraftException is caught and passed to the callback. Any other exception, such
    	// as the IllegalArgumentException for an unknown action, propagates and no callback runs.
    	try {
    		switch (action) {
    			case SERVER_ACTION_authorizationForm:
    				authorizationForm();
    				result = null;
    				break;
    			case SERVER_ACTION_deleteServerSave:
    				deleteServerSave();
    				result = null;
    				break;
    			case SERVER_ACTION_downloadContent:
    				// Integer arguments are unboxed automatically for the int parameters.
    				result = downloadContent((Integer) params);
    				break;
    			case SERVER_ACTION_getAdData:
    				result = getAdDataProc((Integer) params);
    				break;
    			case SERVER_ACTION_refresh:
    				refresh();
    				result = null;
    				break;
    			case SERVER_ACTION_getPrice: {
    				int price = getPrice((Integer) params);
    				result = new Integer(price);
    				break;
    			}
    			case SERVER_ACTION_getServerScores:
    				result = getServerScores((String) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3],
    						(Integer) args[4]);
    				break;
    			case SERVER_ACTION_isServerSaveExists: {
    				boolean serverSaveExists = isServerSaveExists();
    				result = new Boolean(serverSaveExists);
    				break;
    			}
    			case SERVER_ACTION_listContent:
    				result = listContent((String) args[0], (String) args[1], (Integer) args[2], (Integer) args[3]);
    				break;
    			case SERVER_ACTION_loadFromServer: {
    				boolean loaded = loadFromServer();
    				result = new Boolean(loaded);
    				break;
    			}
    			case SERVER_ACTION_openContent:
    				openContent((Integer) args[0], (Integer) args[1]);
    				result = null;
    				break;
    			case SERVER_ACTION_passwordRecovery:
    				passwordRecovery();
    				result = null;
    				break;
    			case SERVER_ACTION_saveToServer:
    				saveToServer();
    				result = null;
    				break;
    			case SERVER_ACTION_submitAdData:
    				// The slot index was already validated in submitAdDataAsync, so the unchecked
    				// inner method is called directly.
    				submitAdDataProc((byte[]) args[0], (Integer) args[1]);
    				result = null;
    				break;
    			case SERVER_ACTION_submitServerScores:
    				result = submitServerScores((String) params);
    				break;
    			case SERVER_ACTION_syncAchievements:
    				result = syncAchievements();
    				break;
    			case SERVER_ACTION_syncToServer:
    				syncToServer();
    				result = null;
    				break;
    			case SERVER_ACTION_uploadContent:
    				uploadContent((String) args[0], (String) args[1], (byte[]) args[2]);
    				result = null;
    				break;
    			default: {
    				String message = new String(new byte[] {}) + action;
    				throw new IllegalArgumentException(message);
    			}
    		}
    		error = null;
    	} catch (YourCraftException e) {
    		error = e;
    	}
    	// The callback runs on every caught outcome. On failure result is null and error is set.
    	callCallback(action, result, callbackData, error);
    	return result;
    }

    private final void callCallback(int action, Object result, Object callbackData, YourCraftException error) {
    	switch (action) {
    		case SERVER_ACTION_authorizationForm:
    			onAuthorizationFormResult(callbackData, error);
    			break;
    		case SERVER_ACTION_deleteServerSave:
    			onDeleteServerSaveResult(callbackData, error);
    			break;
    		case SERVER_ACTION_downloadContent:
    			onDownloadContentResult((byte[]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_getAdData:
    			onGetAdDataResult((byte[]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_refresh:
    			onRefreshResult(callbackData, error);
    			break;
    		case SERVER_ACTION_getPrice:
    			// Hooks with primitive results get 0 or false when the action failed and produced
    			// no result.
    			onGetPriceResult((result == null) ? 0 : ((Integer) result).intValue(), callbackData, error);
    			break;
    		case SERVER_ACTION_getServerScores:
    			onGetServerScoresResult((String[][]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_isServerSaveExists:
    			onIsServerSaveExistsResult(result != null && ((Boolean) result).booleanValue(), callbackData, error);
    			break;
    		case SERVER_ACTION_listContent:
    			onListContentResult((String[]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_loadFromServer:
    			onLoadFromServerResult(result != null && ((Boolean) result).booleanValue(), callbackData, error);
    			break;
    		case SERVER_ACTION_openContent:
    			onOpenContentResult(callbackData, error);
    			break;
    		case SERVER_ACTION_passwordRecovery:
    			onPasswordRecoveryResult(callbackData, error);
    			break;
    		case SERVER_ACTION_saveToServer:
    			onSaveToServerResult(callbackData, error);
    			break;
    		case SERVER_ACTION_submitAdData:
    			onSubmitAdDataResult(callbackData, error);
    			break;
    		case SERVER_ACTION_submitServerScores:
    			onSubmitServerScoresResult((int[]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_syncAchievements:
    			onSyncAchievementsResult((byte[]) result, callbackData, error);
    			break;
    		case SERVER_ACTION_syncToServer:
    			onSyncToServerResult(callbackData, error);
    			break;
    		case SERVER_ACTION_uploadContent:
    			onUploadContentResult(callbackData, error);
    			break;
    		default:
    			break;
    	}
    }

    final String getMoreGamesURLNormal() {
    	// An unset or empty URL yields null, so the more-games link is hidden.
    	if (strMoreGamesURL != null && strMoreGamesURL.length() != 0) {
    		return processUrlParams(strMoreGamesURL);
    	}
    	return null;
    }

    final String getMoreGamesURLDefence() {
    	if (strDefenceMoreGamesURL != null && strDefenceMoreGamesURL.length() != 0) {
    		return processUrlParams(strDefenceMoreGamesURL);
    	}
    	return null;
    }

    static final synchronized void autologin() {
    	// Autologin runs only when HCLib.getPlatform() returns 1 and credentials from a previous
    	// login were saved.
    	if (HCLib.getPlatform() == 1) {
    		final String[] lastLoginInfo = Platform.loadLastYourCraftProfileLoginInfo();
    		if (lastLoginInfo != null) {
    			while (!HCLib.isInited()) {
    				Utils.sleep(30L);
    			}
    			// A temporary profile tries the saved credentials in the background, so the active
    			// profile is touched only after a successful check.
    			YourCraftProfile profile = ProfileManager.createNewProfileInstance();
    			synchronized (YC_LOGIN_PASS_SYNCH) {
    				profile.updateInfo(new String[] {"-99", ""});
    				profile.setPermanentProperty(PROFILE_PROP_LOGIN, lastLoginInfo[0], false);
    				profile.setPermanentProperty(PROFILE_PROP_PASSWORD, lastLoginInfo[1], false);
    			}
    			try {
    				// A null stat type stops setLoggedIn from tracking this hidden attempt. A
    				// failed session leaves the temporary profile logged out.
    				profile.statAuthType = null;
    				profile.setPermanentProperty(PROFILE_PROP_LOGGEDIN, true, false);
    				profile.initSession(SESSION_AUTH);
    			} catch (Exception e) {
    				profile.setPermanentProperty(PROFILE_PROP_LOGGEDIN, false, false);
    			}
    			// Waits for an active profile but gives up when the library is no longer active.
    			while (ProfileManager.getActiveProfile() == null) {
    				if (!HCLib.isActive()) {
    					return;
    				}
    				Utils.sleep(30L);
    			}
    			Utils.scheduleUpdateTask(new OnResultListener() {
    				// Lock order is login/password, save/load, profile list, then UI. Code taking
    				// several of these elsewhere must use the same order.
    				@Override
    				public void onResult(Object data) {
    					YourCraftProfile loadedProfile = (YourCraftProfile) data;
    					YourCraftProfile activeProfile = ProfileManager.getActiveProfile();
    					if (loadedProfile != null && activeProfile != null) {
    						synchronized (YourCraftProfile.YC_LOGIN_PASS_SYNCH) {
    							synchronized (LocalProfile.SAVE_LOAD_SYNCH) {
    								synchronized (ProfileManager.PROFILES) {
    									synchronized (LocalProfile.UI_SYNCH) {
    										// Results are copied only into an active profile that
    										// is not logged in and has no stored login or
    										// password, so a login the player made is never
    										// overwritten.
    										if (HCLib.isActive() && YourCraftProfile.isEnabled()
    												&& YourCraftProfile.getMode() != MODE_STRANGE && !YourCraftProfile.isHardUser()
    												&& !activeProfile.isLoggedIn()
    												&& activeProfile.getYourCraftLogin() == null
    												&& activeProfile.getYourCraftPassword() == null) {
    											synchronized (activeProfile.getProps()) {
    												if (loadedProfile.isLoggedIn()) {
    													activeProfile.copyProps(loadedProfile);
    													activeProfile.addAchievements(loadedProfile.getAchievements());
    													activeProfile.lAuthTimeDelta = loadedProfile.lAuthTimeDelta;
    													activeProfile.statAuthType = STAT_AUTH_TYPE_AUTO_AUTH;
    													activeProfile.setLoggedIn();
    													// If the temporary profile never authorized its
    													// session, the active one drops the copied session
    													// so the next request fetches a fresh one.
    													if (!loadedProfile.bSessionAuthorized) {
    														activeProfile.clearSession();
    														activeProfile.save();
    													}
    													activeProfile.sayHello();
    												} else {
    													// After a failed check, only the saved login is
    													// prefilled for the next form.
    													activeProfile.setPermanentProperty(YourCraftProfile.PROFILE_PROP_LOGIN,
    															lastLoginInfo[0], false);
    													activeProfile.save();
    												}
    											}
    										}
    									}
    								}
    							}
    						}
    						// The temporary profile's stored data is deleted whether or not
    						// anything was copied.
    						loadedProfile.deleteData();
    					}
    				}
    			}, profile);
    		}
    	}
    }

    static final synchronized void autoauth() {
    	if (HCLib.getPlatform() == 1) {
    		YourCraftProfile activeProfile = ProfileManager.getActiveProfile();
    		synchronized (YC_SYNCH) {
    			// Re-authorizes only a logged-in active profile whose session is not yet
    			// authorized. Errors are printed and not rethrown.
    			if (activeProfile != null && isEnabled() && activeProfile.isLoggedIn()
    					&& !activeProfile.bSessionAuthorized) {
    				try {
    					activeProfile.statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;
    					activeProfile.initSession(SESSION_AUTH);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }

    /**
     * The result hooks below are called by callCallback after an async action. error is null on
     * success, and all default bodies do nothing.
     */
    protected void onAuthorizationFormResult(Object callbackData, YourCraftException error) {}

    protected void onDeleteServerSaveResult(Object callbackData, YourCraftException error) {}

    protected void onDownloadContentResult(byte[] content, Object callbackData, YourCraftException error) {}

    protected void onGetAdDataResult(byte[] adData, Object callbackData, YourCraftException error) {}

    protected void onGetPriceResult(int price, Object callbackData, YourCraftException error) {}

    protected void onGetServerScoresResult(String[][] scores, Object callbackData, YourCraftException error) {}

    @Override
    protected void onGotProductsDetails(ProductDetails[] productsDetails, int status) {}

    protected void onIsServerSaveExistsResult(boolean exists, Object callbackData, YourCraftException error) {}

    protected void onListContentResult(String[] contentList, Object callbackData, YourCraftException error) {}

    protected void onLoadFromServerResult(boolean loaded, Object callbackData, YourCraftException error) {}

    /**
     * Called when the server reports ERROR_ONLINE_ACTIVATION_CHECK_FAILED, just before the request
     * fails with ERROR_OPERATION.
     */
    protected void onOnlDefenceUp() {}

    protected void onOpenContentResult(Object callbackData, YourCraftException error) {}

    protected void onPasswordRecoveryResult(Object callbackData, YourCraftException error) {}

    protected void onRefreshResult(Object callbackData, YourCraftException error) {}

    protected void onSaveToServerResult(Object callbackData, YourCraftException error) {}

    protected void onSubmitAdDataResult(Object callbackData, YourCraftException error) {}

    protected void onSubmitServerScoresResult(int[] scoreInfo, Object callbackData, YourCraftException error) {}

    protected void onSyncAchievementsResult(byte[] achievements, Object callbackData, YourCraftException error) {}

    protected void onSyncToServerResult(Object callbackData, YourCraftException error) {}

    protected void onUploadContentResult(Object callbackData, YourCraftException error) {}
    
    // -------------------------------------------- DATA -------------------------------------------------
    private static final String ACHSYNCH_PROP = "";
    /**
     * Positions of the fields in the array returned by showAuthForm.
     */
    private static final int AUTH_FRM_IND_EMAIL = 3;
    private static final int AUTH_FRM_IND_LOGIN = 0;
    private static final int AUTH_FRM_IND_PHONE = 4;
    private static final int AUTH_FRM_IND_PWD = 1;
    private static final int AUTH_FRM_IND_PWD2 = 2;
    /**
     * Mask applied to the stored balance.
     */
    private static final int BALANCE_MEM_XOR = 0xf75aca5a;
    public static final int CONT_TYPE_LEVEL = 2;
    public static final int CONT_TYPE_LIFE = 1;
    public static final int ERROR_CLIENT_DATA = 11;
    /**
     * The only negative code, so getErrorString maps it to the connection-failed text.
     */
    public static final int ERROR_CONNECTION = -1;
    public static final int ERROR_CONTENT_LOCKED = 6;
    public static final int ERROR_FORCE_CHANGE_LOGIN_INFO = 17;
    public static final int ERROR_FORCE_UPDATE = 16;
    public static final int ERROR_LOGIN = 2;
    public static final int ERROR_NOT_ORIGINAL_CONTENT = 8;
    /**
     * Together with ERROR_USER_CANCELED, this is the code that
     * yourCraftServerRequestWithErrorMessage never shows as a dialog.
     */
    public static final int ERROR_NOT_PERMITTED = 1002;
    public static final int ERROR_NO_CONTENT = 7;
    public static final int ERROR_NO_CREDITS = 4;
    public static final int ERROR_NO_EMAIL = 13;
    public static final int ERROR_OK = 0;
    public static final int ERROR_ONLINE_ACTIVATION_CHECK_FAILED = 14;
    public static final int ERROR_OPERATION = 1;
    public static final int ERROR_PASSWORD = 3;
    public static final int ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED = 18;
    public static final int ERROR_PROMOCODE_NOT_EXISTS = 19;
    public static final int ERROR_SERVER_DATA = 9;
    public static final int ERROR_SESSION_NOT_VALID = 15;
    public static final int ERROR_SESSION_OUTDATED = 12;
    public static final int ERROR_USER_CANCELED = 1001;
    public static final int ERROR_USER_EXISTS = 10;
    public static final int ERROR_WRONG_DEVICE = 5;
    public static final int EXTERNAL_NETWORK_BUZZ = 4;
    public static final int EXTERNAL_NETWORK_FACEBOOK = 1;
    public static final int EXTERNAL_NETWORK_MAILRU = 3;
    private static final String EXTERNAL_NETWORK_SHARE_URL_BUZZ = "http://www.google.com/buzz/post?url=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_FACEBOOK = "http://m.facebook.com/sharer.php?u=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_MAILRU = "http://connect.mail.ru/share?url=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_TWITTER = "https://mobile.twitter.com/home?status=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_VKONTAKTE = "http://vkontakte.ru/share.php?url=[URL]";
    public static final int EXTERNAL_NETWORK_TWITTER = 2;
    public static final int EXTERNAL_NETWORK_VKONTAKTE = 0;
    public static final int EXTERNAL_NETWORK_YOUTUBE = 5;
    /**
     * Each feature is a distinct power of two in the features mask. The promo-code bits are
     * package-visible only.
     */
    static final long FEATURE_ACTIVATE_PROMOCODE = 1024L;
    public static final long FEATURE_ADD_CREDITS_ONLINE = 32L;
    public static final long FEATURE_ADD_CREDITS_SMS = 16L;
    public static final long FEATURE_DISCUSSION_LINK = 256L;
    public static final long FEATURE_EDIT_PASSWORD = 64L;
    static final long FEATURE_GET_PAIR_PROMOCODE = 2048L;
    public static final long FEATURE_PROFILE_LINK = 128L;
    public static final long FEATURE_SERVER_ACHIEVEMENTS = 1L;
    public static final long FEATURE_SERVER_SCORES = 2L;
    public static final long FEATURE_SHOW_INFO = 512L;
    public static final long FEATURE_UGC_DOWNLOAD = 4L;
    public static final long FEATURE_UGC_UPLOAD = 8L;
    private static final int FORM_MAX_EMAIL_SIZE = 25;
    private static final int FORM_MAX_PHONE_SIZE = 12;
    private static final int LOGIN_MAX_LENGTH = 24;
    private static final int LOGIN_MIN_LENGTH = 4;
    /**
     * MODE_HIDDEN is the local-only default. The other two count as server accounts.
     */
    public static final byte MODE_HIDDEN = 1;
    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_STRANGE = 2;
    /**
     * Password modes choose hashed, plain or no password in ycRequest.
     */
    private static final byte PASSWORD_HASH = 1;
    private static final int PASSWORD_MAX_LENGTH = 50;
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final byte PASSWORD_NONE = 2;
    private static final byte PASSWORD_NORMAL = 0;
    private static final String PROFILE_PROP_PREFIX = "";
    /**
     * Progress-dialog modes: default defers to a configured property, and the other two force the
     * dialog on or off.
     */
    static final int PROGRESS_DIALOG_DEFAULT = 0;
    static final int PROGRESS_DIALOG_FORCE_NOT_SHOW = 2;
    static final int PROGRESS_DIALOG_FORCE_SHOW = 1;
    /**
     * The promo code input accepts at most 14 characters, and at least 12 after trimming.
     */
    private static final int PROMOCODE_MAX_LEN = 14;
    private static final int PROMOCODE_MIN_LEN = 12;
    /**
     * Keys of the server's extra-data pairs, read back through getExtraData.
     */
    private static final String PROP_ACCOUNT_ID = "user_id";
    private static final String PROP_BALANCE = "account";
    private static final String PROP_LOGIN_TIME_DELTA = "login_time_delta";
    private static final String PROP_PRICE = "price";
    private static final String PROP_RATING = "rating";
    private static final String PROP_SESS_ID = "sess";
    private static final String RECID_PROP_PREF = "";
    private static final String SCORESYNCH_PROP_PREF = "";
    /**
     * Used both as the protocol int written first in the score packet and as the number of fields
     * read from score replies.
     */
    private static final int SCORES_PROTOCOL_NUMBER = 4;
    /**
     * Action numbers must stay in step between asynchServerAction callers, callServerFunction and
     * callCallback.
     */
    private static final byte SERVER_ACTION_authorizationForm = 1;
    private static final byte SERVER_ACTION_deleteServerSave = 2;
    private static final byte SERVER_ACTION_downloadContent = 3;
    private static final byte SERVER_ACTION_getAdData = 5;
    private static final byte SERVER_ACTION_getPrice = 7;
    private static final byte SERVER_ACTION_getServerScores = 9;
    private static final byte SERVER_ACTION_isServerSaveExists = 10;
    private static final byte SERVER_ACTION_listContent = 11;
    private static final byte SERVER_ACTION_loadFromServer = 12;
    private static final byte SERVER_ACTION_openContent = 13;
    private static final byte SERVER_ACTION_passwordRecovery = 14;
    private static final byte SERVER_ACTION_refresh = 6;
    private static final byte SERVER_ACTION_saveToServer = 16;
    private static final byte SERVER_ACTION_submitAdData = 17;
    private static final byte SERVER_ACTION_submitServerScores = 19;
    private static final byte SERVER_ACTION_syncAchievements = 20;
    private static final byte SERVER_ACTION_syncToServer = 21;
    private static final byte SERVER_ACTION_uploadContent = 22;
    private static final String SERVER_SAVE_PRES_CACHE_KEY = "";
    /**
     * Negative, so the public ad-data methods, which reject negative slots, cannot reach the
     * server save.
     */
    private static final int SERVER_SAVE_SLOT = -1;
    /**
     * SESSION_UNAUTH fetches a session without authorizing it, SESSION_AUTH also authorizes, and
     * SESSION_NONE sends none.
     */
    private static final byte SESSION_AUTH = 1;
    private static final byte SESSION_NONE = 2;
    private static final byte SESSION_UNAUTH = 0;
    /**
     * Stat types label the source of a login in tracking. The session type is the default between
     * requests.
     */
    private static final String STAT_AUTH_TYPE_AUTO_AUTH = "auto";
    private static final String STAT_AUTH_TYPE_MANUAL_AUTH = "manual";
    private static final String STAT_AUTH_TYPE_REGISTER = "reg";
    private static final String STAT_AUTH_TYPE_SESSION_AUTH = "session";
    private static final String STR_ERROR_PREF = "";
    private static final String STR_TXT_PREF = "";
    /**
     * The first column is the network id as text, parsed back with str2int during lookup.
     */
    private static final String[][] EXTERNAL_NETWORK_SHARE_URLS = { 
			{""+EXTERNAL_NETWORK_VKONTAKTE, EXTERNAL_NETWORK_SHARE_URL_VKONTAKTE},
			{""+EXTERNAL_NETWORK_FACEBOOK, EXTERNAL_NETWORK_SHARE_URL_FACEBOOK},
			{""+EXTERNAL_NETWORK_TWITTER, EXTERNAL_NETWORK_SHARE_URL_TWITTER},
			{""+EXTERNAL_NETWORK_MAILRU, EXTERNAL_NETWORK_SHARE_URL_MAILRU},
			{""+EXTERNAL_NETWORK_BUZZ, EXTERNAL_NETWORK_SHARE_URL_BUZZ},
		};
    private static final byte[] HC_ = { };
    private static final String strHC_ = new String(HC_);
    private static final String GPROP_DEF_LOGIN = strHC_ + "";
    private static final String GPROP_DEF_PASS = strHC_ + "";
    private static final String GPROP_APIURL_UGC_API = strHC_ + "";
    private static final String GPROP_APIURL_USERS_API = strHC_ + "url_users";
    private static final String GPROP_APIURL_API_GET_SESSION = strHC_ + "url_sess";
    private static final String GPROP_PROFILE_URL = strHC_ + "";
    private static final String GPROP_DISCUSSION_URL = strHC_ + "";
    private static final String GPROP_SCORES_URL = strHC_ + "";
    private static final String GPROP_CHANGE_LOGIN_URL = strHC_ + "url_ch_login";
    private static final String GPROP_SYSTEM = strHC_ + "";
    private static final String GPROP_SHOW_INFO = strHC_ + "info";
    private static final String GPROP_EDIT_PASS = strHC_ + "edpass";
    private static final String GPROP_SERVER_ACHIEVEMENTS = strHC_ + "";
    private static final String GPROP_SERVER_SCORES = strHC_ + "";
    private static final String GPROP_UGC_DOWNLOAD = strHC_ + "";
    private static final String GPROP_UGC_UPLOAD = strHC_ + "";
    private static final String GPROP_SMS_PARAMS = strHC_ + "sms";
    private static final String GPROP_ADD_CREDITS_ONLINE = strHC_ + "olcrd";
    private static final String GPROP_MODE = strHC_ + "mode";
    private static final String GPROP_GET_METH = strHC_ + "get";
    private static final String GPROP_ENABLED = strHC_ + "";
    private static final String GPROP_ACTIVATE_PROMOCODE = strHC_ + "pcode_enter";
    private static final String GPROP_GET_PAIR_PROMOCODE = strHC_ + "pcode_get";

	private static final String PROFILE_PROP_EMAIL = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
	private static final String PROFILE_PROP_PHONE = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    private static final String PROFILE_PROP_LOGGEDIN = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    private static final String PROFILE_PROP_LOGIN = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    private static final String PROFILE_PROP_PASSWORD = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    private static final String PROFILE_PROP_BALANCE = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    private static final String PROFILE_PROP_USER_ID = PROFILE_PROP_PREFIX + Utils.utfBytes2String(new byte[] {}, true);
    
	private static final byte[] YC_ACTION_LIST = { };
  	private static final byte[] YC_ACTION_DOWNLOAD = { };
	private static final byte[] YC_ACTION_UPLOAD = { };
    private static final byte[] YC_ACTION_GET_USER_DATA = { };
    private static final byte[] YC_ACTION_SUBMIT_USER_DATA = { };
  	private static final byte[] YC_ACTION_SUBMIT_SCORES = { };
    private static final byte[] YC_ACTION_GET_SCORES = { };
 	private static final byte[] YC_ACTION_PAYMENT = { };
	private static final byte[] YC_ACTION_OPEN_LEVEL = { };
    private static final byte[] YC_ACTION_GET_PRICE = { };
    private static final byte[] YC_ACTION_ACHIEVEMENTS = { };
    private static final byte[] YC_ACTION_AUTH = { };
    private static final byte[] YC_ACTION_REGISTER = { };
    private static final byte[] YC_ACTION_AUTH_MAIL = { };
    private static final byte[] YC_ACTION_GET_USER_ID = { };
    private static final byte[] YC_ACTION_PROMOCODE = { };
    private static final byte[] YC_ACTION_FORCE_AUTH_DIALOG = { };
    private final static byte[] UPDATE_URL = { };

    /**
     * Shared by all profiles and set by prepareFeatures. The fields below hold the configured URLs
     * and credentials.
     */
    private static boolean bEnabled = false;
    private static long features = 0;
    private static byte mode = YourCraftProfile.MODE_HIDDEN;
    
    private static String strAPIURL_ugc_api = null;
    private static String strAPIURL_users_api = null;    
    private static String strAPIURL_api_get_session = null;
    private static String strProfileURL = null;
    private static String strDiscussionURL = null;
    private static String strWebScoresURL = null;
    private static String strChangeLoginURL = null;
    private static String strSystem = null;
    private static boolean bHardUserInfo = false;
    /**
     * Changed to "POST" unless the GET property is set, once the users API URL is configured.
     */
    private static String strHttpConnectionMethod = "GET";
    private static String strDefaultLogin = null;
    private static String strDefaultPassword = null;
    private static String strMoreGamesURL = null;
    static String strDefenceMoreGamesURL = null;
    
	static String[] DEVICE_YOURCRAFT_IDS = null;
	static boolean bUseServerDeviceAccounts = false;
	static boolean bServerDeviceAccountsSynchronization = false;

    /**
     * YC_SYNCH serializes session setup and server-save work. YC_LOGIN_PASS_SYNCH keeps the login
     * and password updated as a pair.
     */
    private final static Object YC_SYNCH = new Object();
    private final static Object YC_LOGIN_PASS_SYNCH = new Object();
    
    static final Object ASYNCH_SERVER_REQUEST_SYNCH = new Object();
    static Thread asynchServerRequestThread = null;
    private final static Object sendApp2BackgroundOnServerRequest_SYNCH = new Object();

    private final static byte[] defTypeHero = { };

    /**
     * Static, so the greeting is shown once per process, not once per profile.
     */
    private static boolean bSaidHello = false;
    
    final static String PROMOCODE_CACHE_PROP = new String(new byte[] {});
    final static String PROMOCODE_ACIVATED_PROP = new String(new byte[] {});

    /**
     * Set by setLoggedIn and cleared by clearSession. It decides whether initSession must
     * authenticate again.
     */
    private boolean bSessionAuthorized = false;
    /**
     * Starts true, so a fresh profile that never saw the chooser registers when a session is first
     * needed.
     */
    private boolean bAuthTypeRegister = true;
    /**
     * -1 until the server first sends a login time delta. Only the first value is kept.
     */
    private long lAuthTimeDelta = -1;
    private boolean bAuthorizationNotifyed = false;
    
    private byte sendApp2BackgroundOnServerRequest = 0;
    
    /**
     * Starts true, so the first form shown to a non-hardcoded account begins with the restrictions
     * message.
     */
    private boolean bShowLoginRestrictions = true;
    
    private String strPwdRecoveryLogin = null;
    
    /**
     * Reset to the session type at the start of each request round, and changed by authorize
     * before auth or register.
     */
    private String statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;
    
    /**
     * Plain holder of a promotion's text and image. The package-visible fields are filled by SDK
     * code, and the no-argument constructor leaves both null.
     */
    public static class PromotionInfo {
    	
    	String text = null;
    	Image image = null;
    	
    	PromotionInfo() {
    	}
    	
    	PromotionInfo(String text, Image image) {
    		this.text = text;
    		this.image = image;
    	}
    	
    	public String getText() {
    		return text;
    	}
    	
    	public Image getImage() {
    		return image;
    	}

    }

}
