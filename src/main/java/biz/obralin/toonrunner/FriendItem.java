package biz.obralin.toonrunner;

public class FriendItem
{
  public String snuid;
  public String imageUri;
  public String friendName;

  /**
   * Argument order is image URI, name, snuid, which differs from the field order; null arguments
   * throw.
   */
  public FriendItem(String paramString1, String paramString2, String paramString3)
  {
    this.imageUri = new String(paramString1);
    this.friendName = new String(paramString2);
    this.snuid = new String(paramString3);
  }
}
