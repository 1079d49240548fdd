package biz.obralin.toonrunner;

import biz.obralin.toonrunner.Game.AlravanLocalization;

/**
 * One slot in the friend progress list; type is one of the TYPE_ constants and decides which
 * fields are set.
 */
public class FriendProgressData
{
  public static final int TYPE_EMPTY = 3;
  public static final int TYPE_CONNECT = 4;
  public static final int TYPE_FRIEND = 2;
  public static final int TYPE_CHARACTER = 1;
  private int type;
  private int level;
  private int lastRewardedLevel;
  private String zid;
  private String snuid;
  private String name;
  private String imageUrl;
  private String cooldownTime;
  private FriendProgressReward[] rewards;

  /**
   * Only TYPE_EMPTY gets a name; other types leave every field unset.
   */
  public FriendProgressData(int paramInt)
  {
    this.type = paramInt;

    if (paramInt == 3)
      this.name = AlravanLocalization.Translate("mf_title");
  }

  /**
   * Friend form with snuid but no rewards.
   */
  public FriendProgressData(int paramInt1, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt2, int paramInt3, String paramString5)
  {
    this.type = paramInt1;
    this.name = paramString1;
    this.snuid = paramString2;
    this.zid = paramString3;
    this.imageUrl = paramString4;
    this.level = paramInt2;
    this.lastRewardedLevel = paramInt3;
    this.cooldownTime = paramString5;
  }

  /**
   * Form with rewards but no snuid.
   */
  public FriendProgressData(int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2, int paramInt3, String paramString4, FriendProgressReward[] paramArrayOfFriendProgressReward)
  {
    this.type = paramInt1;
    this.name = paramString1;
    this.zid = paramString2;
    this.imageUrl = paramString3;
    this.level = paramInt2;
    this.lastRewardedLevel = paramInt3;
    this.cooldownTime = paramString4;
    this.rewards = paramArrayOfFriendProgressReward;
  }

  /**
   * Deep copy: strings and each reward are copied and null fields stay null, so changing the copy
   * leaves the source untouched.
   */
  public FriendProgressData(FriendProgressData paramFriendProgressData)
  {
    this.type = paramFriendProgressData.type;

    if (paramFriendProgressData.name != null)
    {
      this.name = new String(paramFriendProgressData.name);
    }

    if (paramFriendProgressData.snuid != null) {
      this.snuid = new String(paramFriendProgressData.snuid);
    }

    if (paramFriendProgressData.zid != null) {
      this.zid = new String(paramFriendProgressData.zid);
    }

    if (paramFriendProgressData.imageUrl != null) {
      this.imageUrl = new String(paramFriendProgressData.imageUrl);
    }

    this.level = paramFriendProgressData.level;
    this.lastRewardedLevel = paramFriendProgressData.lastRewardedLevel;

    if (paramFriendProgressData.cooldownTime != null) {
      this.cooldownTime = new String(paramFriendProgressData.cooldownTime);
    }

    if (paramFriendProgressData.rewards != null) {
      this.rewards = new FriendProgressReward[paramFriendProgressData.rewards.length];
      FriendProgressReward[] arrayOfFriendProgressReward = paramFriendProgressData.rewards;
      int i = arrayOfFriendProgressReward.length;
      for (int j = 0; j < i; j++) {
        FriendProgressReward localFriendProgressReward = arrayOfFriendProgressReward[j];
        this.rewards[j] = new FriendProgressReward(localFriendProgressReward);
      }
    }
  }

  public String getCooldownTime() {
    return this.cooldownTime;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public int getLastRewardedLevel() {
    return this.lastRewardedLevel;
  }

  public int getLevel()
  {
    return this.level;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns the internal array, so callers can change this object's rewards.
   */
  public FriendProgressReward[] getRewards() {
    return this.rewards;
  }

  public String getSnuid() {
    return this.snuid;
  }

  public int getType() {
    return this.type;
  }

  public String getZid() {
    return this.zid;
  }
}
