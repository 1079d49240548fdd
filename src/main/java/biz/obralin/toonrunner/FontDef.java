/*
 * Plain data holder for a font's width, height, family name and a string of characters.
 */
package biz.obralin.toonrunner;

public class FontDef
{
  public float width;
  public float height;
  public String fontFamily;
  public String theChars;

  public FontDef(float width, float height, String fontFamily, String theChars)
  {
    this.width = width;
    this.height = height;
    this.fontFamily = fontFamily;
    this.theChars = theChars;
  }
}
