/*
 * Inline editable label: a TextView is shown by default, and an EditText is swapped in when the
 * switcher is clicked. When the editor gains focus it takes the label's text and shows the soft
 * keyboard. When it loses focus its text is copied back, the keyboard is hidden and the label is
 * shown again. Releasing Back, Enter or Menu reports completion through OnCompleteListener and
 * ends editing via reset.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class EditSwitcher extends ViewSwitcher implements View.OnClickListener, View.OnFocusChangeListener,
																															 View.OnKeyListener
{
	private InputMethodManager inputManager;
	private OnCompleteListener completeListener;
	/**
	 * Set only while reset() runs in onKey, so that if onFocusChange fires then, it skips the
	 * completion callback that was already made.
	 */
	private boolean completedByKey;

	public EditSwitcher(Context context)
	{
		super(context);
		init(context, null);
	}

	public EditSwitcher(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		init(context, attributes);
	}

	/**
	 * Child 0 is the TextView added first in init.
	 */
	public void setText(CharSequence text)
	{
		((TextView) this.getChildAt(0)).setText(text);
	}

	public void setOnCompleteListener(OnCompleteListener listener)
	{
		this.completeListener = listener;
	}
	
	@Override
	public void onClick(View v)
	{
		// Switch to the next view and give it focus.
		this.showNext();
		// Child 1, the EditText, is now current, so requesting focus makes onFocusChange load it
		// with the label text.
		this.getCurrentView().requestFocus();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		EditText edit = (EditText)v;
		if(!hasFocus)
		{
			// Copy the edited text to the textview and show that instead of the edittext.
			String text = edit.getText().toString();
			TextView textV = (TextView) this.getChildAt(0);
			textV.setText(text);		
			this.inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			// showNext from the editor wraps around to child 0, the label.
			this.showNext();
			if (this.completeListener != null && !this.completedByKey)
			{
				this.completeListener.onComplete(edit.getText());
			}
		}
		else
		{
			// Set the edittext with the text from the textview.
			TextView textV = (TextView) this.getChildAt(0);
			CharSequence text = textV.getText();
			edit.setText(text);
			// Puts the cursor after the last character, for example at index 5 for "hello".
			edit.setSelection(text.length());
			this.inputManager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER ||
				keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Acting only on release keeps one key press from reporting completion twice, once for
			// down and once for up.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				EditText edit = (EditText) v;
				if (this.completeListener != null)
				{
					this.completeListener.onComplete(edit.getText());
				}
				this.completedByKey = true;
				this.reset();
				this.completedByKey = false;
			}
		}
		
		// Returning false leaves the key unconsumed, so the EditText and the system still handle
		// it.
		return false;
	}

	private void init(Context context, AttributeSet attributes)
	{
		// Both children get the same attributes, so styling from XML applies to the label and the
		// editor alike.
		TextView text = new TextView(context, attributes);
		this.addView(text);
		EditText edit = new EditText(context, attributes);
		edit.setOnFocusChangeListener(this);
		edit.setOnKeyListener(this);
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		this.addView(edit);
		// Clicking the switcher itself starts editing through onClick.
		this.setOnClickListener(this);
		
		this.inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
