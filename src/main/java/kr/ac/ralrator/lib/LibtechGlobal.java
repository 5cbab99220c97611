package kr.ac.ralrator.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LibtechGlobal extends Application
{
	private static Application _instance;
	
	public static Application getAppContext() { return _instance; }
	
	// 도서관 코드 설정
	public String GLOBAL_LIBRARY_CODE = "ralrator";
	
	// 도서관 이름
	public String GLOBAL_LIBRARY_NAME = "Example Library";
	
	// 포털 링크
	public String GLOBAL_LIBRARY_URL = "https://library.example";
	
	// 가도서증 사용 회원 정보
	public String GLOBAL_EXTERNAL_USER_CODE = "6,7,8,9";
	
	//onResume paused stopped를 위한 변수들
	private AppStatus mAppStatus = AppStatus.FOREGROUND;
	// APP STATUS 값들
	public enum AppStatus {
		BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND;
	}
	
	public class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks
	{
		
		private int running = 0;
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		
		@Override
		public void onActivityDestroyed(Activity activity) {}
		
		@Override
		public void onActivityPaused(Activity activity) {}
		
		@Override
		public void onActivityResumed(Activity activity) {}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		
		@Override
		public void onActivityStarted(Activity activity)
		{
			if(++running == 1) {
				mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
			} else if(running > 1) {
				mAppStatus = AppStatus.FOREGROUND;
			}
		}
		
		@Override
		public void onActivityStopped(Activity activity)
		{
			if(--running == 0) {
				mAppStatus = AppStatus.BACKGROUND;
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
		_instance = this;
	}
	
	public LibtechGlobal get(Context context) { return (LibtechGlobal) context.getApplicationContext(); }
	
	public AppStatus getAppStatus() { return mAppStatus; }
	
	public boolean isForeground() {
		return mAppStatus.ordinal() >  AppStatus.BACKGROUND.ordinal();
	}
	
	// Clicker(Lib Api) 정보
	public String g_clicker_my_information = "/Clicker/GetMyInformation?userid=%@1&userpass=%@2&l_gubun=1&login=%@3&differentapp=%@4";
	public String g_clicker_seat_reservation = "/Clicker/UserSeatActionMobile/%@1?userid=%@2&userpass=%@3&Beacon=%@4&devicename=andriod&Guid=%@5&Wifi=%@6&WifiMac=%@7&Token=%@8&RequestDateTime=%@9";
	public String g_clicker_seat_cancel = "/Clicker/ReleaseReadingSeat?SeatId=%@1&userid=%@2&userpass=%@3&devicename=andriod";
	public String g_clicker_seat_extend = "/Clicker/ExtendReadingSeat?strId=%@1&strUserId=%@2&strUserPass=%@3&strDeviceName=android&strKiosk=false&Wifi=%@4&Scanner=&Beacon=%@5&WifiMac=%@6&Token=%@7";
	public String g_clicker_timetable = "/Clicker/TimeTableMobile?UserId=%@1&UserPass=%@2&DeviceName=android&culture=&Guid=%@3&PhoneType=android";
	public String g_clicker_get_reading_room_brief_information = "/Clicker/GetClickerReadingRooms";

	// QR코드 DB저장 URI
	public String g_clicker_get_seat_room_qrcode_save = "/Rfid/SetClickerQr/%@1?Qr=%@2";
	
	//스마트카드 조회
	// %@1 : 사용자 아이디
	// %@2 : 사용자 비밀번호
	// %@3 : 스마트카드 고유번호
	// %@4 : 단말기 정보 (android, ios)
	public String GLOBAL_IDCARD_INFORMATION = "/account/RequestClickerSmartCardInformation?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
	
	//스마트카드 등록
	// %@1 : 사용자 아이디
	// %@2 : 사용자 비밀번호
	// %@3 : 스마트카드 고유번호
	// %@4 : 단말기 정보 (android, ios)
	public String GLOBAL_IDCARD_REQUEST = "/account/RequestClickerAppSignin?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
	
	//스마트카드 해제
	// %@1 : 사용자 아이디
	// %@2 : 사용자 비밀번호
	// %@3 : 스마트카드 고유번호
	// %@4 : 단말기 정보 (android, ios)
	public String GLOBAL_IDCARD_STOP = "/account/RequestClickerAppSignout?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
	
	// 비콘 정보 전송 
	// %@1 : 디바이스 UUID
	// %@2 : IBEACON 고유번호 (고유 주소)
	// %@3 : 사용자 아이디
	// %@4 : 사용자 비밀번호
	// %@5 : 비콘 이름 (Name)
	// %@6 : 비콘 Major
	// %@7 : 비콘 Minor
	// %@8 : 기기의 Rssi 값
	// %@9 : 기기의 와이파이 연결여부 (True / False)
	// %@w : WIFI MacAddress
	// %@t : Token
	public String GLOBAL_BEACON_JSONURL = "/Beacon/DoClickerBeaconAction?Uid=%@1&Mac=%@2&UserId=%@3&UserPass=%@4&Name=%@5&Major=%@6&Minor=%@7&Rssi=%@8&Wifi=%@9&WifiMac=%@w&Token=%@t";
	
	// GROUP CODE 같이 전송
	// %@1 : GROUP CODE 전송
	// %@2 : 사용자 아이디
	// %@3 : 사용자 비밀번호
	public String GROUPCODE_WIFI_ACTION = "/Beacon/DoClickerWifiAction?GroupCode=%@1&UserId=%@2&UserPass=%@3";
	
	// Wifi Mac Address 반환 여부 파라미터 
	// [ true / false ] String
	public String Return_Wifi_Mac_Address = "false";
	
	
	// Wifi Confirm 정보
	// %@1 : 사용자 아이디
	// %@2 : 사용자 비밀번호
	// %@3 : 단말의 정보 (android)
	// %@4 : 디바이스 UUID
	// %@5 : WIFI 와이파이 연결 여부 ( Y / N )
	// %@6 : Wifi Mac Address
	// %@7 : Token
	public String Wifi_Confirm_Menu_Action = "/Clicker/WiFiAction?UserId=%@1&UserPass=%@2&DeviceName=%@3&Guid=%@4&Wifi=%@5&WifiMac=%@6&Token=%@7";
	
	// 사용자의 접속 정보 Token화
	// "false" 일 경우에는 토큰처리를 사용하지 않습니다.
	// "true" 일 경우에는 토큰 처리 동작합니다.
	public String Flag_Token_Secure = "false";

	// Clicker 사용자 토큰 발행 URL 
	// %@1 : 사용자 아이디
	// %@2 : Device Guid
	public String Get_Clicker_Token_URL = "/Clicker/GetClickerToken?UserId=%@1&Guid=%@2";
	
	// 출입관리 (App SingIn) 관련 값
	public String MainPopUpCheckDate = "";
	public Boolean AppSingInCheck = false; 

	
}
