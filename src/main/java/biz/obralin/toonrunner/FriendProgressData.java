/*
 * Holds one slot of a friend progress list. A type constant chooses whether the slot is a
 * character, a friend, an empty slot or a connect prompt, and the other fields describe the
 * person, their level, last rewarded level, cooldown and rewards. Fields are set only by
 * constructors and read through getters, and the copy constructor makes an independent deep copy.
 */
package biz.obralin.toonrunner;

import biz.obralin.toonrunner.Game.AlravanLocalization;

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
   * Leaves all other fields null or zero; only TYPE_EMPTY gets a name, taken from the localized
   * title.
   */
  public FriendProgressData(int type)
  {
    this.type = type;

    if (type == TYPE_EMPTY)
      this.name = AlravanLocalization.Translate("mf_title");
  }

  /**
   * This form carries a snuid but leaves rewards null.
   */
  public FriendProgressData(int type, String name, String snuid, String zid, String imageUrl, int level, int lastRewardedLevel, String cooldownTime)
  {
    this.type = type;
    this.name = name;
    this.snuid = snuid;
    this.zid = zid;
    this.imageUrl = imageUrl;
    this.level = level;
    this.lastRewardedLevel = lastRewardedLevel;
    this.cooldownTime = cooldownTime;
  }

  /**
   * This form carries rewards but leaves snuid null.
   */
  public FriendProgressData(int type, String name, String zid, String imageUrl, int level, int lastRewardedLevel, String cooldownTime, FriendProgressReward[] rewards)
  {
    this.type = type;
    this.name = name;
    this.zid = zid;
    this.imageUrl = imageUrl;
    this.level = level;
    this.lastRewardedLevel = lastRewardedLevel;
    this.cooldownTime = cooldownTime;
    this.rewards = rewards;
  }

  /**
   * Null strings stay null in the copy. Each reward is copied through FriendProgressReward's copy
   * constructor, so a null element, or one with a null icon, throws NullPointerException.
   */
  public FriendProgressData(FriendProgressData source)
  {
    this.type = source.type;

    if (source.name != null)
    {
      this.name = new String(source.name);
    }

    if (source.snuid != null) {
      this.snuid = new String(source.snuid);
    }

    if (source.zid != null) {
      this.zid = new String(source.zid);
    }

    if (source.imageUrl != null) {
      this.imageUrl = new String(source.imageUrl);
    }

    this.level = source.level;
    this.lastRewardedLevel = source.lastRewardedLevel;

    if (source.cooldownTime != null) {
      this.cooldownTime = new String(source.cooldownTime);
    }

    if (source.rewards != null) {
      this.rewards = new FriendProgressReward[source.rewards.length];
      FriendProgressReward[] sourceRewards = source.rewards;
      int i = sourceRewards.length;
      for (int j = 0; j < i; j++) {
        FriendProgressReward reward = sourceRewards[j];
        this.rewards[j] = new FriendProgressReward(reward);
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
   * Returns the internal array itself, so changes a caller makes show up in this object.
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
