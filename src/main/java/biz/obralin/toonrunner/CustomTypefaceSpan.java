/*
 * A text span that draws and measures text with a given Typeface object rather than a font family
 * name. Both state callbacks put the stored typeface on the paint, so measuring and drawing use
 * the same font.
 */
package biz.obralin.toonrunner;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

	private Typeface typeface;
	
	private void applyTypeface(Paint p, Typeface tf) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypeface(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint, typeface);
	}
	
	protected CustomTypefaceSpan(Typeface typeface) {
		// The cast selects TypefaceSpan's String constructor. No family name is needed because the
		// typeface is set on the paint directly.
		super((String)null);
		this.typeface = typeface;
	}
}
