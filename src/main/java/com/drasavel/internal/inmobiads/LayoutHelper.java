/*
 * Small view helpers: set HTML text with the stored typeface and a size, and build LinearLayout
 * params with margins.
 */
package com.drasavel.internal.inmobiads;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

class LayoutHelper {

    protected Typeface typeface;

    public LayoutHelper() {
    }

    public LayoutHelper(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setHtmlText(TextView textView, String htmlText, float textSize) {
        textView.setText(Html.fromHtml(htmlText));
        textView.setTypeface(typeface);
        textView.setTextSize(textSize);
    }

    public LinearLayout.LayoutParams createLayoutParams(int width, int height, int[] dimensions, int weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
        // Margins read left, top, right, bottom. A null or short array only prints the stack
        // trace, and the params keep their width, height and weight but get no margins.
        try {
            params.setMargins(dimensions[0], dimensions[1], dimensions[2], dimensions[3]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return params;
    }
}
