/*
 * Asks the user for one line of text through an Android AlertDialog holding an EditText and
 * returns it to a blocking caller. messageBox posts the dialog construction to the UI thread
 * through AppCtrl.context, then polls messageBoxWait every 50 ms; OK, Cancel and the keyboard's
 * Done action set messageBoxRes and clear the flag. getInpuText returns that result, or the passed
 * value when Cancel left it null.
 */
package com.jalrorel.sdk.external.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.android.AppCtrl;

class NativeInput {

	/**
	 * Static, so every instance shares these: a new dialog cancels the previous one, and
	 * getInpuText reads the result of the last dialog.
	 */
	private static AlertDialog adMessageBox = null;
	private static String messageBoxRes = null;
	
	private boolean messageBoxWait = false;
	
	public String getInpuText(String curVal, String label, int maxLen, boolean password) {
		messageBox(label, new String[]{Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL)}, curVal, maxLen, password);
		return (messageBoxRes != null)?messageBoxRes:curVal;
	}
	
	/**
	 * Must be called off the UI thread: the dialog's buttons run there, and this method sleeps in
	 * a loop until one of them clears messageBoxWait.
	 */
	private void messageBox(final String title, final String button[], final String textFieldText, final int maxLen, final boolean password)
	{
		//  Close previous alert dialog if any is opened.
		if (adMessageBox != null) {
			adMessageBox.cancel();
			adMessageBox = null;
		}
		
		messageBoxWait = true;
		
		AppCtrl.context.runOnUiThread(new Runnable() {
			
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
				
				if (title!=null) {
					builder.setTitle(title);
				}

				final LinearLayout linear = new LinearLayout(AppCtrl.context);
				linear.setOrientation(LinearLayout.VERTICAL);

				final EditText editText = new EditText(linear.getContext());
				// Caps typed text at maxLen characters.
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
				editText.setText(textFieldText);
				editText.setInputType(password?(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD):InputType.TYPE_CLASS_TEXT);
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        // Done on the keyboard accepts the text like OK.
				        if (actionId == EditorInfo.IME_ACTION_DONE) {
				        	messageBoxRes =  editText.getText().toString();
				        	((InputMethodManager)AppCtrl.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
				        	adMessageBox.cancel();
							messageBoxWait = false;
				        }
				        return false;
				    }
				});
				linear.addView(editText);
				
				builder.setView(linear);
				
				// Every close path calls cancel, so this listener hides the keyboard for all of
				// them.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						((InputMethodManager)AppCtrl.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				});
				if(button[0] != null){
					builder.setPositiveButton(button[0], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							try {
								messageBoxRes =  editText.getText().toString();
								dialog.cancel();
								messageBoxWait = false;
							} catch (Exception e) {
							}
						}
					});
				}
				
				if(button[1] != null){
					builder.setNegativeButton(button[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							messageBoxRes = null;
							dialog.cancel();
							messageBoxWait = false;
						}
					});					
				}

				 ((InputMethodManager)AppCtrl.context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				adMessageBox = builder.create();
				// Not cancelable, so Back or an outside touch cannot dismiss it without clearing
				// messageBoxWait; only OK, Cancel or Done end the wait.
				adMessageBox.setCancelable(false);
				adMessageBox.show();
			}
		});
		while (messageBoxWait) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				
			}
		}
	}
}
