package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Developers should use this class to manage profiles.
 * <br>See {@link com.jalrorel.sdk.YourCraftProfile YourCraftProfile} for details
 */
public final class ProfileManager {
    
    // ---------------------------------- API
    
    public static final int MAX_PROFILES = 20;

    /**
     * Gets active profile
     * @return YourCraftProfile - Active profile (may return null if no active profile)
     */
    public static final YourCraftProfile getActiveProfile() {
        synchronized (PROFILES) {
            return activeProfile;
        }
    }

    /**
     * Return current profile index
     * @return int - Index
     */
    public static final int getActiveProfileIndex() {
        synchronized (PROFILES) {
            YourCraftProfile a = getActiveProfile();
            int a_idx = -1;
            if (a != null) {
                a_idx = findProfileInfoIndex("" + a.getProfileRMSID() , true);
            }
            return a_idx;
        }
    }
    
    /**
     * Creates profile and returns index .
     * Limited to {@link #MAX_PROFILES MAX_PROFILES} profiles. 
     * @param profileName Unique profile name (non null)
     * @return int - Index of profile
     */
    public static final int newProfile(String profileName) {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            if ( profiles.size() >= MAX_PROFILES
                || profileName == null
                || nameExists(profileName) ) {
                return -1;
            }
            int id = findFreeRMSID();
            String[] newProfileInfo = {"" + id,profileName};
            YourCraftProfile newProfile = createNewProfileInstance();
            newProfile.updateInfo(newProfileInfo);
            newProfile.save();
            profiles.addElement(newProfileInfo);
            activateProfile(newProfile);
            // done lets save ids
            saveIDS();
            return profiles.size() - 1;
        } // sync
    } // newProfile()
    
    /**
     * Activates next profile
     * @return Index of new profile
     */
    public static final int activateNext() {
        synchronized (PROFILES) {
            return activateNeighborProfile(true);
        }
    }

    /**
     * Activates prev profile
     * @return Index of new profile
     */
    public static final int activatePrev() {
        synchronized (PROFILES) {
            return activateNeighborProfile(false);
        }
    }

    /**
     * Activate profile
     * @param index Index of profile (see getProfileQty())
     * @return True if Ok
     */
    public static final boolean activateProfile(int index) {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            if ( index >= 0 
                && index < profiles.size() ) {
                YourCraftProfile newActiveProfile = createNewProfileInstance();
                if ( newActiveProfile.load( (String[])profiles.elementAt(index) )
                    && activateProfile( newActiveProfile ) ) {
                    saveIDS();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Return number of profiles
     * @return Profiles count
     */
    public static final int getProfileQty() {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            return profiles.size();
        }
    }

    /**
     * Gets all profile names
     * @return String[] -  Names of all profiles
     */
    public static final String[] getProfileNames() {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            final int qty = profiles.size();
            String[] profileNames = new String[qty];
            for ( int i=0; i < qty;++i ) {
                profileNames[i] = ((String[])PROFILES.elementAt(i))[P_NAME];
            } // for i
            return profileNames;
        } // sync
    } // getProfileNames()
    
    /**
     * Checks is that names exist
     * @param profileName String - Name to check
     * @return boolean - True if name already used
     */
    public static final boolean nameExists(String profileName) {
        synchronized (PROFILES) {
            for ( int i = 0; i < PROFILES.size(); ++i ) {
                try {
                    if ( ((String[])PROFILES.elementAt(i))[P_NAME].equals(profileName) ) {
                        return true;
                    }
                } catch ( Exception e ) { }
            } // for i
            return false;
        }
    } // nameExists()
    
    /**
     * Deletes active profile.
     * Actually calls deleteProfile( getActiveProfileIndex() )
     * @see #deleteProfile(int)
     * @return int Index of new active profile
     */
    public static final int deleteActiveProfile() {
        synchronized (PROFILES) {
            return deleteProfile( getActiveProfileIndex() );
        } // sync
    } // deleteActiveProfile()

    /**
     * Removes specified profile.
     * @param index Index of profile to delete
     * @return Index of new active profile 
     */
    public static final int deleteProfile(int index) {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            // do nothing in case of single condition is not matched
            if ( (profiles.size() > 1) && (index >= 0) && (index < profiles.size()) ) {
                YourCraftProfile profileToDelete = getProfileByIndex(index);
                if (profileToDelete != null) {
                    boolean needShiftIndex = false;
                    if ( index == getActiveProfileIndex() ) {
                        needShiftIndex = true;
                    }
                    profiles.removeElementAt(index);
                    if (needShiftIndex) {
                        int id = index;
                        if (id >= profiles.size()) {
                            --id;
                        }
                        activateProfile(id);
                    }
                    profileToDelete.onDelete();
                    profileToDelete.deleteData();
                    saveIDS();
                } // if there was profile
            } // if index ok
            return getActiveProfileIndex();
        } // sync
    } // deleteProfile()
    
    /**
     * Renames active profile
     * @param profileName String - New name for profile (non null)
     * @return True if Ok
     */
    public static final boolean renameActiveProfile(String profileName) {
        synchronized (PROFILES) {
            YourCraftProfile a = getActiveProfile();
            if (a == null
                || profileName == null
                || nameExists(profileName) ) {
                return false;
            }
            String[] info = findProfileInfo("" + a.getProfileRMSID(), true);
            info[P_NAME] = profileName;
            saveIDS();
            a.updateInfo(info);
            return true;
        }
    }
    
    /**
     * Gets index of profile with known name 
     * @param name - Name of profile
     * @return int - Index of profile
     */
    public static final int getIndexByName(String name) {
        synchronized (PROFILES) {
            return findProfileInfoIndex(name, false);
        } // sync
    }

    /**
     * Gets name of profile by specifield index
     * @param index - Index of profile
     * @return String - Name of profile   
     */
    public static final String getNameByIndex(int index) {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            if ( index >= 0 && index < profiles.size() ) {
                return ((String[])profiles.elementAt(index))[P_NAME];
            }
            return null;
        } // sync
    }

    /**
     * Returns simple 2d array with to top records from local system<br>
     * if sortmode is true top goes from bigger to smaller<br>
     * If active profile has record it marked with star symbol<br>
     * warning method is slow for large amount of profiles<br>
     * <b>Array structure</b>
     * <pre>place, profile name, score, "*" if active profile</pre>
     * @param board Leaderboard identifier
     * @param sortDescending True if sort must goes from bigger values to smallest
     * @return 2d Array
     */
    public static final String[][] getLocalScores(
                                    String board, 
                                    boolean sortDescending) {
        final Vector profiles = PROFILES;
        synchronized (profiles) {
            Vector action_scores = new Vector( profiles.size() );
            for ( int i = 0; i < PROFILES.size() ; ++i ) {
                YourCraftProfile p = getProfileByIndex(i);
                if ( p == null ) {
                    continue;
                }
                int score = p.getScore(board);
                // idx, name, score, active ?
                String[] firma = {"" , p.getProfileName() 
                                , "" + score, ((getActiveProfileIndex() == i) ? "*" : "") };
                // sort by score
                for ( int j = 0; j <= action_scores.size(); ++j ) {
                    if ( j == action_scores.size() ) {
                        action_scores.addElement(firma);
                        break;
                    }
                    // got element
                    String[] pos = (String[])action_scores.elementAt(j);
                    if ( Utils.str2int(firma[2], 0) <= Utils.str2int(pos[2], 0) ) {
                        // insert into
                        action_scores.insertElementAt(firma, j);
                        break;
                    }
                } // for j
            } // for i
            // sort done
            int zzsize = action_scores.size();
            String[][] ret = new String[ zzsize ][];
            for ( int z = 0 ; z < zzsize; ++z ) {
                final int idx = (sortDescending ? zzsize - 1 - z : z);
                String[] pos = (String[])action_scores.elementAt( idx );
                pos[0] = "" + (z + 1);
                ret[z] = pos;
            }
            Utils.gc();
            return ret;
        } //sync
    } // getLocalScores()
    
    // ---------------------------------- END OF API
    private ProfileManager() {}

    static final void init(Class profileClazz) {
        profileClass = profileClazz;
        
        String s0 = new String(new byte[] {});
        Strings.setRawProperty(s0.concat("0"), new byte[] {});
        Strings.setRawProperty(s0 + "1", new byte[] {});
        Strings.setRawProperty(s0 + "2", new byte[] {});
        Strings.setRawProperty(s0 + "3", new byte[] {});
        Strings.setRawProperty(s0 + "4", new byte[] {});
        Strings.setRawProperty(s0 + "5", new byte[] {});
        Strings.setRawProperty(s0 + "6", new byte[] {});
        Strings.setRawProperty(Utils.utfBytes2String( (byte[])
                        Strings.getRawProperty(
                            s0 + "6"), true), new XInt(5));
        if (profileClass!= null) {
            activateProfile( loadIDS() );
            YourCraftProfile a = getActiveProfile();
            if (a != null && a.isLoggedIn()) {  // auto-login
                a.sayHello();
            } else {
                // not logged - run logon requests
                if ( ( (getProfileQty() == 0) || (getProfileQty() == 1) || Strings.getProperty("lib.use_lycp_allways", false) )
                    && (HCLib.getPlatform() == 1)
                    && YourCraftProfile.isEnabled()
                    && (YourCraftProfile.getMode() != 2)
                    && !YourCraftProfile.isHardUser()
                    && Strings.getProperty("lib.use_lycp", true)
                    ) {
                    // if we got one profile or we got no any profiles -- just log in it
                    ActionThread.startAction((byte) 8, null);
                } // if offer auth
            } // if not logged
        }
    }

    static final void destroy() {
        try {
            YourCraftProfile a =  getActiveProfile();
            if (a != null) {
                a.save();
                a.onDeactivate();
            }
        } catch ( Exception e ) { }
    } // destroy()
    
    private static final boolean activateProfile(YourCraftProfile p) {
        synchronized (PROFILES) {
            if (p != null) {
                if (activeProfile != null){
                    activeProfile.save();
                    activeProfile.onDeactivate();
                }
                activeProfile = p;
                activeProfile.onActivate();
                if ( (HCLib.getPlatform() == 1)
                        && YourCraftProfile.isEnabled()
                        && activeProfile.isLoggedIn()
                        && Strings.getProperty("lib.use_yc_l_on_activate", true)
                        ) {
                    // logged in profile activated
                    ActionThread.startAction(
                            (byte) 9, null
                            );
                }
                Utils.gc();
                return true;
            }
            return false;
        } // sync 
    } // activateProfile()
    
    // ------------------------------------------------------------------
    //
    // Inner stuff
    //
    // ---------------------------------------------------------
    
    private static YourCraftProfile activeProfile = null;
    private static Class profileClass = null;

    static final int P_RMSID = 0; // record store identifier
    static final int P_NAME = 1; // profile name in block
    static final Vector PROFILES = new Vector();

    static final String[] getProfileRMSIDs() {
        final Vector profiles =  PROFILES;
        synchronized (profiles) {
            final int qty = profiles.size();
            String[] names = new String[qty];
            for ( int i = 0; i < qty; ++i ) {
                names[i] = ((String[])PROFILES.elementAt(i))[P_RMSID];
            }
            return names;
        } // sync
    } // getProfileRMSIDs()
    
    static final YourCraftProfile getProfileByIndex(int index) {
        final Vector profiles =  PROFILES;
        synchronized (profiles) {
            if ( index >= 0 && index < profiles.size() ) {
                if ( index == getActiveProfileIndex() ) {
                    return getActiveProfile();
                }
                String[] pInfo = (String[])profiles.elementAt(index);
                YourCraftProfile ret = createNewProfileInstance();
                if (ret.load(pInfo)) {
                    return ret;
                }
            }
            return null;
        } // sync
    } // getProfileByIndex()
    
    static final YourCraftProfile getProfileByRMSID(int rmsid) {
        synchronized (PROFILES) {
            return getProfileByIndex(
                        findProfileInfoIndex("" + rmsid, true)
                    );
        } // sync    
    } // getProfileByRMSID()

    static final YourCraftProfile getProfileByName(String profileName) {
        synchronized (PROFILES) {
            return getProfileByIndex(
                    findProfileInfoIndex(profileName, false)
                );
        } // sync
    }
    
    static final YourCraftProfile createNewProfileInstance() {
        synchronized (PROFILES) {
            try {
                return (YourCraftProfile)profileClass.newInstance();
            } catch (Exception ee) {
                throw new RuntimeException("" + ee);
            }
        } // sync
    } // createNewProfileInstance()

    private static final void saveIDS() {
        synchronized (PROFILES) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStreamEx out = new DataOutputStreamEx(bos);
                final int qty = PROFILES.size();
                out.writeInt(qty);
                for ( int i = 0; i < qty; ++i ) {
                    String[] pInfo = (String[])PROFILES.elementAt(i);
                    out.writeXUTF(pInfo[P_RMSID]);
                    out.writeXUTF(pInfo[P_NAME]);
                } // for each profile save info
                // and active profile
                out.writeInt(
                    (activeProfile != null) ?
                        findProfileInfoIndex( "" + activeProfile.getProfileRMSID() , true ) 
                        :  -1
                );
                Utils.closeOutputStream(out);
                Utils.saveData( getBaseRSName()
                            , bos.toByteArray() );
            } catch (Exception gg ) { }
        } // sync
    } // saveIDS()
    
    private static final int loadIDS() {
        synchronized (PROFILES) {
            int actProfileIndex = -1;
            try {
                DataInputStreamEx in = Utils.loadData( getBaseRSName() );
                PROFILES.removeAllElements();
                final int qty = in.readInt();
                for ( int i = 0; i < qty; ++i ) {
                    String[] pInfo = new String[]{
                        in.readXUTF()
                        , in.readXUTF()
                    };
                    PROFILES.addElement(pInfo);
                }
                // read active Index
                actProfileIndex = in.readInt();
                Utils.closeInputStream(in);
            } catch (Exception err) { }
            return actProfileIndex;
        }
    } // loadIDS()
    
    static final String getBaseRSName() {
        return HCLib.getRSName() + Utils.utfBytes2String(
                new byte[] {},
                true
                );
    } // getBaseRSName()
    
    private static final int findProfileInfoIndex(String value, boolean byRMSID) {
        synchronized (PROFILES) {
            for ( int i = 0; i < PROFILES.size(); ++i ) {
                try {
                    String[] pInfo = (String[])PROFILES.elementAt(i);
                    if ( byRMSID && pInfo[P_RMSID].equals(value) ) {
                        return i;
                    } else if ( !byRMSID && pInfo[P_NAME].equals(value) ) {
                        return i;
                    }
                } catch ( Exception ee ) { }
            } // for each profile info
            return -1;
        } // sync
    } // findProfileInfoIndex()
    
    private static final String[] findProfileInfo(String value, boolean byRMSID) {
        synchronized (PROFILES) {
            int idx = findProfileInfoIndex(value, byRMSID);
            if ( idx >= 0 && idx < PROFILES.size() ) {
                return (String[])PROFILES.elementAt(idx);
            }
            return null;
        }
    } // findProfileInfo()

    private static final int findFreeRMSID() {
        synchronized (PROFILES) {
            int maxRMSID = -1;
            for ( int i = 0; i < PROFILES.size(); ++i ) {
                final int currId = Utils.str2int( ((String[])PROFILES.elementAt(i))[P_RMSID], -1);
                if ( currId > maxRMSID ) {
                    maxRMSID = currId;
                }
            } // for each profile info
            return maxRMSID + 1;
        }
    } // findFreeRMSID()
    
    private static final int activateNeighborProfile(boolean next) {
        final Vector profiles =  PROFILES;
        synchronized (profiles) {
            if ( activeProfile == null 
                    || profiles.size() <= 1) {
                return -1;
            }
            // here we will try seek next profile
            final int currentIndex = findProfileInfoIndex("" + activeProfile.getProfileRMSID() , true);
            int newIndex = currentIndex + ( (!next) ? -1 : 1 );
            if (newIndex >= profiles.size()) {
                newIndex %= profiles.size();
            } else if (newIndex < 0) {
                newIndex = profiles.size() - Math.abs(newIndex);
            }
            if (activateProfile(newIndex)) {
                return newIndex;
            } else {
                return -1;
            }
        } // sync 
    } // activateNeighborProfile()

} // ProfileManager
