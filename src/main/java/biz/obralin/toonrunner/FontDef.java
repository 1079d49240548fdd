package biz.obralin.toonrunner;

/**
 * Plain holder for a font's cell size, family and the characters it covers.
 */
public class FontDef
{
  public float width;
  public float height;
  public String fontFamily;
  public String theChars;

  public FontDef(float paramFloat1, float paramFloat2, String paramString1, String paramString2)
  {
    this.width = paramFloat1;
    this.height = paramFloat2;
    this.fontFamily = paramString1;
    this.theChars = paramString2;
  }
}
