/*
 * Widens letter gaps by inserting a horizontally narrowed non-breaking space between characters,
 * sized from the letterSpacing attribute. getText still returns the text as it was set.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;

public class SlTextView extends TextView {

	private static final String[] letterSpacingAttrs = new String[] { "letterSpacing" };

	private float letterSpacing = 0;
	private CharSequence text;

	public SlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readLetterSpacing(context, attrs);
		// Re-runs setText after reading letterSpacing, so text set during the TextView constructor
		// is spaced with the attribute value.
		setText(text);
	}

	public SlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLetterSpacing(context, attrs);
		setText(text);
	}

	public SlTextView(Context context) {
		super(context);
	}

	// simulates letter spacing by inserting non-breaking spaces scaled horizontally
	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		StringBuilder normalizedText = new StringBuilder();
		// For example, ABC becomes A, space, B, space, C; null text yields an empty string.
		for (int i = 0; this.text != null && i < this.text.length(); i++) {
			normalizedText.append(this.text.charAt(i));
			if (i + 1 < this.text.length()) {
				normalizedText.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(normalizedText.toString());
		
		float realLetterSpacing;
		// The scale below is this value divided by 10: the default 0 gives 0.1, 2 gives 0.3, and
		// -1 gives 0.01.
		if (letterSpacing == -1) {
			realLetterSpacing = 0.10f;
		} else {
			realLetterSpacing = 1 + letterSpacing;
		}
		
		if (normalizedText.toString().length() > 1) {
			// Odd indexes are exactly the inserted spaces, so only they are scaled.
			for (int i = 1; i < normalizedText.toString().length(); i += 2) {
				finalText.setSpan(new ScaleXSpan(realLetterSpacing / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(finalText, BufferType.SPANNABLE);
	}

	@Override
	public CharSequence getText() {
		// Returns the unspaced text, so callers never see the inserted spaces.
		return text;
	}

    private void readLetterSpacing(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceHelper.getAttrs(context, letterSpacingAttrs));
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    letterSpacing = ta.getFloat(attr, 0);
                    break;
                default :
                    break;
            }
        }
        ta.recycle();
    }

}
