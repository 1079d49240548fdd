package biz.obralin.toonrunner;

/**
 * Reward unlocked at a given level; COIN and BUCK name reward kinds, though no field here stores a
 * kind.
 */
public class FriendProgressReward
{
  public static final int COIN = 0;
  public static final int BUCK = 1;
  private int unlockLevel;
  private int grantAmount;
  private String rewardIcon;

  public FriendProgressReward(int paramInt1, int paramInt2, String paramString)
  {
    this.unlockLevel = paramInt1;
    this.grantAmount = paramInt2;
    this.rewardIcon = paramString;
  }

  /**
   * A null rewardIcon throws here, so rewards passed to the FriendProgressData copy need an icon.
   */
  public FriendProgressReward(FriendProgressReward paramFriendProgressReward)
  {
    this.unlockLevel = paramFriendProgressReward.unlockLevel;
    this.grantAmount = paramFriendProgressReward.grantAmount;
    this.rewardIcon = new String(paramFriendProgressReward.rewardIcon);
  }

  public int getGrantAmount() {
    return this.grantAmount;
  }

  public String getRewardIcon() {
    return this.rewardIcon;
  }

  public int getUnlockLevel() {
    return this.unlockLevel;
  }
}
