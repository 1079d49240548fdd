package com.meldelix.alravan;

/**
 * A social friend in short form, as native code hands it out (AlravanJNI.getFBFriendsProfiles,
 * getFriendByFbId). Native code fills the fields by name.
 */
public class FriendCondensed implements Cloneable {
    public String mSnuid;
    public String mZid;
    public String mName;
    public String mPictureUrl;
    /**
     * True for friends who play the game too.
     */
    public boolean mAppUser;
    /**
     * Selection state in the invite and gift lists.
     */
    public boolean mIsSelected;

    @Override
    public FriendCondensed clone() {
        try {
            return (FriendCondensed) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
