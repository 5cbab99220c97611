/*
 * Shared helper for the app's activities: it picks a content layout for an activity by its
 * lower-cased class name, keeps the signed-in user's fields in a private preferences file, and
 * checks Wi-Fi state, allowed IP ranges and runtime permissions. Server calls take a URL template
 * from LibtechGlobal, replace its %@1, %@2… placeholders with values (most passed through
 * GetSpongeEncryptString), and fetch JSON through JSONmethod, either on the calling thread or in
 * an AsyncTask whose result becomes a toast or dialog. The field act is shared state: MenuSetting,
 * DoClickerWifiAction, DoWifiConfirmMenu, GetClickerToken and DoSeatExtend overwrite it, and both
 * AsyncTask classes read it when they finish, so a later call changes which activity receives a
 * pending result. Beacon scan-record parsing, time strings, toasts and dialogs round out the
 * helpers.
 */
package kr.ac.ralrator.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LCCommon {
	
	// Menu 값 설정

	public String ReadingRoomType = "1";
	public String MediaRoomType = "2";
	public String StudyRoomType = "3";
	public String LockerRoomType = "4";
	public String CarrelType = "5";
    public String MyClickerType = "6";
    public String MyLibraryHomeType = "7";
    public String MySeatInformationType = "8";
    public String MyProfileType = "9";
    public String PcVersionType = "10";
    public String BookDetailType = "11";
    public String ReadingShareType = "12";
    public String ReadingRenewalType = "13";
    public String ReadingCancelType = "14";
    public String ReadingNFCType = "15";
    public String ReadingQrcodeType = "16";
    public String ReadingIdcardType = "17";
    public String AttendanceType = "18";
    public String ConfirmStationType = "19";
    public String ScheduleType = "20";
    public String BookingType = "21";
    public String ReadingRoomListType = "23";
    public String FAQType = "24";
    public String SeatExtendType = "25";
    public String TimeTableType = "26";
    public String recentSearchListType = "27";
    public String FavoriteSeatType = "28";
    public String BeforeSeatType = "29";
    public String GoBeaconType = "30";
    public String LibraryLink = "31";
    
    /**
     * Activity that asynchronous results report to; the AsyncTask classes use it as the request
     * context and as the target of toasts, dialogs and finish().
     */
    public Activity act = null;
    /**
     * Most recently created dialog; ActFinishDialog, ClickerNoticeDialog and
     * DoSeatExtend_AsyncTask all replace it, and the seat-extend confirm button cancels whatever
     * it refers to at click time.
     */
    AppDialog ShowAlert;
    
	/**
	 * Prefix and suffix wrapped around every GetSpongeEncryptString result; IsSpongeEncrypted
	 * recognizes a value only by this prefix at index 0.
	 */
	public static String SpongeEncryptIdStart = "AiZdoAGnNMyVmibRH";
	public static String SpongeEncryptIdStop = "HvEDbxxKwrtyHTJLbxzu";
	
	/**
	 * Activities registered by callers so Exit can finish them together.
	 */
	public ArrayList<Activity> actLists = new ArrayList<Activity>();
	
	
	/**
	 * Records ac in act, then matches the lower-cased getLocalClassName against fixed names and
	 * sets that layout; an unmatched name leaves the content view unchanged. For example, an
	 * activity class ClickerRooms becomes "clickerrooms" and gets R.layout.rooms. The name is
	 * relative to the app package, so an activity in a sub-package carries its package prefix and
	 * matches none of the names.
	 */
	public void MenuSetting(Activity ac)
    {
    	act = ac;
    	String vc = getDataConvertLower(act.getLocalClassName().toString());
    	if(vc.equals("main")){
    		// The layout must be set before findViewById, otherwise the logo view is not found.
    		ac.setContentView(R.layout.main);

    		
    		ImageView image = (ImageView)act.findViewById(R.id.librarylogo);
    		
    		// Logo URL is GLOBAL_LIBRARY_URL + "/users/" + GLOBAL_LIBRARY_CODE +
    		// "/images/main/sponge-logo.png"; Glide loads it asynchronously into the view.
    		String imageUrl = ((LibtechGlobal)ac.getApplication()).GLOBAL_LIBRARY_URL+"/users/"+((LibtechGlobal)ac.getApplication()).GLOBAL_LIBRARY_CODE+"/images/main/sponge-logo.png";

    		Glide.with(ac).load(imageUrl).into(image);    		    
    		
    	}else if(vc.equals("clickeradmin")){
    		ac.setContentView(R.layout.clickeradminmain);
    	}else if(vc.equals("apprequestcanclemanage")){
    		// This name reuses the clicker admin layout.
    		ac.setContentView(R.layout.clickeradminmain);
    	}else if(vc.equals("clickerqrread")){
    		ac.setContentView(R.layout.qrcode);
    	}else if(vc.equals("clickerrooms")){
    		ac.setContentView(R.layout.rooms);
    	}else if(vc.equals("clickerwebview")){
    		ac.setContentView(R.layout.webviews);
    	}else if(vc.equals("mypushlist")){
    		ac.setContentView(R.layout.mypushlist);
    	}else if(vc.equals("imagezoom")){
    		ac.setContentView(R.layout.image_zoom);
        }else if(vc.equals("beaconblecheck")){
            ac.setContentView(R.layout.beacon);
        }else if(vc.equals("seatlistblescan")){
            ac.setContentView(R.layout.empty);
        }else if(vc.equals("clickerlanguage")){
            ac.setContentView(R.layout.language);    		
    	}else if(vc.equals("startbg")){
    		ac.setContentView(R.layout.startbg);
    	}else if(vc.equals("ebooklist") || vc.equals("videocourse")){
    		ac.setContentView(R.layout.contents);
    		
    		// The drawable is looked up by name at run time; when it is absent getIdentifier
    		// returns 0, getDrawable then throws, and the catch leaves the logo without a
    		// background.
    		int resource = act.getResources().getIdentifier("idcard_logo", "drawable", act.getPackageName());
    		
    		ImageView image = (ImageView)act.findViewById(R.id.content_logo_img);
    		try{
    			image.setBackgroundDrawable(act.getResources().getDrawable(resource));
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    		// The contents layout must hold Btn1 through Btn11, since each is given the
    		// round_border background without a null check.
    		Button btn01 = (Button)act.findViewById(R.id.Btn1);
    		Button btn02 = (Button)act.findViewById(R.id.Btn2);
    		Button btn03 = (Button)act.findViewById(R.id.Btn3);
    		Button btn04 = (Button)act.findViewById(R.id.Btn4);
    		Button btn05 = (Button)act.findViewById(R.id.Btn5);
    		Button btn06 = (Button)act.findViewById(R.id.Btn6);
    		Button btn07 = (Button)act.findViewById(R.id.Btn7);
    		Button btn08 = (Button)act.findViewById(R.id.Btn8);
    		Button btn09 = (Button)act.findViewById(R.id.Btn9);
    		Button btn10 = (Button)act.findViewById(R.id.Btn10);
    		Button btn11 = (Button)act.findViewById(R.id.Btn11);
    		
    		btn01.setBackgroundResource(R.drawable.round_border);
    		btn02.setBackgroundResource(R.drawable.round_border);
    		btn03.setBackgroundResource(R.drawable.round_border);
    		btn04.setBackgroundResource(R.drawable.round_border);
    		btn05.setBackgroundResource(R.drawable.round_border);
    		btn06.setBackgroundResource(R.drawable.round_border);
    		btn07.setBackgroundResource(R.drawable.round_border);
    		btn08.setBackgroundResource(R.drawable.round_border);
    		btn09.setBackgroundResource(R.drawable.round_border);
    		btn10.setBackgroundResource(R.drawable.round_border);
    		btn11.setBackgroundResource(R.drawable.round_border);
    		
    	}    	
    }
	
	
	// Menu 이름 소문자로 변환
	public String getDataConvertLower(String str){
        // Lower-cases one char at a time, so the result always has the input's length; for example
        // "ClickerQrRead" gives "clickerqrread". A null input throws.
        char[] changeAry = str.toCharArray();
        for(int i=0; i<str.length(); i++){
            changeAry[i] =  Character.toLowerCase(str.charAt(i));
        }
        return String.valueOf(changeAry);
    }
	
	
	// 로컬 유저 데이터 저장	   
    public void LocalFileSave(Activity act,String strUserId, String strUserPassword,String strUserName, String strUserDepart,String strUserDepartName, String strUserSystemLevel,String strUserSystemStatuscode, String strUserLevel,String strUserStatus, String strUserAdmin)
    { 
    	// Writes every field to the "LibtechUser" file; "userpush" is always set to "ok". commit
    	// writes synchronously, so a read right after this call sees the new values. GetUserRead
    	// and GetContextUserRead can return only seven of these keys, not the department and
    	// system-level ones.
    	SharedPreferences pref = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userid", strUserId);  
        editor.putString("userpassword", strUserPassword);
        editor.putString("username", strUserName);
        editor.putString("userdepart", strUserDepart);
        editor.putString("userdepartname", strUserDepartName);
        editor.putString("usersystemlevel", strUserSystemLevel);
        editor.putString("usersystemstatuscode", strUserSystemStatuscode);
        editor.putString("userpush","ok");
        editor.putString("userlevel", strUserLevel);
        editor.putString("userstatus", strUserStatus);
        editor.putString("useradmin", strUserAdmin);
        editor.commit(); 
    }
	
    
    
    /**
     * Reads all seven known keys, then returns the one named by strReturnName; an unknown name or
     * a key never saved yields "", and a null name throws.
     */
    public String GetUserRead(Activity act,String strReturnName)
    {
    	String strReturn = "";
    	SharedPreferences shared = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
    	String strUserName = shared.getString("username", "");
    	String strUserId = shared.getString("userid", "");
    	String strUserPassword = shared.getString("userpassword", "");
    	String strUserPush = shared.getString("userpush", "");
    	String strUserLevel = shared.getString("userlevel", "");
    	String strUserStatus = shared.getString("userstatus", "");
    	String strUserAdmin = shared.getString("useradmin", "");
    	
    	if(strReturnName.equals("username")){
    		strReturn = strUserName;
    	}else if(strReturnName.equals("userid")){
    		strReturn = strUserId;
    	}else if(strReturnName.equals("userpassword")){
    		strReturn = strUserPassword;
    	}else if(strReturnName.equals("userpush")){
    		strReturn = strUserPush;
    	}else if(strReturnName.equals("userlevel")){
    		strReturn = strUserLevel;
    	}else if(strReturnName.equals("userstatus")){
    		strReturn = strUserStatus;
    	}else if(strReturnName.equals("useradmin")){
    		strReturn = strUserAdmin;
    	}
    	
    	return strReturn;
    }
    
    
    /**
     * Same lookup as GetUserRead but accepts any Context, such as an application context, instead
     * of requiring an Activity.
     */
    public String GetContextUserRead(Context act,String strReturnName)
    {
    	String strReturn = "";
    	SharedPreferences shared = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
    	String strUserName = shared.getString("username", "");
    	String strUserId = shared.getString("userid", "");
    	String strUserPassword = shared.getString("userpassword", "");
    	String strUserPush = shared.getString("userpush", "");
    	String strUserLevel = shared.getString("userlevel", "");
    	String strUserStatus = shared.getString("userstatus", "");
    	String strUserAdmin = shared.getString("useradmin", "");
    	
    	if(strReturnName.equals("username")){
    		strReturn = strUserName;
    	}else if(strReturnName.equals("userid")){
    		strReturn = strUserId;
    	}else if(strReturnName.equals("userpassword")){
    		strReturn = strUserPassword;
    	}else if(strReturnName.equals("userpush")){
    		strReturn = strUserPush;
    	}else if(strReturnName.equals("userlevel")){
    		strReturn = strUserLevel;
    	}else if(strReturnName.equals("userstatus")){
    		strReturn = strUserStatus;
    	}else if(strReturnName.equals("useradmin")){
    		strReturn = strUserAdmin;
    	}
    	
    	return strReturn;
    }
    
    

    // 클리커 UID 저장
    public void ClickerUserUidSave(Activity act,String strClickerUid)
    { 
    	// The UID lives in its own "ClickerUserUid" file, separate from the LibtechUser user data.
    	SharedPreferences pref = act.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("clickeruid", strClickerUid);
        editor.commit(); 
    }
    
    
    // 클리커 UID 읽어오기
    public String GetClickerUid(Activity act,String strReturnName)
    {
    	String strReturn = "";
    	SharedPreferences shared = act.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE);
    	String strUserName = shared.getString("clickeruid", "");
    	
    	// Only the name "clickeruid" returns the stored value; any other name gives "".
    	if(strReturnName.equals("clickeruid")){
    		strReturn = strUserName;
    	}
    	return strReturn;
    }



    // 텍스트 인코딩
    public static String TxtEncodeer(String strUrl)
    {
        String returnUrl = "";
        try{
            // Form-style URL encoding in UTF-8, so "a b/c" becomes "a+b%2Fc"; on an exception the
            // error is logged and "" is returned.
            returnUrl = URLEncoder.encode(strUrl, "utf-8");
        }catch(Exception e){
            Log.d("TxtEncodeer:",e.getMessage());
        }
        return returnUrl;
    }
    
    
    
    // 네트웍 Check
    public boolean GetNetworkInfo(Activity activity)
    {		
    	NetworkInfo.State network;
    	boolean bFlag = false;
    	
    	// Returns true only when an active network exists and reports CONNECTED; a CONNECTING
    	// network, no active network or no connectivity service all give false.
    	ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivity != null) 
		{
    		if(connectivity.getActiveNetworkInfo() != null){
    			network = connectivity.getActiveNetworkInfo().getState();
				if (network == NetworkInfo.State.CONNECTED)
				{
					bFlag = true;
				}		
    		}else{
    			bFlag = false;
    			network = NetworkInfo.State.DISCONNECTED;    			
    		}
		}
		
		return bFlag;
    }
    
    
    
    // WIFI ip 추출
	public String WifiIpAddress(Activity activity)
	{
		String strIp = "";
		WifiManager wifiManager;

        // Returns "" unless CheckWifiConnection passes; otherwise the int address from WifiInfo is
        // formatted by intToIP.
        if(CheckWifiConnection(activity)) {
            wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            strIp = intToIP(ipAddress);
        }
		
		return strIp;
	}
    
	
	// 연결된 WIFI AP의 BSSID 추출
	public String GetWifiMacAddress(Activity activity)
	{
		WifiManager wifiManager;
		WifiInfo currentWifi;
		String macAddress = "";

        // Returns the BSSID of the connected access point, or "" when Wi-Fi is not connected or
        // the BSSID is null.
        if(CheckWifiConnection(activity)){
        	wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);            
        	currentWifi = wifiManager.getConnectionInfo();
            if(currentWifi.getBSSID() != null){
            	macAddress = currentWifi.getBSSID();
            }
        }
		
		return macAddress;
	}
	
	
	

    // INT 값을 IP 값으로 바꾸기
    public String intToIP(int i)
    {
    	return (i & 0xFF)+"."+((i >> 8) & 0xFF)+"."+((i >> 16 ) & 0xFF)+"."+((i >> 24 ) & 0xFF);
    }

    // IP RANGE Valid Check
    public Boolean IsValidIpRange(Activity activity,String strTmpWifiAllow,String strUserIp)
    {
    	Boolean bReturn = false;
    	if(CheckWifiConnection(activity)){
    		// Wifi allow 부분 정제
    		if(!strTmpWifiAllow.equals(""))
    		{
    			String[] IpArryAllow = strTmpWifiAllow.split(",");
    			
    			// 사용자 IP 분야 분리
    			String[] IpArryUser = strUserIp.split("\\.");
    			
    			// One flag per allow entry; each starts true and turns false at its first
    			// non-matching part.
    			Boolean[] IPIncludeBool = new Boolean[IpArryAllow.length];
    			
    			// IpArry 범위의 IP를 비교
    			for(int i = 0; i < IpArryAllow.length; i++)
    			{
    				// 앞뒤 공백 제거
    				IpArryAllow[i] = IpArryAllow[i].trim(); 
    				IPIncludeBool[i] = true;
    				
    				// Parts are indexed by the user IP's part count, so every allow entry must
    				// have at least as many dotted parts as strUserIp.
    				String[] Tmparr = IpArryAllow[i].split("\\.");
    				
    				// 사용자 IP의 자리마다 ALLOW IP의 같은 자리를 비교
    				for(int x = 0; x < IpArryUser.length; x++){
	    				Boolean bBoolen = IsIncludeIp(Tmparr[x].trim(),IpArryUser[x].trim());
	    				
	    				// IP가 같지 않다면 Boolean Return False 자리만 비교
	    				if(bBoolen == false){
	    					IPIncludeBool[i] = false;
	    					break;
	    				}
    				}
    			}

    			// IPIncludesBool 넣은 값중 하나라도 True값이 나온다면 return 값 True;
    			for(int i = 0; i < IPIncludeBool.length; i++)
    			{
    				// A single fully matching entry is enough to allow the IP.
    				if(IPIncludeBool[i] == true){
    					bReturn = true;
    					break;
    				}
    			}
    		}
    	}    	
    	return bReturn;
    }
    
    
    public Boolean CheckWifiConnection(Activity activity)
    {
    	Boolean bReturn = false;
    	// Uses the Wi-Fi NetworkInfo; true when Wi-Fi is available and connected or still
    	// connecting, so a connecting state counts here, unlike in GetNetworkInfo.
    	ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	boolean bIsWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
    	boolean bIsWiFi_connectOn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    	
    	if(bIsWiFi && bIsWiFi_connectOn){
    		bReturn = true;
    	}
    	return bReturn;
    }
    
    

    // IP INCLUDE VALID CHECK
    public Boolean IsIncludeIp(String strTemp,String strUser)
    {
    	// 허용 IP 자리가 '*'이면 무조건 True
    	if(strTemp.equals("*"))
    	{
    		// A "*" part accepts any user value, even a non-numeric one.
    		return true;
    	}

    	// Exact matches compare text, so "010" and "10" differ unless a range covers them.
    	if(strTemp.equals(strUser)){
    		return true;
    	}else{
    		// '-'값을 받게된다면 들어온 IP가 범위안에 있는지 없는지를 체크
    		if(strTemp.indexOf("-") > -1)
    		{
    			// Range parts split on "-", both ends must parse as integers, and the user part
    			// must lie between them inclusive; "100-200" with "150" is true, "200-100" never
    			// matches, and "-5" splits into "" and "5" and returns false. A non-numeric user
    			// part reaching this comparison throws NumberFormatException out of the method.
    			String[] numberRange = strTemp.split("-");
    			Boolean bReturn1 = tryParseInt(numberRange[0].trim());
    			Boolean bReturn2 = tryParseInt(numberRange[1].trim());
    			
    			// 범위를 분리했을때 두개의 값이 Integer로 변환이 가능하다면
    			if(bReturn1 && bReturn2){
    				if(Short.parseShort(numberRange[0].trim()) <= Short.parseShort(strUser.trim()) && Short.parseShort(numberRange[1].trim()) >= Short.parseShort(strUser.trim())){
    					return true;
    				}else{
    					return false;
    				}
    			}else{
    				return false;
    			}
    		}else{
    			return false;
    		}
    		
    	}
    }
    
    
    /**
     * Tests only whether Integer.parseInt accepts the text; the parsed value is discarded.
     */
    Boolean tryParseInt(String value) 
    {
    	try{
    		Integer.parseInt(value);
    		return true;
    	}catch(NumberFormatException e){
    		return false;
    	}
    }
    
    
    
    public void DoClickerWifiAction(Activity activity,String c_id)
    {
    	String userIdPara;
    	String userPasswordPara;
    	String strUrl;
    	// Sets act so the task's toast appears on this activity.
    	act = activity;
    	
        strUrl = ((LibtechGlobal)activity.getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal)activity.getApplication()).GROUPCODE_WIFI_ACTION;
        
        userIdPara = GetSpongeEncryptString(GetUserRead(activity,"userid"));
        userPasswordPara = GetSpongeEncryptString(GetUserRead(activity,"userpassword"));
        
        // %@1 receives c_id, %@2 the encoded user id and %@3 the encoded password.
        strUrl = strUrl.replace("%@1", c_id).replace("%@2", userIdPara).replace("%@3", userPasswordPara);

        // The request runs off the UI thread; the reply is handled in
        // DoClickerWifiAction_AsyncTask.onPostExecute.
        DoClickerWifiAction_AsyncTask MyAsyncTask = new DoClickerWifiAction_AsyncTask();
        MyAsyncTask.execute(strUrl);        
    }


    // Wifi 연결 체크 URL
    public String DoWifiConfirmMenu(Activity activity, String clicker_seat_id)
    {
    	// Runs the request on the calling thread and returns a message for the caller to show; a
    	// null reply or any exception returns "".
    	String strReturn = "";
    	String strUrl = "";
    	String strPhone = "";
    	String strSsid = "";
    	String strMac = "";
    	
    	act = activity;
    	
    	strUrl = ((LibtechGlobal)activity.getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal)activity.getApplication()).Wifi_Confirm_Menu_Action;

    	// Device id from GetUsimRead: the phone number, or ANDROID_ID when none is available.
    	strPhone = GetUsimRead(activity);
    	strSsid = new NetInfo(activity).getWiFiSSID();
    	// Android reports a named SSID wrapped in double quotes; they are stripped before the SSID
    	// is URI-encoded.
    	strSsid = strSsid.replaceAll("\"", "");
    	strMac = GetWifiMacAddress(activity);
    	
    	String strToken = "";
    	// A token is fetched, with a separate synchronous request, only when Flag_Token_Secure is
    	// the string "true"; otherwise %@7 becomes empty.
    	if(((LibtechGlobal)activity.getApplication()).Flag_Token_Secure.equals("true")){
    		strToken = GetClickerToken(activity);
    	}else{
    		strToken = "";
    	}    	
    	    	
    	// Placeholders: %@1 encoded user id, %@2 encoded then URL-encoded password, %@3 "android",
    	// %@4 encoded device id, %@5 SSID, %@6 BSSID, %@7 token.
    	strUrl = strUrl.replace("%@1", GetSpongeEncryptString(GetUserRead(activity,"userid"))).replace("%@2", TxtEncodeer(GetSpongeEncryptString(GetUserRead(activity,"userpassword")))).replace("%@3", "android").replace("%@4", GetSpongeEncryptString(strPhone)).replace("%@5", Uri.encode(strSsid)).replace("%@6", strMac).replace("%@7", strToken);	
    	
    	JSONObject json = null;
        JSONmethod JSONmethod = new JSONmethod();
        
        try {
			json = JSONmethod.downloadUrl(strUrl,activity);
			
			if(json != null){
				// Status "0" yields a fixed confirmation text; any other status returns the
				// server's message.
				if(json.get("l_communication_status").toString().equals("0")){
					strReturn = "가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.";
				}else{
					strReturn = json.get("l_communication_message").toString();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strReturn;
	}
    
    
    
    public String GetClickerToken(Activity activity)
    {
    	String strReturn = "";
    	String strUrl = "";    	
    	
    	act = activity;
    	
    	strUrl = ((LibtechGlobal)activity.getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal)activity.getApplication()).Get_Clicker_Token_URL;
    	
    	// The token request sends the encoded user id and encoded device id.
    	strUrl = strUrl.replace("%@1", GetSpongeEncryptString(GetUserRead(activity,"userid"))).replace("%@2", GetSpongeEncryptString(GetUsimRead(activity)));	
    	
    	JSONObject json = null;
        JSONmethod JSONmethod = new JSONmethod();
        
        try {
			json = JSONmethod.downloadUrl(strUrl,activity);
			
			if(json != null){
				// The returned token is itself passed through GetSpongeEncryptString before use;
				// any failure is swallowed and "" returned.
				strReturn = GetSpongeEncryptString(json.getString("l_token"));
			}			
		} catch (Exception e) {
		}

		return strReturn;
	}
	
    
    
    // 설치된 앱의 버전을 가져옵니다.
    public String GetMyPhoneVersion(Activity activity)
    {
    	PackageInfo i;
		String myVersion;
		try {
			// Returns versionName; if the package cannot be found, the exception text is returned
			// in place of a version.
			i = activity.getPackageManager().getPackageInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			myVersion = i.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			myVersion = e.toString();
		}

		return myVersion;
    }

    

    // 전화번호를 읽고, 없거나 권한이 없으면 ANDROID_ID를 돌려줍니다.
	public String GetUsimRead(Activity act)
    {
    	String strUsim = "";
    	
    	TelephonyManager telManager = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);

		try{
			// getLine1Number may return null or empty, or throw SecurityException without phone
			// permission; each case falls back to ANDROID_ID.
			String strResult = telManager.getLine1Number();
			
			if(strResult == null || strResult.length() == 0){
				strUsim = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			}else{
				// Keeps at most the last ten digits and prefixes "0": "+821012345678" gives
				// "01012345678", and a short "12345" gives "012345".
				strUsim = "0" + strResult.substring(Math.max(strResult.length()-10, 0), strResult.length());
			}
		}catch(SecurityException e){
			strUsim = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return strUsim;
    }

    // 앱 언어 설정
    public void setLocale(Activity activity, String language)
    {
    	// Applies the locale to both the activity's resources and the application context's
    	// resources, so strings read through either use the new language.
    	Resources res = activity.getResources();
    	
    	Configuration conf = null; 
    	conf = res.getConfiguration();
    	Locale locale = null; 
    	locale = new Locale(language);
    	
    	conf.setLocale(locale);
    	
    	res.updateConfiguration(conf, res.getDisplayMetrics());
    	
    	
    	Resources res1 = activity.getApplicationContext().getResources();
    	
    	Configuration conf1 = null; 
    	conf1 = res1.getConfiguration();
    	
    	conf1.setLocale(locale);
    	res1.updateConfiguration(conf1, res1.getDisplayMetrics());
    }

    
 
    /**
     * Non-static inner task: it reads the outer act when it runs, so if act is reassigned before
     * completion the result goes to the newer activity.
     */
    private class DoClickerWifiAction_AsyncTask extends AsyncTask<String, Integer,JSONObject> 
    {
        JSONObject jsonobject = null;
        protected JSONObject doInBackground(String... urls) {
            JSONmethod JSONmethod = new JSONmethod();
            try 
            {
            	// Download errors are logged and null returned, so onPostExecute then does
            	// nothing.
            	jsonobject = JSONmethod.downloadUrl(urls[0],act);
            }catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject; 
        } 

        protected void onPostExecute(JSONObject result) {
        	try {
        		if(result != null){
        			// Only a reply whose task is "wificonfirm" shows its message; missing keys
        			// throw JSONException, which is caught.
        			if(result.get("l_communication_task").toString().equals("wificonfirm")){
        				String strMessage = result.get("l_communication_message").toString();
        				clickerToast(act,strMessage);
        			}
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    }
    
    
    
    
    
    // 오픈마켓에서 패키지 버전을 가져 옵니다.
    public String GetAndroidVersion(Activity activity)
	{
		// "00000000" means the store version is unknown; AndroidVersionCheck skips its comparison
		// in that case.
		String mVersion = "00000000";
		Document doc = null;
		
		try{
			// Fetches and parses this package's store listing page synchronously on the calling
			// thread; only IOException is caught.
			doc = Jsoup.connect("https://play.google.com/store/apps/details?id="+activity.getPackageName()).get();

			if (doc != null) 
			{
				// Takes the text of elements with itemprop="description", removes dots and keeps
				// the first "20" followed by eight digits; text containing "2012.3456.78" yields
				// "2012345678".
				mVersion = doc.getElementsByAttributeValue("itemprop","description").text().trim().replace(".","");
				
				java.util.regex.Matcher version = java.util.regex.Pattern.compile("20\\d{8}").matcher(mVersion);
				mVersion = version.find() ? version.group() : "00000000";
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return mVersion;
	}
	
    
    
    // 스폰지 아이디 암호화 메소드
    public String GetSpongeEncryptString(String strSource)
	{
    	// Reverses the input, then after each character appends a random slice of strmakeText
    	// starting at an offset from 0 to 50: three characters after even positions, two after odd
    	// ones. For "ab" the reversed "ba" becomes "b", three random chars, "a", two random chars
    	// — seven chars between the prefix and suffix. The padding changes on every call, so the
    	// same input gives different outputs; null or empty input returns just the prefix and
    	// suffix.
    	String strHeader = SpongeEncryptIdStart;
    	String strFooter = SpongeEncryptIdStop;
    	
    	String strmakeText = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
    	int maxSize = 2;
    	
    	String strResult = "";
    	if(strSource != null && strSource.length() > 0){
    		String strReverse = reverseString(strSource);
    		
    		for(int i = 0; i < strReverse.length(); i++)
    		{
    			strResult = strResult + strReverse.substring(i, i + 1);

    			Random generator = new Random();
    			int nRd = generator.nextInt(51);
    			
    			if(i%maxSize == 0){
    				strResult = strResult + strmakeText.substring(nRd, nRd + maxSize + 1);
    			}else{
    				strResult = strResult + strmakeText.substring(nRd, nRd + maxSize);
    			}
    		}
    		strResult = strHeader + strResult + strFooter;
    		
    	}else{    		
    		strResult = strHeader + strFooter;
    	}
    	return strResult;
	}
    
    
 
    private static boolean IsSpongeEncrypted(String strSource)
    {
    	String strHeader = SpongeEncryptIdStart;
    	// True only when the text begins with SpongeEncryptIdStart; null and empty give false.
    	if(strSource != null && strSource.length() > 0 && (strSource.indexOf(strHeader) == 0)){
    		return true;			
    	}else{
    		return false;
    	}
    }
    

    public static String reverseString(String source)
    {
        // Reverses by character; a null source throws.
        return new StringBuffer(source).reverse().toString();
    }
	
    
    
    public void AndroidVersionCheck(final Activity activity)
	{
		String mStore = "00000000";
		String mPhone = "00000000";

		// Compares the store number with the installed versionName stripped of dots, both parsed
		// as ints; the dialog appears only when the installed number is lower, e.g. "2012.3456.77"
		// (2012345677) against 2012345678.
		mStore = GetAndroidVersion(activity);
		
		if(!mStore.equals("00000000")){
			mPhone = GetMyPhoneVersion(activity);

			int mSVersion = Integer.parseInt(mStore);
			int mPVersion = Integer.parseInt(mPhone.replace(".", ""));

			if (mPVersion < mSVersion) // 버전 비교하고 스토어가 높다면 실행
			{
				AppDialog.Builder VersionDlg = new AppDialog.Builder(activity);
				VersionDlg.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?");
				VersionDlg.setPositiveButton("업데이트",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {

								Intent storeIntent = new Intent(
										Intent.ACTION_VIEW);
								storeIntent.setData(Uri
										.parse("market://details?id="+activity.getPackageName()));
								activity.startActivity(storeIntent);

							}
						});
				VersionDlg.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
				
							}
						});
				AppDialog aDlg = VersionDlg.create();
				aDlg.show();
				aDlg = null;
			}
		}
	}

    
    
    // clicker Toast Message Proc
    public void clickerToast(Activity act,String strMessage){
    	
    	// Inflates the custom_toast layout, puts the message in its strtoast view and shows it
    	// briefly at the bottom centre.
    	Toast toast;
    	Context mContext = act.getApplicationContext();
    	LayoutInflater inflater = act.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView strtoast = (TextView) layout.findViewById(R.id.strtoast);
		strtoast.setText(strMessage);
		toast = new Toast(mContext); 
		toast.setView(layout); 
		
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
    }
    
    
    
    // clicker Long Toast Message Proc
    public void clickerLongToast(Activity act,String strMessage){
    	
    	// Same custom toast as clickerToast, shown for the long duration.
    	Toast toast;
    	Context mContext = act.getApplicationContext();
    	LayoutInflater inflater = act.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView strtoast = (TextView) layout.findViewById(R.id.strtoast);
		strtoast.setText(strMessage);
		toast = new Toast(mContext); 
		toast.setView(layout); 
		
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
    }
    
    
    
    Intent CheckPackage(Activity act,final String strPackageName,String strApkName)
    {
    	// Returns the store-page intent by default, replacing it with a copy of the launch intent
    	// when strPackageName is among the installed applications.
    	PackageManager pm = act.getPackageManager();
    	List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    	
    	Intent returnIntent = null;
    	returnIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+strPackageName));
    	
    	for (ApplicationInfo packageInfo : packages) 
    	{
    		if(strPackageName.equals(packageInfo.packageName)){
        		returnIntent = new Intent(pm.getLaunchIntentForPackage(packageInfo.packageName));

        		return returnIntent;
    		}
    	}

    	return returnIntent;
    }
    
    
    // 지금시간을 보여줍니다.
    public String GetNowTime()
    {
    	// Local time as 14 digits, yyyyMMddHHmmss, in the default time zone.
    	long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
        String mCurrent = mSimpleDate.format(mReDate);

        return mCurrent;
    }
    
    
    // 현재 시간 뒤에 임의 문자열 20자를 붙여 돌려줍니다.
    public String GetSkyDateTimeRandom()
    {
    	// Result is the 14-digit time, "_", then 20 characters of strmakeText from a random start
    	// of 1 to 30, 35 characters in all.
    	String mCurrent = GetNowTime();

        String strDateTime = "";
        strDateTime += mCurrent+"_";
        
        String strmakeText = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
        
        int myMax = 30;
		int myMin = 1;
		// Math.random() in [0,1) scaled by 30 and shifted by 1 gives 1–30 after the int cast, so
		// the 20-char slice always ends within the string.
		int myRandom = (int)((Math.random() * (myMax - myMin + 1)) + myMin);
        strDateTime += strmakeText.substring(myRandom, myRandom+20);
        
        return strDateTime;
    }
    
    
    
    // SimpleDateFormat을 이용해 스트링에서 Calendar 추출
    public static Calendar CalendarFromString(String date)
    {
		// Parses a 14-digit yyyyMMddHHmmss string; if parsing fails the calendar keeps the current
		// time instead.
		Calendar mCalendarFromString = Calendar.getInstance();
        SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
        	mCalendarFromString.setTime(mSimpleDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
			e.printStackTrace();
		}
        return mCalendarFromString;
    }
    
    
    
    // UserAgent 세팅
    public String SetUserAgent(Activity activity)
    {
    	// Builds " spongeapp" + versionName + " spongeandroid " + the encoded current timestamp;
    	// the random padding makes each call's value different. Returns "" if the package is not
    	// found.
    	String userAgent;
		
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
		    String version = packageInfo.versionName;

	    	long mNow = System.currentTimeMillis();
	        Date mReDate = new Date(mNow);
	        
	        SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
	    	String strEncKey = mSimpleDate.format(mReDate);
	    	
	    	strEncKey = GetSpongeEncryptString(strEncKey);
	    	userAgent = " spongeapp"+version+" spongeandroid "+strEncKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			userAgent = "";
		}
		return userAgent;
    }
    
    
    
    // string 이 null or empty인지 체크합니다.
    public Boolean isNullOrWhiteSpace(String txt)
    {
    	// True only for null or ""; a string of spaces counts as non-empty.
    	Boolean bReturn = false;
    	if(txt == null || txt.equals("")){
    		bReturn = true;
    	}    	
    	return bReturn;
    }
    
    
    
    
    public void Exit()
    {
    	// Calls finish on every registered activity in list order; the list keeps its entries
    	// afterwards.
    	int i;
		for (i = 0; i < actLists.size(); i++)
	    {
	    	actLists.get(i).finish();
	    }
    }
    
    
    
    public String GetToday(String strFormat) 
    {
    	// Formats now with the caller's SimpleDateFormat pattern, such as "yyyy-MM-dd"; an invalid
    	// pattern throws IllegalArgumentException.
    	long mNow = System.currentTimeMillis();
        java.util.Date mReDate = new java.util.Date(mNow);
        SimpleDateFormat mSimpleDate = new SimpleDateFormat(strFormat);
    	
    	return mSimpleDate.format(mReDate);
    }

    public String getUUID(byte[] scanRecord) {
        // Returns "" unless bytes 5–8 equal a fixed four-byte header; then bytes 9–24 become
        // upper-case hex in 8-4-4-4-12 groups. The record must hold at least 25 bytes.
        String stan = "";
        if(scanRecord[5] == (byte)0x4c && scanRecord[6]==(byte)0x00
                && scanRecord[7] == (byte)0x02 && scanRecord[8]==(byte)0x15) {
            int startByte = 9;
            stan += IntToHex2((int)scanRecord[startByte] & 0xff) + IntToHex2((int)scanRecord[startByte+1] & 0xff)
                    + IntToHex2((int)scanRecord[startByte+2] & 0xff) + IntToHex2((int)scanRecord[startByte+3] & 0xff) + "-";
            stan += IntToHex2((int)scanRecord[startByte+4] & 0xff) + IntToHex2((int)scanRecord[startByte+5] & 0xff) + "-";
            stan += IntToHex2((int)scanRecord[startByte+6] & 0xff) + IntToHex2((int)scanRecord[startByte+7] & 0xff) + "-";
            stan += IntToHex2((int)scanRecord[startByte+8] & 0xff) + IntToHex2((int)scanRecord[startByte+9] & 0xff) + "-";
            stan += IntToHex2((int)scanRecord[startByte+10] & 0xff) + IntToHex2((int)scanRecord[startByte+11] & 0xff)
                    + IntToHex2((int)scanRecord[startByte+12] & 0xff) + IntToHex2((int)scanRecord[startByte+13] & 0xff)
                    + IntToHex2((int)scanRecord[startByte+14] & 0xff) + IntToHex2((int)scanRecord[startByte+15] & 0xff);
        }
        return stan;
    }

    private String IntToHex2(int i) {
        // Two upper-case hex digits, high nibble first; for example 10 gives "0A". Callers mask
        // with 0xff, so input is 0–255.
        char hex_2[] = { Character.forDigit((i>>4) & 0x0f,16),Character.forDigit(i&0x0f, 16)};
        String hex_2_str = new String(hex_2);
        return hex_2_str.toUpperCase();
    }

    public String getMajor(byte[] scanRecord) {
        // Big-endian value of bytes 25 and 26, e.g. 0x01 and 0x02 give 258; unlike getUUID it
        // checks no header.
        return String.valueOf(((int)(scanRecord[25] & 0xff) * 0x100 + (int)(scanRecord[26] & 0xff)));
    }

    public String getMinor(byte[] scanRecord) {
        // Big-endian value of bytes 27 and 28, computed the same way as getMajor.
        return String.valueOf(((int)(scanRecord[27] & 0xff) * 0x100+ (int)(scanRecord[28] & 0xff)));
    }

    public void ActFinishDialog(final Activity actv,String strMessage)
    {
    	// Skipped when the activity is already finishing, so no dialog is attached to an activity
    	// that is going away.
    	if(!actv.isFinishing()){		
    		ShowAlert = new AppDialog.Builder(actv).setTitle(strMessage).setPositiveButton("확인",new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				// Confirming closes the dialog and then finishes the activity that showed it.
    				dialog.cancel();		    				
    				actv.finish();
    			}
    		})
    		.create();
    		
    		ShowAlert.show();
    	}
    }
    
    public void GoMain(Activity act)
	{
		// Starts Main on top of the caller, which stays in the back stack.
		Intent intent = new Intent(act, Main.class);
		act.startActivity(intent);
	}
    
    
    
    // 좌석 연장
    public void DoSeatExtend(Activity activity,String strSeatid,String ChkSeatidMandi)
    {
    	String strWifiMac = "";
    	String strToken = "";
    	String strUrl = "";
    	
    	act = activity;
    	
    	// %@4 carries the BSSID when Return_Wifi_Mac_Address is "true", otherwise the unquoted
    	// SSID while Wi-Fi is connected, else "".
    	if(((LibtechGlobal)activity.getApplication()).Return_Wifi_Mac_Address.equals("true")){
    		strWifiMac = GetWifiMacAddress(activity);
    	}else{
    		if (CheckWifiConnection(activity)){
    			strWifiMac =  new NetInfo(activity).getWiFiSSID();
    			strWifiMac = strWifiMac.replaceAll("\"", "");
        	}else{
        		strWifiMac = "";
        	}    		
    	}
    	
    	// As in DoWifiConfirmMenu, a token is fetched synchronously only when Flag_Token_Secure is
    	// "true".
    	if(((LibtechGlobal)activity.getApplication()).Flag_Token_Secure.equals("true")){
    		strToken = GetClickerToken(activity);
    	}else{
    		strToken = "";
    	}
    	
    	
    	String g_clicker_seat_extend = ((LibtechGlobal)activity.getApplication()).g_clicker_seat_extend;
    	
    	strUrl = ((LibtechGlobal)activity.getApplication()).GLOBAL_LIBRARY_URL + g_clicker_seat_extend;
    	
    	// Placeholders: %@1 seat id, %@2 encoded user id, %@3 encoded and URL-encoded password,
    	// %@4 BSSID or SSID, %@5 ChkSeatidMandi, %@6 the BSSID in every case, %@7 token.
    	strUrl = strUrl.replace("%@1", strSeatid).replace("%@2", GetSpongeEncryptString(GetUserRead(activity,"userid"))).replace("%@3", TxtEncodeer(GetSpongeEncryptString(GetUserRead(activity,"userpassword")))).replace("%@4", strWifiMac).replace("%@5", ChkSeatidMandi).replace("%@6", GetWifiMacAddress(activity)).replace("%@7", strToken);
    	
    	// The reply is handled in DoSeatExtend_AsyncTask.onPostExecute, which reports to act.
    	DoSeatExtend_AsyncTask MyAsyncTask = new DoSeatExtend_AsyncTask();
        MyAsyncTask.execute(strUrl);
    }
    
    
    
    
    public class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer,JSONObject> 
    {
        JSONObject jsonobject = null;
        protected JSONObject doInBackground(String... urls) {
            JSONmethod JSONmethod = new JSONmethod();
            try 
            {
            	jsonobject = JSONmethod.downloadUrl(urls[0],act);
            }catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject; 
        } 

        protected void onPostExecute(JSONObject result) {
        	try {
        		
        		String strMessage = "";
        		
        		if(result != null){    	        	    	
        			// A reply without l_communication_status shows nothing and leaves the activity
        			// open.
        			if(!result.isNull("l_communication_status")){
        				
        				if(result.get("l_communication_status").toString().equals("0")){
        					strMessage = "연장되었습니다.";
        				}else{
        					// A failure message has its HTML line breaks turned into newlines and
        					// closing span tags removed before it is shown as the dialog title.
        					strMessage = result.getString("l_communication_message").replace("<br />", "\n").replace("<br/>", "\n").replace("</span>", "");
        				}
        				
        				AppDialog.Builder builder = new AppDialog.Builder(act);
        				builder.setTitle(strMessage).setPositiveButton(act.getString(R.string.check), new DialogInterface.OnClickListener() {          
        					@Override
        					public void onClick(DialogInterface dialog, int which)
        					{
        						// The confirm button cancels the dialog held in ShowAlert at click
        						// time and finishes act.
        						ShowAlert.cancel();
        						act.finish();
        					}
        				}); 
        				
        				ShowAlert = builder.create();    		
        				ShowAlert.show();  	        					
        			}
        		}else{
        			// No reply at all, or any exception below, shows the retry toast and closes
        			// the activity.
        			clickerToast(act, act.getString(R.string.tryAgain));
        			act.finish();
        		}
        	}catch(Exception e){
				clickerToast(act, act.getString(R.string.tryAgain));
    			act.finish();
        	}
        }
    }
    
    
    /**
     * Returns "ok" when the needed permissions are granted, otherwise a comma-separated list to
     * request. On Android 12 and later all three are listed even if only one is denied; on 10–11
     * fine location is needed, on older versions coarse location.
     */
    public String IsAllowedLocationPermission(Activity activity)
    {
    	String strReturn = "";
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if(activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED || activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
				strReturn = Manifest.permission.BLUETOOTH_SCAN+","+Manifest.permission.BLUETOOTH_CONNECT+","+Manifest.permission.ACCESS_FINE_LOCATION;
			}else{
				strReturn = "ok";
			}
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
					strReturn = Manifest.permission.ACCESS_FINE_LOCATION;
				}else{
					strReturn = "ok";
				}
			}else{
				if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED){
					strReturn = Manifest.permission.ACCESS_COARSE_LOCATION;
				}else{
					strReturn = "ok";
				}				
			}
		}
    	
    	return strReturn;
    }
    
    
    public void GoAppSettingView(Activity activity)
    {
		// Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK starts it as a
		// new task.
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(intent);
    }
    
    
    public void ClickerNoticeDialog(final Activity actv,String strMessage)
    {
    	// Like ActFinishDialog, but confirming only closes the dialog and the activity stays open;
    	// the dialog replaces ShowAlert.
    	if(!actv.isFinishing()){
    		ShowAlert = new AppDialog.Builder(actv)
    		.setTitle(strMessage).setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {          
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.cancel();
    			}
    		}) 
    		.create();
    		
    		ShowAlert.show();
    	}
    }
    
    
}
