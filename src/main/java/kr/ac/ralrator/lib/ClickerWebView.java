/*
 * Shows one library web page inside a WebView, picking the page from the intent's "searchpoint"
 * extra. onCreate calls ViewConnect, which reads stored login data, collects device values (USIM
 * id, Wi-Fi SSID or MAC, token, locale), sets the title and builds strLoadUrl. If the network
 * check passes, ViewConnect hands strLoadUrl to doWebViewLoadRead, which configures the WebView,
 * loads the page and installs clients that send some links to other apps and drive the progress
 * bar and reload button. The reload button reuses the saved strLoadUrl, and lifecycle methods
 * pause WebView timers, return to Main after the app went to the background, and empty the cache
 * directory on destroy.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Listens for clicks on its own reload and home buttons through onClick.
 */
public class ClickerWebView extends Activity implements View.OnClickListener{

	LCCommon LC = new LCCommon();
	
	private WebView wv;
	
	private ProgressBar progressBar;
	
	/**
	 * Chooses the branch in ViewConnect; while it stays empty no branch matches, strLoadUrl stays
	 * empty, and an empty URL is passed to the WebView.
	 */
	private String webSearchPoint = "";
	private String webTitle = "";

	/**
	 * Each of these holds one intent extra and keeps its empty default when that extra is absent.
	 */
	private String webClickerObjectId = "";
	private String webBeacon = "";
	private String webNfcTagUid = "";
	private String webQRcodeUid = "";
	private String webLink = "";
	
	Button btnresearch;
	Button homeBtn;
	
	TextView webviewTitle;
	
	/**
	 * Built once in ViewConnect and loaded again unchanged by every press of the reload button.
	 */
	private String strLoadUrl = "";
	
	/**
	 * After ViewConnect these hold the transformed credentials that are appended to page URLs, not
	 * the raw stored values.
	 */
	private String struserid = "";
	private String struserpassword = "";
	
	/**
	 * Set by onWindowFocusChanged and onStop; onStart reads isAppWentToBg to decide whether to
	 * jump back to Main.
	 */
	Boolean isWindowFocused = false;
	Boolean isAppWentToBg = false;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ViewConnect();

		
	}
	
	public void ViewConnect() {

		// MenuSetting runs before any findViewById call below.
		LC.MenuSetting(this);
		// The activity joins the shared Main.actList, and LC.actLists is pointed at that same list
		// object rather than a copy.
		Main.actList.add(this);
		LC.actLists = Main.actList;
		
		LoginDBAdapter loginDBAdapter = new LoginDBAdapter(this);
		struserid = loginDBAdapter.SelectLoginData("l_user_id");
		struserpassword = loginDBAdapter.SelectLoginData("l_user_pw");


		// Values from LoginDBAdapter win; GetUserRead is consulted only when the database returns
		// null or an empty string.
		if(struserid == null || struserid.equals("")) {
			struserid = LC.GetUserRead(this, "userid");
		}
		
		if(struserpassword == null || struserpassword.equals("")) {
			struserpassword = LC.GetUserRead(this, "userpassword");
		}
		
		// The id goes through GetSpongeEncryptString only, while the password also goes through
		// TxtEncodeer, so the two credentials are encoded differently in the URLs.
		struserid = LC.GetSpongeEncryptString(struserid);
		
		struserpassword = LC.GetSpongeEncryptString(struserpassword);
		struserpassword = LCCommon.TxtEncodeer(struserpassword);

		
		
		Intent i = getIntent();
		// Each extra is copied only when non-null, so a missing extra leaves the matching field at
		// "".
		if (i != null) {
			if (i.getStringExtra("searchpoint") != null) {
				webSearchPoint = i.getStringExtra("searchpoint");
			}
			if (i.getStringExtra("customtitle") != null) {
				webTitle = i.getStringExtra("customtitle");
			}
			if (i.getStringExtra("id") != null) {
				webClickerObjectId = i.getStringExtra("id");
			}
			if (i.getStringExtra("beaconid") != null) {
				webBeacon = i.getStringExtra("beaconid");
			}
			if (i.getStringExtra("nfctaguid") != null) {
				webNfcTagUid = i.getStringExtra("nfctaguid");
			}
			if (i.getStringExtra("qrcodeuid") != null) {
				webQRcodeUid = i.getStringExtra("qrcodeuid");
			}
			if (i.getStringExtra("url") != null) {
				webLink = i.getStringExtra("url");
			}

		}
		
		String strLibraryUrl = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL;
		
		String strUsimGuid = "";
		strUsimGuid = LC.GetUsimRead(ClickerWebView.this);
		String strClickerToken = "";
		String strWiFi = "";
		
		// With Return_Wifi_Mac_Address set to "true", the WiFi parameter carries the MAC address.
		// Otherwise it carries the connected SSID with double quotes removed, or "" when there is
		// no Wi-Fi connection.
		if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")) {
			strWiFi = LC.GetWifiMacAddress(ClickerWebView.this);
		}
		else {
			if (LC.CheckWifiConnection(ClickerWebView.this)) {
				NetInfo net = new NetInfo(ClickerWebView.this);
				strWiFi = net.getWiFiSSID().replaceAll("\"", "");
			} else {
				strWiFi = "";
			}
		}

		// The token is fetched only when Flag_Token_Secure is "true"; otherwise it stays "" and
		// the seat URLs carry an empty Token value.
		if(((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")) {
			strClickerToken = LC.GetClickerToken(ClickerWebView.this);
		}
		
		// The language code decides the title: with "ko" most branches show the caller's
		// customtitle, and any other language shows a string resource.
		String LocalLanguage = getResources().getConfiguration().locale.getLanguage();
		
		btnresearch = (Button) findViewById(R.id.btnresearch);
		
		homeBtn = (Button) findViewById(R.id.homeBtn);
		
		webviewTitle = (TextView) this.findViewById(R.id.webviewTitle);
		progressBar = (ProgressBar) this.findViewById(R.id.pro);
		
		homeBtn.setOnClickListener(this);
		btnresearch.setOnClickListener(this);
		
		// Branches are tried in order against the type constants, and the first match alone sets
		// strLoadUrl. The casing of the credential parameter names differs between branches.
		if(webSearchPoint.equals(LC.MediaRoomType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.multi);
			}
	        
	        strLoadUrl = strLibraryUrl + "/Clicker/UserMediaSeatMobile/" + webClickerObjectId + "?devicename=android&culture=ko-KR&Guid=" + LC.GetSpongeEncryptString(strUsimGuid);
	        
	        // Credentials are appended only when both the id and the password are non-empty;
	        // otherwise the page loads without them.
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userid=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.StudyRoomType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.study);
			}
	        
	        strLoadUrl = strLibraryUrl + "/Clicker/userroommobile" + "?Guid=" + LC.GetSpongeEncryptString(strUsimGuid);
	        
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&UserId=" + struserid + "&UserPass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.ReadingRoomType) || webSearchPoint.equals(LC.ReadingRoomListType)) {
			
			webviewTitle.setText(webTitle);
	        
			if (webBeacon == null) {
				webBeacon = "";
			}
	        // For object id 12, this gives base +
	        // "/Clicker/UserSeatMobile/12?devicename=android&culture=ko-KR&Guid=…", followed by
	        // WiFi, WifiMac, Beacon, Token and the current time. The same URL serves
	        // ReadingRoomType and ReadingRoomListType.
	        strLoadUrl = strLibraryUrl + "/Clicker/UserSeatMobile/" + webClickerObjectId + "?devicename=android&culture=ko-KR&Guid=" + LC.GetSpongeEncryptString(strUsimGuid) + "&WiFi=" + strWiFi + "&WifiMac=" + LC.GetWifiMacAddress(ClickerWebView.this) + "&Beacon=" + webBeacon + "&Token=" + strClickerToken + "&RequestDateTime=" + LC.GetNowTime();
	        
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userid=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.LockerRoomType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.locker);
			}
	        
	        strLoadUrl = strLibraryUrl + "/Clicker/UserLockersMobile/?devicename=android&culture=ko-KR&Guid=" + LC.GetSpongeEncryptString(strUsimGuid);
	        
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userid=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.CarrelType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.carrel);
			}
	        
			if (webBeacon == null) {
				webBeacon = "";
			}
	        strLoadUrl = strLibraryUrl + "/Clicker/CarrelsStandByMobile/" + webClickerObjectId + "?devicename=android&culture=ko-KR&Guid=" + LC.GetSpongeEncryptString(strUsimGuid) + "&WiFi=" + strWiFi + "&WifiMac=" + LC.GetWifiMacAddress(ClickerWebView.this) + "&Beacon=" + webBeacon;
	        
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userid=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.MyClickerType)) {
			
			webviewTitle.setText(R.string.myclicker);
	        
	        strLoadUrl = strLibraryUrl + "/Clicker/myclickermobile" + "?devicename=android&culture=ko-KR";
	        
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&UserId=" + struserid + "&UserPass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.ScheduleType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.schedule);
			}

	        strLoadUrl = strLibraryUrl + "/Clicker/ScheduleMobile/?devicename=android&Guid=" + LC.GetSpongeEncryptString(strUsimGuid) + "&WifiMac=" + LC.GetWifiMacAddress(ClickerWebView.this);
	        // WifiMac is always sent, but WiFi is added only while the Wi-Fi radio is enabled.
	        if (((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
	        	strLoadUrl += "&WiFi=" + strWiFi;
	        }
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userId=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.ReadingNFCType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.nfc);
			}
			
			strLoadUrl = strLibraryUrl + "/Rfid/Search/" + webNfcTagUid + "?devicename=android&Guid=" + LC.GetSpongeEncryptString(strUsimGuid) + "&WiFi=" + strWiFi + "&WifiMac=" + LC.GetWifiMacAddress(ClickerWebView.this);
	        if (!struserid.equals("") && !struserpassword.equals("")) {
	        	strLoadUrl += "&userId=" + struserid + "&userpass=" + struserpassword;
	        }
			
		}
		else if(webSearchPoint.equals(LC.ReadingQrcodeType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.qr);
			}

			if (webQRcodeUid.contains("http://") || webQRcodeUid.contains("https://")) {
				strLoadUrl = webQRcodeUid;
				if (!struserid.equals("") && !struserpassword.equals("") && isLibraryHost(webQRcodeUid, strLibraryUrl)) {
					strLoadUrl += (strLoadUrl.contains("?") ? "&" : "?") + "userId=" + struserid + "&userpass=" + struserpassword;
				}

			} else {
				// Any other QR payload is treated as an id and looked up under /Rfid/SearchQR/.
				strLoadUrl = strLibraryUrl + "/Rfid/SearchQR/" + webQRcodeUid + "?devicename=android&Guid=" + LC.GetSpongeEncryptString(strUsimGuid) + "&WiFi=" + strWiFi + "&WifiMac=" + LC.GetWifiMacAddress(ClickerWebView.this);
				if (!struserid.equals("") && !struserpassword.equals("")) {
					strLoadUrl += "&userId=" + struserid + "&userpass=" + struserpassword;
				}
			}
			
		}
		else if(webSearchPoint.equals(LC.MySeatInformationType)) {
			
			webviewTitle.setText(R.string.seatDetail);
			
			if (webBeacon == null) {
				webBeacon = "";
			}
			// Placeholders %@1 to %@9 in the application's seat-reservation template are replaced
			// one after another. Any '&' in the password becomes a full-width ampersand so it
			// cannot start a new query parameter.
			strLoadUrl = strLibraryUrl + ((LibtechGlobal)getApplicationContext()).g_clicker_seat_reservation.replace("%@1", webClickerObjectId).replace("%@2", struserid).replace("%@3", struserpassword.replace("&", "＆")).replace("%@4", webBeacon).replace("%@5", LC.GetSpongeEncryptString(strUsimGuid)).replace("%@6", strWiFi).replace("%@7", LC.GetWifiMacAddress(ClickerWebView.this)).replace("%@8", strClickerToken).replace("%@9", LC.GetNowTime());
			
		}
		else if(webSearchPoint.equals(LC.FAQType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.faq);
			}
	        // The FAQ page is a fixed path and carries no credentials or device values.
	        strLoadUrl = strLibraryUrl + "/Clicker/HtmlBoardMobile/Read/clickerhelp";
	        
			
		}
		else if(webSearchPoint.equals(LC.TimeTableType)) {
			
			if(LocalLanguage.equals("ko")){
				webviewTitle.setText(webTitle);
			}
			else{
				webviewTitle.setText(R.string.timetable);
			}
			// The timetable template takes the id as %@1, the password as %@2 and the encoded USIM
			// id as %@3.
			strLoadUrl = strLibraryUrl + ((LibtechGlobal)getApplication()).g_clicker_timetable;
			strLoadUrl = strLoadUrl.replace("%@1", struserid);
			strLoadUrl = strLoadUrl.replace("%@2", struserpassword);
			strLoadUrl = strLoadUrl.replace("%@3", LC.GetSpongeEncryptString(strUsimGuid));
	        
			
		}
		else if(webSearchPoint.equals(LC.LibraryLink)) {
			webviewTitle.setText(webTitle);
			// The separator depends on whether webLink already contains a query. Unlike the other
			// branches, credentials are appended here even when empty, which yields
			// "Userid=&Userpass=".
			strLoadUrl = strLibraryUrl + webLink;
			if( strLoadUrl.contains("?") ) {
				strLoadUrl +="&";
			} else {
				strLoadUrl +="?";
			}
			strLoadUrl += "Userid="+struserid+"&Userpass="+struserpassword;
			
		}
        
        // When the network check fails, only a toast is shown and the WebView is never configured,
        // but strLoadUrl is still kept for the reload button.
        if(!LC.GetNetworkInfo(ClickerWebView.this)) {
        	LC.clickerToast(ClickerWebView.this, "네트워크 연결상태를 확인해주세요.");
        }
        else {
	        
	        doWebViewLoadRead(strLoadUrl);
        }
 		
	}
	
	/**
	 * Compares only the hosts, case-insensitively, after trimming, so scheme, port and path are
	 * ignored. A null argument or a URL without a host gives false.
	 */
	private boolean isLibraryHost(String url, String libraryUrl) {
		if (url == null || libraryUrl == null) {
			return false;
		}
		String host = Uri.parse(url.trim()).getHost();
		String libraryHost = Uri.parse(libraryUrl.trim()).getHost();
		return host != null && libraryHost != null && host.equalsIgnoreCase(libraryHost);
	}
	
	/**
	 * Runs on the first load and again on every reload, reapplying all settings and replacing both
	 * clients each time; it always returns true.
	 */
	public Boolean doWebViewLoadRead(final String strToLoadUrl) {
		
		wv = (WebView) findViewById(R.id.librarywebview);
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		
		// Zoom and the wide viewport are turned on only for ReadingRoomType, not for
		// ReadingRoomListType.
		if (webSearchPoint.equals(LC.ReadingRoomType) ) {
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setDisplayZoomControls(false);
			wv.getSettings().setUseWideViewPort(true); 
		}
		else {
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setUseWideViewPort(false); 
		}
		
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setVerticalScrollBarEnabled(false);
		
		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setDomStorageEnabled(true);
		
		CookieManager cookieManager = CookieManager.getInstance();
		// On Lollipop and later, session cookies are removed asynchronously with the result
		// ignored, and mixed HTTP content on HTTPS pages is blocked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
		        @Override
		        public void onReceiveValue(Boolean aBoolean) {
		        }
		    });

			wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		String userAgent = wv.getSettings().getUserAgentString();
		wv.getSettings().setUserAgentString(userAgent+LC.SetUserAgent(ClickerWebView.this));
		
		wv.loadUrl(strToLoadUrl);
		
    	System.gc();
        
        wv.setWebChromeClient(new WebChromeClient() {
            // Page alerts appear as an app dialog with the message as its title. Returning true
            // marks the alert as handled, and the page stays blocked until the button calls
            // confirm.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)     {
      
            	new AppDialog.Builder(ClickerWebView.this).setTitle(message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	result.confirm();
                    }
                }).create().show();
                return true;
            }
            
        	@Override
        	public void onProgressChanged(WebView view, int Progress) {
        		progressBar.setProgress(Progress);
        		
        		if(progressBar.getProgress() == 100) {
        			btnresearch.setClickable(true);
				}
        		else {
        			btnresearch.setClickable(false);
        		}
        	}
        	
        	 
	       });
		
		wv.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   

            	// For these URLs, a logged-in user is sent to DirectLogon in an external browser.
            	// The raw stored id and password are Base64-encoded and then URI-encoded, and the
            	// clicked URL is passed as returnUrl.
            	if(url.contains("certification") || url.contains("proxy"))  {
            		String userid = LC.GetUserRead(ClickerWebView.this, "userid");
            		if(userid.equals("")) {
            			Toast.makeText(ClickerWebView.this, "로그인 후 이용하시기 바랍니다.", Toast.LENGTH_SHORT).show();
            		}
            		else {
            			// Log in directly through the browser and return to the requested page
            			String directlogon_url = 
    							((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL+
    							"/Account/DirectLogon?UserId="+
    							Uri.encode(Base64.encodeToString(LC.GetUserRead(ClickerWebView.this, "userid").toString().getBytes(), Base64.DEFAULT))+
    							"&UserPass="+
    							Uri.encode(Base64.encodeToString(LC.GetUserRead(ClickerWebView.this, "userpassword").toString().getBytes(), Base64.DEFAULT))+
    							"&returnUrl="+Uri.encode(url);
        					Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(directlogon_url));
        		            startActivity(sendIntent);
        			        
            		
            		}
            	}
            	else if(url.contains(".docx") || url.contains(".ppt") || url.contains(".pdf")){
  		          Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(sendIntent);
                 
            	}
            	else if (url.startsWith("tel:")) {

    		        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
    		        startActivity(intent);

    		    }
            	else if(url.startsWith("mailto:")){
    		        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
    		        startActivity(intent);

    		        
    		    } else {
    		        view.loadUrl(url);
    		    }
            	return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shown here is hidden again in onPageFinished, which also re-enables the
                // reload button.
                progressBar.setVisibility(View.VISIBLE);
                
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                btnresearch.setEnabled(true);
            }
            
        });
		
        return true;
	}
    
    /**
     * Deletes every file under the directory, recursing into subdirectories but leaving the
     * directories themselves. A null argument means the app cache directory, and a null from
     * listFiles raises an exception that the empty catch absorbs.
     */
    private void clearApplicationCache(java.io.File dir){
   	 
   	if(dir==null)
   	dir = getCacheDir();
   	if(dir==null)
    return;
   	java.io.File[] children = dir.listFiles();
   	try{
     for(int i=0;i<children.length;i++)
      if(children[i].isDirectory())
       clearApplicationCache(children[i]);
          else children[i].delete();
   	}
   	catch(Exception e){
   	}
   	
   	}

    @Override
    protected void onStart() {
     super.onStart();
   	 // Coming back from the background returns to the main screen
   	 if(isAppWentToBg){
         isAppWentToBg = false;
   		 Intent intent = new Intent(this, Main.class);
       	 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
       	 startActivity(intent);
        
   	 }
    }
	@Override
	protected void onPause() {
	
	    super.onPause();
	    if (wv != null) {
	      // pauseTimers and resumeTimers act on the timers of every WebView in the process, not
	      // only this one.
	      wv.pauseTimers();
	    }
	
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (wv != null) {
	      wv.resumeTimers();
	    }
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        // The latest focus state is kept for onStop, which treats a stop without window focus as
        // the app going to the background.
        isWindowFocused = hasFocus;
        if(hasFocus){
         isWindowFocused = hasFocus;  
        }
    }
    @Override
    protected void onStop() {
     super.onStop();
     
     // The WebView is destroyed only when the activity is finishing, not on an ordinary stop.
     if(this.isFinishing() && wv != null){
    	wv.destroy();
			}
     
     if(!isWindowFocused){
   	  isAppWentToBg = true;
     }
    }
    
	@Override  
	public boolean onKeyDown( int keyCode, KeyEvent event ) {  
		// Back first walks the WebView history, and only closes the activity once there is no
		// earlier page.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && wv != null && wv.canGoBack() ) { 
			wv.goBack();
			return true;  
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The cache directory is emptied here, and emptied again through clearCache when a WebView
		// existed.
		clearApplicationCache(null);

		if(wv != null) {		
			wv.removeAllViews();
			wv = null;
			clearCache();
			System.gc();
		}
	}
	
	@Override
	public void finish() {
		((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
    /**
     * Runs only when the cache directory exists and is a directory, then empties it recursively.
     */
    private void clearCache() {
        File dir = getCacheDir();
        if (dir == null) return;
        if (!dir.isDirectory()) return;
        clearSubCacheFiles(dir);
    }
 
    /**
     * Files are deleted and subdirectories are descended into, while the directories themselves
     * remain.
     */
    private void clearSubCacheFiles(File cacheDirFile) {
 
        if (cacheDirFile == null) return;
        if (cacheDirFile.isFile()) return;
 
        File[] oldFiles = cacheDirFile.listFiles();
        for (File aFile : oldFiles) {
            if (aFile.isFile()) {
                if (aFile.exists())
                    aFile.delete();
            } else {
                clearSubCacheFiles(aFile);
            }
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnresearch){
			
			// The visibility check always passes right after it is set to GONE, and
			// doWebViewLoadRead always returns true, so the button is hidden and shown again
			// around each reload.
			btnresearch.setVisibility(View.GONE);
			if(btnresearch.getVisibility() == View.GONE){
				Boolean b = doWebViewLoadRead(strLoadUrl);
				if(b){
					btnresearch.setVisibility(View.VISIBLE);
				}
			}
			


		} else if(v.getId() == R.id.homeBtn){
			// Home closes only this activity, through the overridden finish above.
			finish();

		}
	}

}
