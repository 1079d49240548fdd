/*
 * Describes one reward: the level that unlocks it, how much it grants and the icon to show.
 */
package biz.obralin.toonrunner;

public class FriendProgressReward
{
  public static final int COIN = 0;
  public static final int BUCK = 1;
  private int unlockLevel;
  private int grantAmount;
  private String rewardIcon;

  public FriendProgressReward(int unlockLevel, int grantAmount, String rewardIcon)
  {
    this.unlockLevel = unlockLevel;
    this.grantAmount = grantAmount;
    this.rewardIcon = rewardIcon;
  }

  /**
   * new String on the icon throws NullPointerException when the source icon is null.
   */
  public FriendProgressReward(FriendProgressReward source)
  {
    this.unlockLevel = source.unlockLevel;
    this.grantAmount = source.grantAmount;
    this.rewardIcon = new String(source.rewardIcon);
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
