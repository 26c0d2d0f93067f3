/*
 * Hosts a web app in a WebView, registers the device's Firebase token with a server picked from a
 * string resource, and reacts to push messages and changes in connectivity. onCreate reads push
 * extras from the launching intent, sets up the WebView and its JavaScript bridges, then calls
 * initApp. When the device is online, initApp runs getRegId, which fetches the token off the main
 * thread, pings the server and loads the chosen start page. Connectivity changes go from
 * InternetConnector_Receiver through setInternetConnectionStatus to a local broadcast.
 * mNotificationReceiver handles that broadcast by switching between the WebView and a splash view,
 * and it also shows an in-app dialog for pushes. Static fields carry push text and connection
 * state between these paths, and historyUrl keeps the last page so a later getRegId can return to
 * it.
 */
package de.elrolio.sushiusioMuenchen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MainActivity extends Activity{

	/**
	 * Push text shared through static setters; inAppNotification reads the title, message and
	 * button names, and urlStringFromPush is loaded by the dialog's positive button and by
	 * getRegId when the app was opened from a push.
	 */
	static String regid, notificationTitle = "", notificationMessage = "", urlStringFromPush = "";
	/**
	 * An empty no-button name means the dialog gets no negative button at all.
	 */
	static String notificationYesButtonName = "Ok", notificationNoButtonName = "";
	/**
	 * reloadOnResume is set to true in the setToken callback; isActivityRunning is true between
	 * onResume and onPause and is exposed through getIsActifityRunning.
	 */
	static boolean reloadOnResume = true, isActivityRunning;
	private WebView mWebView = null;
	private static final boolean DEBUG = true;
    /**
     * Stays true until the first time onProgressChanged reports a value outside 10 to 99; until
     * then the splash image covers the loading page.
     */
    Boolean firstLoad = true;
	boolean openFromPush = false;
	/**
	 * Filled by saveHistoryUrl on pause or when going offline; getRegId loads it in place of the
	 * default start URL so the user returns to the same page.
	 */
	String historyUrl = "";
    private BroadcastReceiver internetReceiver = null;
	/**
	 * internetConnectionStatus is the latest reported state; internetConnectionStatusLastValue is
	 * the state the UI was last switched to, so the receiver acts only on transitions.
	 */
	static boolean internetConnectionStatus;
	static boolean internetConnectionStatusLastValue;
	/**
	 * Taken from the launch intent or a push broadcast and passed to sendPushReadMessage.
	 */
	String pushNotificationID = "", pushToken = "";

	
	private static final String TAG = "MainActivity";
	


	
	/**
	 * Receives local broadcasts for both registered actions; each broadcast carries a "message"
	 * extra that selects the branch.
	 */
	protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            
            // Every broadcast must carry a "message" extra, because a switch on a null String
            // throws NullPointerException.
            switch(message){
            	case "internetStatusChanged":
            		ImageView splashImage = (ImageView) findViewById(R.id.imageView1);	
            		TextView noInternetLabel = (TextView) findViewById(R.id.noInternetLabel);	
            		
            		if(internetConnectionStatus){
            	
            			// Acts only on the offline-to-online transition: it fetches the token
            			// again (which also reloads the page), unlocks rotation and shows the
            			// WebView. A second online broadcast in a row only refreshes the flag.
            			if(!internetConnectionStatusLastValue){
            				getRegId();
            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                			mWebView.setVisibility(View.VISIBLE);
                			splashImage.setVisibility(View.INVISIBLE);
                			noInternetLabel.setVisibility(View.INVISIBLE);
            			}
            	
            			internetConnectionStatusLastValue = true;
            		}
            		else{
            			
            			// On the online-to-offline transition it locks portrait, shows the splash
            			// and the no-internet label, and saves the current URL so the next
            			// getRegId can resume that page.
            			if(internetConnectionStatusLastValue){
            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
            				mWebView.setVisibility(View.INVISIBLE);
            				splashImage.setVisibility(View.VISIBLE);
            				noInternetLabel.setVisibility(View.VISIBLE);
            				saveHistoryUrl();
            			}
            		
            			internetConnectionStatusLastValue = false;
            		}
            		break;
            		
            	// Any other message value, in practice a push alert, reads the ID and token from
            	// the broadcast and shows a dialog built from the static push text set earlier.
            	default:
            		pushNotificationID = intent.getStringExtra("notificationID");
            		pushToken = intent.getStringExtra("token");
            		inAppNotification();
            }
        }
    };


	
	/**
	 * The order of steps matters: push extras are read before the content view exists, views are
	 * looked up only after setContentView, and the receivers are registered only after initApp has
	 * set the starting connection state.
	 */
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		
        internetReceiver = new InternetConnector_Receiver();

        
        Window window = this.getWindow();
		
        // finally change the color
        int statusColor = Color.parseColor("#e07150");
        // The status bar colour can only be set from Lollipop on; because the colour here is a
        // fixed non-black constant, the branch that adds the system-bar flag is the one that runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	
        	if (statusColor == Color.BLACK && 
        			window.getNavigationBarColor() == Color.BLACK){
        		window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	}
        	else {
        		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	}
        	
        	window.setStatusBarColor(statusColor);	
        	
        }
        
        
		
		Intent mIntent = getIntent();
		// A push launch is recognised by the "PUSHURL" extra, and the intent is expected to carry
		// "notificationID" and "token" as well.
		if( mIntent != null && mIntent.getExtras() != null &&  mIntent.getExtras().containsKey("PUSHURL")) {
			
			// get push parameters from intent			
			
			String url = getIntent().getExtras().getString("PUSHURL");
			pushNotificationID = getIntent().getExtras().getString("notificationID");
			pushToken = getIntent().getExtras().getString("token");
			
			// A read receipt is skipped for the "noID" marker or when the ID or token is empty.
			if(!pushNotificationID.equals("noID") && !pushNotificationID.equals("") && !pushToken.equals("")){
				sendPushReadMessage(pushNotificationID, pushToken);
			}

			Log.i("GCM", "pushNotificationID: " + pushNotificationID);
			
			// remove id from id list in shared prefs
			SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored IDs form a list with each entry prefixed by ";". For the ID "12", the list
			// ";12;7;123" becomes ";7;123": the lookahead requires ";" or the end of the string
			// after the match, so ";123" is left intact, and Pattern.quote makes the ID match
			// literally.
			editor.putString("notificationIDs", settings.getString("notificationIDs", "").replaceAll(";" + Pattern.quote(pushNotificationID) + "(?=;|$)", ""));
			editor.apply();
			
			// Only a non-empty push URL sets openFromPush, which makes getRegId load that URL in
			// place of the default page.
			if(!url.equals("")){
				openFromPush = true;
				this.setURLFromPush(url);	
			}
			
		}
		else{
			openFromPush = false;
		}
		
		
		setContentView(R.layout.activity_main);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts as "JsHandler"; on newer APIs only
		// @JavascriptInterface methods such as getToken can be called from the page.
		mWebView.addJavascriptInterface(this, "JsHandler");
		
		mWebView.setWebViewClient(new MyWebViewClient(this));
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		
		
		//enable debugging webview
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))){
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
        // Replaces the plain WebChromeClient set just above, so this one is the client in effect.
        this.mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress)
                {
            	
            	// one loading started
                ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar2);
            	
                // The bar is hidden and reset on every callback and shown again only for progress
                // from 10 to 99. For example, 50 shows the bar at 50, while 100 hides it and
                // unlocks rotation.
                pb.setVisibility(View.GONE);
                pb.setProgress(0);
                
                
                   if (progress < 100 && progress >= 10) {
                       pb.setVisibility(View.VISIBLE);
                       pb.setProgress(progress);
        				
        				
        				// During the first load the splash image stays over the page so the partly
        				// rendered page is not visible.
        				if(firstLoad){
        					ImageView splashImageView = (ImageView) findViewById(R.id.imageView1);	
            				mWebView.setVisibility(View.INVISIBLE);
            				splashImageView.setVisibility(View.VISIBLE);
        				}
        				
                    
                   }
                   else{

       					// Every finished (or barely started) load unlocks rotation, undoing the
       					// portrait lock set before loading.
       					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                	   // one loading finished
                       pb.setVisibility(View.GONE);
           				
       					
       					if(firstLoad){
       						
       						firstLoad = false;
       						ImageView splashImageView = (ImageView) findViewById(R.id.imageView1);	
               				mWebView.setVisibility(View.VISIBLE);
               				splashImageView.setVisibility(View.INVISIBLE);
       					}

                       
                   }
            
            }
        });
        
        

				
		// Passing true lets initApp register the token and load the start page if the device is
		// online right now.
		initApp(true);
		
		
		// register push notification receiver
        // This is what registers your local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
          new IntentFilter("sendNotificationAlertIntent"));
        
        // register internet connection change receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                  new IntentFilter("internetStatusChanged"));
        
        // A normal (non-local) registration, because connectivity changes arrive as system
        // broadcasts; it is undone in onDestroy.
        registerReceiver(internetReceiver, new IntentFilter(
        		ConnectivityManager.CONNECTIVITY_ACTION)
        		);

		
		
	}
	
	/**
	 * Checks connectivity directly and sets both the views and internetConnectionStatusLastValue
	 * to match, so later broadcasts react only to real changes. onResume passes false to avoid
	 * registering the token again and reloading the page.
	 */
	public void initApp(Boolean getToken){

			// show splash img if there is no connection
			ImageView splashImageView = (ImageView) findViewById(R.id.imageView1);	
			TextView noInternetLabel = (TextView) findViewById(R.id.noInternetLabel);	
			
			
			ConnectivityManager cm =
			        (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	
			NetworkInfo activeNetwork = null;
			
			if (cm != null) {
				activeNetwork = cm.getActiveNetworkInfo();
			}
			// A missing ConnectivityManager or no active network both count as offline.
			boolean isConnected = activeNetwork != null &&
			                      activeNetwork.isConnected();

			if(isConnected){
				
				if(getToken){
					getRegId();
				}
				
				mWebView.setVisibility(View.VISIBLE);

				splashImageView.setVisibility(View.INVISIBLE);
				noInternetLabel.setVisibility(View.INVISIBLE);

				internetConnectionStatusLastValue = true;
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
				mWebView.setVisibility(View.INVISIBLE);
				splashImageView.setVisibility(View.VISIBLE);
				noInternetLabel.setVisibility(View.VISIBLE);

				internetConnectionStatusLastValue = false;
			}
		
			
	}
	
	/**
	 * Static setters that store push data in the shared fields read later by inAppNotification and
	 * getRegId.
	 */
	public static void setURLFromPush(String pushUrl){
		urlStringFromPush = pushUrl;
	}
	
	public static void setNotificationTitleFromPush(String name){
		notificationTitle = name;
	}
	
	public static void setNotificationMessageFromPush(String name){
		notificationMessage = name;
	}
	
	public static void setNotificationYesButtonNameFromPush(String name){
		notificationYesButtonName = name;
	}
	
	public static void setNotificationNoButtonNameFromPush(String name){
		notificationNoButtonName = name;
	}

	/**
	 * Updates the static status and then sends a local broadcast in place of touching views, so
	 * the change is handled by mNotificationReceiver.
	 */
	public void setInternetConnectionStatus(boolean status){
		internetConnectionStatus = status;
		
		Intent newIntent = new Intent("internetStatusChanged");
		newIntent.putExtra("message", "internetStatusChanged");
		// Broadcast it
		LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);

	}
	
	public static boolean getIsActifityRunning(){
		return isActivityRunning;
	}
	
	
	/**
	 * Builds a dialog from the static push fields that can only be closed with its buttons. The
	 * read receipt is sent when the dialog is shown, not when a button is pressed.
	 */
	public void inAppNotification(){
		
		
// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		
		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage(notificationMessage)
		       .setCancelable(false);
		
		builder.setTitle(notificationTitle);

		// Add the buttons and handle the dialog click events
		builder.setPositiveButton(notificationYesButtonName, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
					// With an empty push URL the positive button only closes the dialog.
					if(!urlStringFromPush.equals("")){
						mWebView.loadUrl(urlStringFromPush);  
					}

			       dialog.cancel();
			   }
		});
		
		if(!MainActivity.notificationNoButtonName.equals("")){
			   builder.setNegativeButton(notificationNoButtonName, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			           dialog.cancel();
			       }
			   });
		}
		
		if(!pushNotificationID.equals("noID") && !pushNotificationID.equals("") && !pushToken.equals("")){
			sendPushReadMessage(pushNotificationID, pushToken);
		}
		
		
		final AlertDialog alert = builder.create();
		alert.show();
				
	}
	
	/**
	 * Chooses a base URL and query from the folder-name resource and sends a fire-and-forget GET
	 * through Async_GetToServerTask. The default query starts with the folder name; branches that
	 * do not reassign postString keep that form. For folder "X", token "t" and ID "5", the query
	 * is "X?cl=api&mt=pushRead&token=t&notificationID=5" appended to the default base.
	 */
	public void sendPushReadMessage(String notificationID, String token){
		String Ordnername = this.getResources().getString(R.string.OrdnernameKunde);
		String serverToPing = "";
		
		// This folder name sends no read receipt at all.
		if(Ordnername.equals("bugMessenger")) return;
		
		String postString = Ordnername + "?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;

		if(Ordnername.equals("ClickfoodManager") || Ordnername.equals("TischManager") || Ordnername.equals("ClickfoodKundenCenterApp")){
			
			serverToPing = "https://center.vendor-one.example/";
			postString = "?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;
			
		} else if(Ordnername.equals("DiMS")){

			serverToPing = "https://partner-two.example/projekte/dims2/";
			postString = "?cl=app&mt=tokengelesen&token=" + token + "&notificationID=" + notificationID;

		} else if(Ordnername.equals("ClickBox")){

			serverToPing = "https://box.vendor-one.example/";
			postString = "?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;

		} else if(Ordnername.equals("kundenapp2")){
			
			serverToPing = "https://app2.vendor-one.example/";

			
		} else if(Ordnername.equals("gastroSystemPointKunden")){

			serverToPing = "https://partner-two.example/projekte/gastroSystemPoint_KundenApp/";
			postString = "?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;
			
		} else if(Ordnername.equals("gastroSystemPointService")){

			serverToPing = "https://partner-two.example/projekte/gastroSystemPoint_ServiceApp/";	
			postString = "?cl=api&mt=pushRead&token=" + token + "&notificationID=" + notificationID;
			
		} else if(Ordnername.equals("justDevelop")){
			
			serverToPing = "http://dev-host.example/";
			postString = "er/pushNotification/pushRead.php?token=" + token + "&notificationID=" + notificationID;
			
		} else if(Ordnername.equals("deinkempenHaendlerApp")){
			
			serverToPing = "https://partner-two.example/projekte/deinkempenHaendlerApp/";		
			
		} else if(Ordnername.equals("deinkempende")){
			
			serverToPing = "https://partner-two.example/projekte/deinkempenApp/";				
			
		} else if(Ordnername.equals("clickpayapp")){
			
			serverToPing = "https://pay.vendor-one.example/";	
			
		} else if(Ordnername.equals("apptitoDemo")){
			
			serverToPing = "https://app2.vendor-one.example/apptitoDemo";	
			postString = "?mt=pushRead&token=" + token + "&notificationID=" + notificationID;
			
		} else{
			serverToPing = "https://app.vendor-one.example/";
		}
		
		// The request runs on an AsyncTask, because network calls are not allowed on the main
		// thread.
		Async_GetToServerTask getTask = new Async_GetToServerTask(serverToPing, postString);
		getTask.execute();

	}
	
	/**
	 * Records the URL of the current entry in the back/forward list; if the WebView, the list or
	 * the entry is null, historyUrl keeps its old value.
	 */
	public void saveHistoryUrl(){
		

		if(mWebView != null){
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
			 if (mWebBackForwardList != null) {
			        WebHistoryItem mCurrentWebHistoryItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
			        if (mCurrentWebHistoryItem != null) {
			        	historyUrl = mCurrentWebHistoryItem.getUrl();
			        
			        }
			 }
		}		
	}
	
	
    /**
     * In the background it fetches the Firebase token, picks regURL (the page to load) and
     * serverToPing (the registration endpoint) from the folder name, sends the registration,
     * stores the token, and returns regURL for onPostExecute to load.
     */
    public void getRegId(){
    	
    	String SENDER_ID = this.getResources().getString(R.string.PROJECT_NUMBER);

    	new AsyncTask<Void, Void, String>() {
    		   
    		 
			   protected String doInBackground(Void... params) {
			       String msg = "";
			       regid = FirebaseInstanceId.getInstance().getToken();
	       
			       String postString = "";
			       String Ordnername = getResources().getString(R.string.OrdnernameKunde);
			       String regURL = "http://live.vendor-one.example";
			       String serverToPing = "http://live.vendor-one.example";
			       String version = MainActivity.this.getResources().getString(R.string.VERSION);

			            
			       // The default query starts with the folder name; branches that reassign
			       // postString replace it, and the others send this form to their own base URL.
			       postString = Ordnername + "?cl=api&mt=registerToken&os=android&token=" + regid + "&version=" + version;
			           
			       if(Ordnername.equals("bugMessenger")){

					    version = MainActivity.this.getResources().getString(R.string.VERSION);
			           	regURL = "http://fax-monitor.vendor-one.example";
			           	serverToPing = "http://fax-monitor.vendor-one.example/specials/insert-token.php";
			           	postString = "?token=" + regid;
			           		
			       } else if(Ordnername.equals("ClickfoodManager") || Ordnername.equals("TischManager") || Ordnername.equals("ClickfoodKundenCenterApp")){
			           	regURL = "https://center.vendor-one.example?pnToken=" + regid + "&version=" +  version;
			           	serverToPing = "https://center.vendor-one.example/";
			           	postString = "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;
			           		
			       } else if(Ordnername.equals("DiMS")){
						version = MainActivity.this.getResources().getString(R.string.VERSION);

			           	regURL = "https://partner-two.example/projekte/dims2/";
			           	serverToPing = "https://partner-two.example/projekte/dims2/";
			           	postString = "?cl=app&mt=tokensenden&os=android&token=" + regid + "&version=" + version;
			           		
			       } else if(Ordnername.equals("ClickBox")){
						version = MainActivity.this.getResources().getString(R.string.VERSION);

			           	regURL = "https://box.vendor-one.example/?appToken=" + regid + "&version=" + version;
			           	serverToPing = "https://box.vendor-one.example/";
			    		postString = "?cl=api&mt=appToken&os=android&token=" + regid + "&version=" + version;
			           		
			           		
			       } else if(Ordnername.equals("kundenapp2")){
			           	regURL = "https://app2.vendor-one.example";
			           	serverToPing = "https://app2.vendor-one.example/";	
			           		
			       } else if(Ordnername.equals("clickpayapp")){
			           	regURL = "https://pay.vendor-one.example";
			           	serverToPing = "https://pay.vendor-one.example/";			
			       } else if(Ordnername.equals("apptitoDemo")){
			           	regURL = "https://app2.vendor-one.example/apptitoDemo";
			           	serverToPing = "https://app2.vendor-one.example/apptitoDemo";	
			           	postString = "?os=android&token=" + regid + "&version=" + version;
			           		
			           		
			       } else if(Ordnername.equals("testApp")){
			        	   	regURL = "http://dev-host.example/javascriptToNative/";
				           	serverToPing = "https://app.vendor-one.example/";
				           		
			       } else if(Ordnername.equals("gastroSystemPointKunden")){
				           	regURL  		= "https://partner-two.example/projekte/gastroSystemPoint_KundenApp/";
				    		postString 		= "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;
				    		serverToPing 	= "https://partner-two.example/projekte/gastroSystemPoint_KundenApp/";	
				           		
			       } else if(Ordnername.equals("gastroSystemPointService")){
				           	regURL = "https://partner-two.example/projekte/gastroSystemPoint_ServiceApp/?cl=index";
				    		postString = "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;	   
				    		serverToPing = "https://partner-two.example/projekte/gastroSystemPoint_ServiceApp/";		
				    			
				   } else if(Ordnername.equals("deinkempenHaendler")){
			           	regURL = "https://partner-two.example/projekte/deinkempenHaendlerApp";
			    		postString = "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;	   
			    		serverToPing = "https://partner-two.example/projekte/deinkempenHaendlerApp/";	
			    			
				   } else if(Ordnername.equals("deinkempende")){
			           	regURL = "https://partner-two.example/projekte/deinkempenApp";
			    		postString = "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;	   
			    		serverToPing = "https://partner-two.example/projekte/deinkempenApp/";	
			    			
			    			
				   } else if(Ordnername.equals("clickPrint")){
			           	regURL = "http://live.vendor-one.example";
			    		postString = "?cl=api&mt=token&os=android&token=" + regid + "&version=" + version;	   
			    		serverToPing = "http://live.vendor-one.example";		
			    			
			    			
			       } else{
			           	// Unlisted folders load a page named after the folder, and an empty folder
			           	// name falls back to the portfolio path.
			           	if (!Ordnername.equals("")){
        					regURL = "https://app.vendor-one.example/" + Ordnername + "/?cl=app";
			           	}
			           	else{
			           		regURL = "https://app.vendor-one.example/clickfoodPortfolio/?cl=app";
			           	}
			           		
			           	serverToPing = "https://app.vendor-one.example/";		
				           		
			       }
		               
			       // Page order of priority: the push URL when opened from a push, else the saved
			       // historyUrl when it is set, else the branch's regURL. For a push, the
			       // registration ping also goes to the push URL with the chosen query appended.
			       if(!MainActivity.this.openFromPush){
            	    		
		                if(!MainActivity.this.historyUrl.equals(regURL) && !MainActivity.this.historyUrl.equals("")){
		                    regURL = MainActivity.this.historyUrl;
		                }
		                    
		           }
		           else{
		                regURL = urlStringFromPush;
		                serverToPing = urlStringFromPush;	 
		           }
			           
			       Async_GetToServerTask getTask = new Async_GetToServerTask(serverToPing, postString);
			       getTask.execute();
	 
			       msg = regURL;
	
			       // Persist the regID - no need to register again.
			       SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
			       SharedPreferences.Editor editor = settings.edit();
			       editor.putString("token", regid);
			       editor.apply();
			       return msg;
			   }
	
			   // Runs on the UI thread, so the WebView can be loaded here; a result starting with
			   // "Error" is not loaded.
			   protected void onPostExecute(String msg) {
			       
			       if(!msg.startsWith("Error")){
		               mWebView.loadUrl(msg);
				        }
			   }
	
			}.execute(null, null, null);
    	
    }

    /**
     * Called from page JavaScript on a background thread, so it moves to the UI thread before
     * setToken touches the WebView.
     */
    @JavascriptInterface
    public void getToken(){
    	   runOnUiThread(new Runnable() {

   			public void run() {
   				
   				setToken();

   			}
   		});
    }


    /**
     * Clipboard access is run on the UI thread; the clip is stored as plain text with the label
     * "text".
     */
    public void copyStringToClipboard(final String text){
     		runOnUiThread(new Runnable() {

     			public void run() {
     				
            		 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
            	        ClipData clip = ClipData.newPlainText("text",text);  
            	        clipboard.setPrimaryClip(clip);    

     			}
     		});
 	}
    
	/**
	 * Reads the active network each time connectivity changes and forwards the result, which
	 * triggers the local broadcast path.
	 */
	class InternetConnector_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			setInternetConnectionStatus(activeNetwork != null && activeNetwork.isConnected());
		}
	}

	/**
	 * Fire-and-forget wrapper around getToServer: the Integer arguments are ignored, an
	 * IOException is only printed, and the "-1" result is not used.
	 */
	class Async_GetToServerTask extends AsyncTask<Integer, Void, String> {
    	private String urlString, postString;

	
		Async_GetToServerTask(String urlString, String postString) { 
			this.urlString = urlString;
			this.postString = postString;

		}
		
	    protected String doInBackground(Integer... data) {
	                    	
			try {
				
		        getToServer(urlString, postString);
	
		        
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        return "-1";          
	    }
	    
		protected void onPostExecute(String xmlData) {
			
		}
	}
	
	
	
	/**
	 * Sends postString as the POST body; on status 200 it reads the whole response into a buffer
	 * that is then dropped, and on any other status it prints a message.
	 */
	private static void postToServer(String urlString, String postString) throws IOException
	{

        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(postString.getBytes());
        out.flush();
        out.close();

        if (connection.getResponseCode() == 200) {         
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
             
            String inputLine;
            StringBuffer response = new StringBuffer();
             
            while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
            } 
            in.close();
             
            
        } else {
            System.out.println("POST request not worked");
        }
        connection.disconnect();
	}	
	
	/**
	 * Joins the base URL and parameter with no separator or encoding, so callers must supply the
	 * leading "?" or path themselves. For example, a base ending in "/" plus "?cl=api&mt=token..."
	 * forms the full URL. Reading the response code is what actually sends the request, and the
	 * body is never read.
	 */
	public static void getToServer(String serverUrl, String Parameter) throws IOException
	{

		
		  URL url = null;

		  url = new URL(serverUrl + Parameter);
		
          HttpURLConnection con = (HttpURLConnection) url.openConnection();
          con.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 1.6; en-us; GenericAndroidDevice) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1");
          con.setRequestProperty("Connection", "close");
          // One-second connect and read timeouts; a slow server raises an IOException, which the
          // calling task prints.
          con.setConnectTimeout(1000);
          con.setReadTimeout(1000);

          con.connect();
          con.getResponseCode();		
          con.disconnect();
	}	
	
	
	@SuppressLint("NewApi") @Override
	public void onBackPressed() {
		
		// Back first moves through the WebView's history and only closes the activity when there
		// is no earlier page.
		if(mWebView != null){
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} 
			else {
			    super.onBackPressed();
			}
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		// The settings item is reported as handled but does nothing; other items return false.
		if (id == R.id.action_settings) {
		return true;
		}
		return false;
		}

	@Override
	public void onRequestPermissionsResult(int requestId, String[] perms, int[] results) {
	}
	

	public Boolean askForPermission(Integer requestId){
	    System.out.println("askForpermission");
	    return false;

	}

	public void permissionDenied(Integer requestId){
	  
	}

	@SuppressLint("SimpleDateFormat") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        Log.d(TAG,"onActivityResult " + resultCode);
	}

	/**
	 * Calls the page's setToken function with the stored token, so for the token "abc" it runs
	 * setToken('abc'). From KitKat on it uses evaluateJavascript and sets reloadOnResume in the
	 * callback; older versions load a javascript: URL on the UI thread unless the activity is
	 * finishing.
	 */
	public void setToken(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			mWebView.evaluateJavascript("setToken('"+regid+"')", new ValueCallback<String>() {
			    @Override
			    public void onReceiveValue(String s) {
			        reloadOnResume = true;
			    }
			});
		}
		else{
			final String webUrl = "javascript:setToken('"+regid+"')";
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {

				public void run() {
				  mWebView.loadUrl( webUrl );
				  }
				}); 
			}
		}

	}


	@Override
	protected void onPause() {
	    // The URL is saved before the WebView is hidden so the next getRegId can return to it.
	    saveHistoryUrl();
	    
		ImageView splashImageView = (ImageView) findViewById(R.id.imageView1);	
	    
		mWebView.setVisibility(View.INVISIBLE);
		splashImageView.setVisibility(View.VISIBLE);
	    
    	isActivityRunning = false;
    	// Marks the activity as not running both here and in MyApplication before the base class
    	// pauses.
    	MyApplication.activityPaused();
	    
		super.onPause();
	}




	@Override
	protected void onResume() {
		super.onResume();
		
		TextView noInternetLabel = (TextView) findViewById(R.id.noInternetLabel);	
		ImageView splashImageView = (ImageView) findViewById(R.id.imageView1);	
	    
		// Shows the WebView first, then initApp(false) switches back to the splash if the device
		// is offline, without fetching a token or reloading.
		mWebView.setVisibility(View.VISIBLE);
		splashImageView.setVisibility(View.INVISIBLE);
		noInternetLabel.setVisibility(View.INVISIBLE);

	    initApp(false);
	    
    	isActivityRunning = true;
    	MyApplication.activityResumed();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
    	    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    	    // Sets the Recents card to the app name, the launcher icon and a fixed colour on
    	    // Lollipop and later.
    	    ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(this.getResources().getString(R.string.app_name), bm, Color.parseColor("#1F400F"));
    	    setTaskDescription(td);
    	}
	    
	}


	@Override
	protected void onDestroy() {
		  // Unregister since the activity is about to be closed.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
	    // One unregister call removes both local registrations of mNotificationReceiver; the
	    // system connectivity receiver is removed separately.
	    unregisterReceiver(internetReceiver);
		
		super.onDestroy();
	}

}
