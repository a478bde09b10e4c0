/*
 * Hosts the game in an Android activity. It forwards each lifecycle callback and input event to an
 * AppCtrl controller created in onCreate, and holds startup behind two steps tracked in static
 * flags. First it requests the runtime permissions from a fixed list that the manifest also
 * declares, retrying a limited number of times and closing the app if any is refused. Once all are
 * granted, or none apply, it loads localized terms strings from an asset and shows a terms dialog
 * until the user accepts. getNeedWhile reports whether either step is still pending.
 */
package com.jalrorel.sdk.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Application
    extends Activity
    implements ActivityCompat.OnRequestPermissionsResultCallback
{

    /** game application instance */
    public static Application instance;

    /** game starter instance */
    private AppCtrl gameStarter;

    /**
     * Terms strings loaded by messageBox_tersm, keyed either by a bare key or by key, underscore
     * and language code, for example header_de. The map is static, so it outlives the activity,
     * and a later entry with the same key overwrites the earlier one.
     */
    private static Map<String, String> translation_ = new HashMap<String, String>();
    /**
     * Starts true and is set to false by onRequestPermissionsResult as soon as any result is not
     * granted. Only that line writes it, so once it is false every later result takes the
     * exit-dialog branch.
     */
    private static boolean grantResultsIsEmpty = true;
    /**
     * Holds one flag per entry of manifestPermissions, at the same index, set when a result grants
     * that permission. It is allocated in requestMultiplePermissions only when that list is
     * non-empty.
     */
    private static boolean[] grantedFlags = null;
    /**
     * Permissions to request, as returned by getPermissionsList; an empty array when no listed
     * permission is declared.
     */
    private static String[] manifestPermissions = null;
    private int manifestPermissionsCount = 0;
    /**
     * True until every requested permission is granted or there was nothing to ask. It is
     * volatile, so a read on any thread sees the latest write.
     */
    private static volatile boolean needPerm = true;
    /**
     * True until the terms are accepted now or in an earlier run, or until there is no terms text
     * to show.
     */
    private static volatile boolean needGdpr = true;
    /**
     * Budget of re-requests after an incomplete answer, decremented before each retry. With 3, the
     * request repeats three times after the first (budget 2, 1, 0), and the fourth incomplete
     * answer drops it to -1 and closes the app.
     */
    static int tryPermReq = 3;

    /**
     * Falls back in order: key_language, then key_en, then the bare key, then an empty string. The
     * language is AppCtrl.preDefLang if set, else the device locale. Example: key body on a German
     * device tries body_de, body_en, then body.
     */
    public static String getStringByParam(String key){
        String text="";
        String pr=java.util.Locale.getDefault().getLanguage().toString();
        if(AppCtrl.preDefLang!=null) pr=AppCtrl.preDefLang;
        text = translation_.get(key+"_" + pr);
        if(text == null) text = translation_.get(key+"_en");
        if(text == null) text = translation_.get(key);
        if(text == null) text="";
        return text;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the controller
        // receives it.
        setIntent(intent);
        if (gameStarter != null)
            gameStarter.onNewIntent(intent);
    }

    /** application lifecycle event handler */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The controller is created and its onCreate runs before instance is assigned below.
        gameStarter = new AppCtrl(this);
        gameStarter.onCreate(savedInstanceState);

        // instance is static and supplies the context, preferences and assets that the dialog
        // helpers and messageBox_tersm use.
        instance = this;
        // An optional language extra overrides the device language for every text lookup. Only
        // two-character values are kept, so de stays and deu becomes null.
        AppCtrl.preDefLang = getIntent().getStringExtra("language");
        if (AppCtrl.preDefLang!=null && AppCtrl.preDefLang.length() != 2) AppCtrl.preDefLang=null;

        // Starts the permission step; its result callback then leads into the terms step.
        requestMultiplePermissions();
    }

    /** application lifecycle event handler */
    @Override protected void onDestroy()
    {
        super.onDestroy();

        if (gameStarter != null)
            gameStarter.onDestroy();

        // Clears the static permission state before the task is removed and the process exits.
        manifestPermissions=null;
        grantedFlags=null;
        finishAndRemoveTask();
        System.exit(0);
        finish();
    }

    /** application lifecycle event handler */
    @Override protected void onStart()
    {
        super.onStart();

        if (gameStarter != null)
            gameStarter.onStart();
    }

    /** application lifecycle event handler */
    @Override protected void onResume()
    {
        super.onResume();

        if (gameStarter != null)
            gameStarter.onResume();
    }

    /** application lifecycle event handler */
    @Override protected void onStop()
    {
        super.onStop();

        if (gameStarter != null)
            gameStarter.onStop();
    }

    /** application lifecycle event handler */
    @Override protected void onPause()
    {
        super.onPause();

        if (gameStarter != null)
            gameStarter.onPause();
    }

    /** application lifecycle event handler */
    @Override protected void onRestart()
    {
        super.onRestart();

        if (gameStarter != null)
            gameStarter.onRestart();
    }

    /** application lifecycle event handler */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The controller receives the result only after the platform handler has run.
        if (gameStarter != null)
            gameStarter.onActivityResult(requestCode, resultCode, data);
    }

    /** application lifecycle event handler */
    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (gameStarter != null)
            gameStarter.onSaveInstanceState(outState);
    }

    /** application lifecycle event handler */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (gameStarter != null)
            gameStarter.onRestoreInstanceState(savedInstanceState);
    }

    /** application event handler */
    @Override public boolean dispatchKeyEvent (KeyEvent event)
    {
        // The controller sees each event first; the platform default runs only if there is no
        // controller or it returns false.
        return ((gameStarter != null && gameStarter.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event));
    }

    /** application event handler */
    @Override public boolean dispatchTouchEvent (MotionEvent event)
    {
        return ((gameStarter != null && gameStarter.dispatchTouchEvent(event)) || super.dispatchTouchEvent(event));
    }

    /** application event handler */
    @Override public boolean dispatchTrackballEvent (MotionEvent event)
    {
        return ((gameStarter != null && gameStarter.dispatchTrackballEvent(event)) || super.dispatchTrackballEvent(event));
    }

    /** application event handler */
    @Override public void onBackPressed ()
    {
        // The controller consumes back by returning true; otherwise the default back action runs.
        if (gameStarter == null || !gameStarter.onBackPressed())
            super.onBackPressed();
    }

    /** application event handler */
    @Override public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (gameStarter != null)
            gameStarter.onWindowFocusChanged(hasFocus);
    }

    /** s4e start method */
    public void start()
    {
        if (gameStarter != null)
            gameStarter.start();
    }

    /** s4e stop method */
    public void stop()
    {
        if (gameStarter != null)
            gameStarter.stop();
    }

    /** connection between android and s4e */
    public Object act(int op, Hashtable data)
    {
        // Passes an operation code and its data table to the controller, or returns null when
        // there is no controller.
        if (gameStarter != null)
            return gameStarter.act(op, data);
        return null;
    }

    
    /**
     * Requests every permission from getPermissionsList under request code 0x63. grantedFlags is
     * sized to match, so the result callback can mark each permission by index.
     */
    private void requestMultiplePermissions(){
        manifestPermissions=getPermissionsList();
		manifestPermissionsCount = manifestPermissions.length;
        if(manifestPermissionsCount>0){
            grantedFlags = new boolean[manifestPermissionsCount];
            ActivityCompat.requestPermissions(this, manifestPermissions, 0x63);
        }else{
			// With nothing to ask, the permission step counts as done at once and the terms step
			// starts.
			needPerm = false;
			messageBox_tersm();
        }
    }

    //после получения результатов из диалогового окна
    //Callback received when a permissions request has been completed.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// Only request code 0x63 is handled; any other code falls through to the empty default.
		switch(requestCode) {
			case 0x63:{
				// Walks the results in order. Each granted result marks the matching manifest
				// permission, and the first non-granted one clears grantResultsIsEmpty and stops
				// the walk. Example: results GRANTED then DENIED mark the first permission and
				// then stop.
				for(int r = 0; r < grantResults.length; r++) {
					if(grantResults[r] == PackageManager.PERMISSION_GRANTED) {
						for (int p = 0; p < manifestPermissions.length; p++) {
							if (manifestPermissions[p].equalsIgnoreCase(permissions[r])) {
								grantedFlags[p] = true;
								break;
							}
						}
					}else {
						grantResultsIsEmpty = false;
						break;
					}
				}
				// Any refusal shows a dialog whose only button closes the app; errors while
				// building it are swallowed.
				if(!grantResultsIsEmpty) {
					try{
                        AlertDialog.Builder alert = new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert);
                        showExitMess(alert);
			        } catch(Exception e) {
				    }
				}else{
					// With no refusal, this checks that every flag is set. A shorter result array,
					// such as the empty one from an interrupted request, leaves some flags false
					// and triggers a retry.
					boolean needExit = true;
					for (int p = 0; p < manifestPermissions.length; p++){
						needExit = needExit && grantedFlags[p];
					}
					if(needExit){
						needPerm = false;
						messageBox_tersm();
					}else{
                        // Retries while the budget is still zero or above; once it goes negative,
                        // the task is removed and the process exits.
                        tryPermReq--;
                        if(tryPermReq >= 0) {
                        	ActivityCompat.requestPermissions(this, manifestPermissions, 0x63);
                        }else{
                            SystemClock.sleep(10);
                            finishAndRemoveTask();
				            System.exit(0);
                            finish();
                        }
					}
				}
			} return;
			default:
		}
    }
    
    /**
     * Returns the entries of the fixed list below that the app's manifest requests, compared
     * case-insensitively and kept in manifest order. Permissions the manifest requests but the
     * list lacks are left out, and so are list entries the manifest does not request.
     */
    public final String[] getPermissionsList() {
        String[] permissions = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                //камера
                Manifest.permission.CAMERA,
                //контакты
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                //местоположение
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                //микрофон
                Manifest.permission.RECORD_AUDIO,
                //телефон
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                //фитнесс
                Manifest.permission.BODY_SENSORS,
                //смс
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS,
                //память
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> permittedPermission = new ArrayList<String>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packageInfo stays null if the lookup failed. The loop is skipped when requestedPermissions
        // is null, as it is when the manifest declares no permissions.
        if(packageInfo.requestedPermissions != null)
        for(String requestedPermission : packageInfo.requestedPermissions){
            for(int i = 0; i < permissions.length; i++) {
                if(requestedPermission.equalsIgnoreCase(permissions[i])){
                    permittedPermission.add(permissions[i]);
                    break;
                }
            }
        }
        // Example: a manifest declaring INTERNET and CAMERA yields only CAMERA, because INTERNET
        // is not in the list.
        return permittedPermission.toArray(new String[permittedPermission.size()]);
    }
    
    /**
     * Reports whether startup is still gated. It rechecks the flags itself, so a fully granted set
     * clears needPerm here as well. requestMultiplePermissions must have run first, because this
     * reads manifestPermissions and grantedFlags.
     */
    public boolean getNeedWhile(){
        if(needPerm && manifestPermissions.length > 0){
            boolean needExit = true;
            for (int p=0; p < manifestPermissions.length; p++){
                needExit = needExit && grantedFlags[p];
            }
            if(needExit){
		        needPerm=false;
		    }
        }
        // True while either the permission step or the terms step is unfinished.
        return needPerm || needGdpr;
    }
    
    /**
     * Shows a non-cancelable dialog asking for all permissions; its OK button removes the task and
     * exits the process. The Handler binds to the calling thread, and the new thread only posts
     * the dialog work back to it, so the dialog is built on that thread's looper.
     */
    private void showExitMess(final AlertDialog.Builder alert){
        final Handler mHandler = new Handler();
        new Thread(
            new Runnable() {
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Chooses the message by language code: de, fr, es, it or ru,
                            // otherwise English. AppCtrl.preDefLang takes precedence over the
                            // device locale.
                            String pr=java.util.Locale.getDefault().getLanguage();
                            if(AppCtrl.preDefLang!=null) pr=AppCtrl.preDefLang;
                            if(pr.equalsIgnoreCase("de")) alert.setMessage("Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig.");
                            else if(pr.equalsIgnoreCase("fr")) alert.setMessage("Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement.");
                            else if(pr.equalsIgnoreCase("es")) alert.setMessage("Acepta todos los permisos solicitados, de lo contrario el juego no funcionar\u0413\u040e correctamente.");
                            else if(pr.equalsIgnoreCase("it")) alert.setMessage("Consenti tutti i permessi richiesti, altrimenti il gioco non funzioner\u0413\u00a0 correttamente.");
                            else if(pr.equalsIgnoreCase("ru")) alert.setMessage("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0434\u0430\u0439\u0442\u0435 \u0432\u0441\u0435 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u044b\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f, \u0432 \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u043e\u043c \u0441\u043b\u0443\u0447\u0430\u0435 \u0438\u0433\u0440\u0430 \u043d\u0435 \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u0434\u043e\u043b\u0436\u043d\u044b\u043c \u043e\u0431\u0440\u0430\u0437\u043e\u043c.");
                            else alert.setMessage("Please allow all requested permissions otherwise the game will not work properly.");
                        	// The app icon and label only decorate the dialog; if loading them
                        	// fails, the dialog has no icon and no title.
                        	Drawable app_icon=null;
                        	CharSequence app_name=null;
			                try{
					            final PackageManager packageManager = instance.getPackageManager();
					            final PackageInfo packageInfo = packageManager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
					            app_icon = packageInfo.applicationInfo.loadIcon(packageManager);
					            app_name = packageInfo.applicationInfo.loadLabel(packageManager);
					        }catch (Throwable e){e.printStackTrace();}
	                        if (app_icon!=null) alert.setIcon(app_icon);
	                        if (app_name!=null) alert.setTitle(app_name);
	                        // Not cancelable, so back cannot dismiss it and OK is the only way
	                        // out.
	                        alert.setCancelable(false);
	                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                                SystemClock.sleep(10);
	                                finishAndRemoveTask();
				                    System.exit(0);
	                                finish();
	                            }
	                        });
	                        alert.show();
                        }
                    });
                }
            }
        ).start();
    }

    /**
     * Runs the terms step once per install. If the stored preference shows the terms were
     * accepted, it only clears needGdpr; otherwise it loads the terms strings and shows the
     * dialog.
     */
    public void messageBox_tersm() {
	    final SharedPreferences prefs = instance.getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE);
	    Boolean terms = Boolean.valueOf(prefs.getBoolean("terms_of_use_read",false));
	    if(!terms){
            InputStream fis;
            String key;
            String value;
            int pos;
            DataInputStream dis = null;
            try {
        	    // The asset holds strings in the DataInputStream.readUTF format, each in the form
        	    // key: value. The key ends at the first colon and the value starts two characters
        	    // later. Example: body_en: Hello gives key body_en and value Hello. A string
        	    // without a colon throws, and the catch keeps the entries read so far.
        	    fis = instance.getAssets().open("terms_cfg.dat");
        	    dis = new DataInputStream(fis);
                while (dis.available() > 0) {
                    String readedUTF = dis.readUTF();
                    pos = readedUTF.indexOf(':');
                    key = readedUTF.substring(0, pos);
                    value = readedUTF.substring(pos + 2);
        		    translation_.put( key, value );
        	    }
            }catch(java.lang.Exception e){
            }finally{
                try{
        	        if(dis!=null)
        		        dis.close();
        					// When no strings are loaded, including when the asset is missing, the
        					// terms step is skipped and counts as done.
        					if(translation_.isEmpty()){
        					    needGdpr = false;
        					    return;
        					}
		            }catch(java.lang.Exception e){
		            }
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert);
            showTersm(alert);
        }else{
            needGdpr = false;
        }
    }
    
    /**
     * Shows the terms dialog built from the loaded strings. One button records acceptance in the
     * preferences and clears needGdpr; the other opens the page at terms_url. Posting through the
     * Handler runs the work on the thread that called this method.
     */
    private void showTersm(final AlertDialog.Builder alert){
        final Handler mHandler = new Handler();
        new Thread(
            new Runnable() {
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            final DialogInterface.OnClickListener alert_ok_click = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // NEGATIVE saves terms_of_use_read, so later runs skip the
                                    // dialog. POSITIVE opens the terms page, and a missing viewer
                                    // is only logged.
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            try{
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringByParam("terms_url")));
                                                instance.startActivity(browserIntent);
                                            }catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            final SharedPreferences prefsEdit = instance.getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor outEreditPackage = prefsEdit.edit();
                                            outEreditPackage.putBoolean("terms_of_use_read", true);
                                            outEreditPackage.apply();
                                            needGdpr = false;
                                            break;
                                        case DialogInterface.BUTTON_NEUTRAL:
                                            break;
                                    }
                                }
                            };
                            // The header string stays as the title only when the app label cannot
                            // be loaded, because a loaded label replaces it below.
                            alert.setTitle(getStringByParam("header"));
                			alert.setMessage(getStringByParam("body"));
                        	Drawable app_icon=null;
                        	CharSequence app_name=null;
			                try{
					            final PackageManager packageManager = instance.getPackageManager();
					            final PackageInfo packageInfo = packageManager.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
					            app_icon = packageInfo.applicationInfo.loadIcon(packageManager);
					            app_name = packageInfo.applicationInfo.loadLabel(packageManager);
					        }catch (Throwable e){e.printStackTrace();}
	                        if (app_icon!=null) alert.setIcon(app_icon);
	                        if (app_name!=null) alert.setTitle(app_name);
	                        alert.setCancelable(false);
	                        // The negative button carries the accept label from the ok key, and
	                        // the positive button carries the terms link.
	                        alert.setNegativeButton(getStringByParam("ok"), alert_ok_click);
	                        alert.setPositiveButton(getStringByParam("terms"), alert_ok_click);
	    					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							    @Override
							    public void onDismiss(DialogInterface dialog) {
							    }
							});
	                        // The dialog is created and shown before its button is fetched, so
	                        // getButton can return the live button.
	                        AlertDialog alert_p = alert.create();
		                    alert_p.setCanceledOnTouchOutside(false);
	                        alert_p.show();
	                        // keep the dialog open while the terms page is shown
	                        final Button btn = alert_p.getButton(DialogInterface.BUTTON_POSITIVE);
					        // Replaces the button's default listener, which would dismiss the
					        // dialog. A tap then only opens the terms page, and the positive case
					        // of the click handler is bypassed.
					        btn.setOnClickListener(new View.OnClickListener() {
					                @Override
					                public void onClick(View v) {
					                        try{
														Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringByParam("terms_url")));
									         			instance.startActivity(browserIntent);
										        }catch (ActivityNotFoundException e) {
										        	e.printStackTrace();
										        }
					                }
					        });
                        }
                    });
                }
            }
        ).start();
    }
    
    
}
