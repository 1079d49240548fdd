/*
 * Holds one friend's image URI, name and snuid; new String throws NullPointerException if any
 * argument is null.
 */
package biz.obralin.toonrunner;

public class FriendItem
{
  public String snuid;
  public String imageUri;
  public String friendName;

  public FriendItem(String imageUri, String friendName, String snuid)
  {
    this.imageUri = new String(imageUri);
    this.friendName = new String(friendName);
    this.snuid = new String(snuid);
  }
}
