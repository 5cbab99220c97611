/*
 * Shows a smart library card screen with the user's name, ID, department, profile photo and a QR
 * code or barcode. onCreate first works out login credentials from the local DB, stored user data,
 * or incoming extras or a URI query, logging in again when they differ. It then builds an info
 * request URL and fetches the account JSON with ReadIDcardData_AsyncTask. A successful result
 * fills the text views and starts LogBitmap downloads, whose bitmaps gather in bitmapArray in the
 * order the downloads finish; for type6 a CODE_39 barcode is drawn locally instead. For other
 * types, mHandler re-runs updateQR every 300000 ms to fetch only a new QR, with bitmapFlag set to
 * 1; home, back and onDestroy remove that callback. Tapping the profile image runs a storage
 * permission check, an album pick, a crop and a multipart upload on a background thread.
 */
package kr.ac.ralrator.lib;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIDcard extends Activity implements View.OnClickListener {

	/**
	 * Shared helper for encryption, stored user data and toasts; its actLists is pointed at
	 * Main.actList in onCreate.
	 */
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	/**
	 * Created on the main thread, so updateQR and every QR refresh it schedules run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	AppDialog ShowAlert;
	DigitalClock clock;

	LinearLayout allLayout;

	TextView idcardName;
	TextView idcardID;
	TextView idcardDepartment;

	ImageView profileImg;
	ImageView qrImg;

	RelativeLayout titleLayout;
	TextView title, topTitle;
	Button homeBtn, cancleBtn, refreshBtn;
	TextView warningTxt;

	/**
	 * Filled by LogBitmap.onPostExecute in download-completion order; on first load, index 0 is
	 * read as the QR (or as the profile for type6) and index 2 as the profile.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();

	/**
	 * Server QR value used to build the QR image URL; for type6 it is replaced by the upper-cased
	 * user ID that the barcode encodes.
	 */
	String QRId = "";

	/**
	 * "type6" selects the locally drawn CODE_39 barcode path and turns off the five-minute QR
	 * refresh; every other value uses the downloaded QR image.
	 */
	String idcardTYPE = "type1";	//스마트학생증 타입변수
	String idcardTitle = "스마트 열람증";	//타이틀 명칭

	String Tag = "CHECK!";

	String idCardTxt = "";

	String clickerUserID		= "";	//👹클리커 로그인 아이디
	String clickerUserPW 		= "";	//👹클리커 로그인 비밀번호

	//👹프로필 이미지 변경 -------------------------------------
	LoginDBAdapter loginDB;
	private File uploadFile;
	private Uri mImageCaptureUri;
	/**
	 * Request codes that onActivityResult switches on: 3 for the album pick, 2 for the camera
	 * capture, 4 for the crop result.
	 */
	private static final int PICK_FROM_ALBUM = 3;
	private static final int CROP_FROM_CAMERA = 4;
	private static final int PICK_FROM_CAMERA = 2;
	String localImgPath = "";
	//👹 -------------------------------------------------------------

	Boolean schemeCall = false;

	/**
	 * 0 while the first-load images arrive, so LogBitmap appends to bitmapArray; set to 1 by
	 * ReCallQRcode_AsyncTask, after which each LogBitmap result goes straight into qrImg.
	 */
	int bitmapFlag = 0;
	File imgFile = null;
	SharedPreference share = new SharedPreference();

	/**
	 * Credential sources are read in a fixed order: the DB, then stored user data, then extras or
	 * URI query, and last the idcardType/customtitle extras. Later sources override earlier ones,
	 * and views are bound only after all of them are resolved.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//👹클리커 로그인 ID,PW값 
		loginDB = new LoginDBAdapter(this);
		clickerUserID		= loginDB.SelectLoginData("l_user_id");	//DB문서 참조->클리커 로그인 아이디
		clickerUserPW		= loginDB.SelectLoginData("l_user_pw");	//DB문서 참조->클리커 로그인 비밀번호
		// 	클리커 로그인 ID,PW값 DB에서 값이 없을 경우,무조껀 SET
		//------------------------------------------
		if(clickerUserID==null || clickerUserID.equals("")){ clickerUserID = LC.GetUserRead(this, "userid"); 		}
		if(clickerUserPW==null || clickerUserPW.equals("")){ clickerUserPW = LC.GetUserRead(this, "userpassword"); 	}
		//------------------------------------------

		//👹SCHEME통신으로 들어왔을 떄 ID,PW값 받아옴
		Bundle extras = getIntent().getExtras();
		Uri scheme = getIntent().getData();

		String ID = ""; String PW = "";
		// Any extras at all set schemeCall, including the idcardType/customtitle extras the
		// refresh button sends, so a refreshed screen's home button opens Main instead of
		// finishing.
		if(extras != null){

			schemeCall = true;

			//--------브라우져 전달 파라메터
			if(extras.getString("id") != null){ ID = extras.getString("id"); } //아이디
			if(extras.getString("pw") != null){ PW = extras.getString("pw"); } //비밀번호
			if(extras.getString("type") != null){ idcardTYPE = extras.getString("type"); }	//메뉴타입
			if(extras.getString("title") != null){ idcardTitle = extras.getString("title"); }	//타이틀 명칭
			//--------브라우져 전달 파라메터
		}else if(scheme != null){
			// Reached only when there are no extras, so a URI query cannot override values
			// delivered as extras.
			schemeCall = true;

			if(scheme.getQueryParameter("id")!=null) {  ID = scheme.getQueryParameter("id");  }
			if(scheme.getQueryParameter("pw")!=null) {  PW = scheme.getQueryParameter("pw");  }
			if(scheme.getQueryParameter("type")!=null){ idcardTYPE = scheme.getQueryParameter("type"); }	//메뉴타입
			if(scheme.getQueryParameter("title")!=null){ idcardTitle = scheme.getQueryParameter("title"); }	//타이틀 명칭

		}

		//👹스킴으로 넘어온 아이디가 현재 로그인 아이디와 다를 경우 다시 로그인
		if(schemeCall==true){
			// A new login runs only when the incoming ID differs from the current one and both ID
			// and PW are non-empty. An empty incoming ID with a known current user changes
			// nothing.
			if(!clickerUserID.equals(ID)){

				Login login = new Login();
				//--------------------------------------------
				//👹클리커 스킴통신으로 넘어온 ID,PW가 있을경우 ( 새로입력하거나, 기존유저정보값 변경 )
				if(!ID.equals("") && !PW.equals("")){

					//기존 아이디와 비밀번호가 있을경우, 무조껀 DB삭제해줘야함
					loginDB.DeleteLoginData();

					// The old DB row is removed first so the login stores the new account; the
					// fields are then switched to the incoming values for the requests below.
					login.UserLogin(this, ID.trim(), PW.trim(), "pushno", "true");

					//스킴 변수 지정
					clickerUserID		= ID;
					clickerUserPW 		= PW;
				}
			}
		}
		//👹-----------------------------------------------------------------------------


		Intent intent = getIntent();
		// Runs after the scheme handling, so idcardType and customtitle extras take priority over
		// the type and title passed there.
		if (intent != null) {
			if (intent.getStringExtra("idcardType") != null) {
				idcardTYPE = intent.getStringExtra("idcardType"); //메뉴타입
			}
			if (intent.getStringExtra("customtitle") != null) {
				idcardTitle = intent.getStringExtra("customtitle"); //타이틀 명칭
			}
		}

		setContentView(R.layout.native_idcard_1);



		// Registers this activity in the shared list that LC also references.
		Main.actList.add(this);
		LC.actLists = Main.actList;

		//화면밝기 최대
		WindowManager.LayoutParams params  = getWindow().getAttributes();
		// 1.0f is the maximum window brightness, applied only to this window while it is shown.
		params.screenBrightness=1.0f;
		getWindow().setAttributes(params);

		allLayout = (LinearLayout) findViewById(R.id.allLayout);
		// Stays hidden until ReadIDcardData_AsyncTask gets a success response with a registered
		// phone UID.
		allLayout.setVisibility(View.GONE);

		clock 				= (DigitalClock) 	findViewById(R.id.digitalClock);
		idcardName 			= (TextView) 		findViewById(R.id.idcard_name);
		idcardID			= (TextView) 		findViewById(R.id.idcard_ID);
		idcardDepartment 	= (TextView) 		findViewById(R.id.idcard_department);

		profileImg 			= (ImageView)		findViewById(R.id.profileImg);

		qrImg		 		= (ImageView)		findViewById(R.id.profileQRImg);
		profileImg. 		setOnClickListener(this);
		qrImg.		 		setOnClickListener(this);

		titleLayout			= (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.		setVisibility(View.VISIBLE);


		//(👹) 영문도 동시에 사용하니 스마트학생증 + smart idcard
		//------------------------------------------------------
		title 				= (TextView) findViewById(R.id.title);
		topTitle 			= (TextView) findViewById(R.id.topTitle);
		// A "ko" or empty lancode shows the custom or default Korean title; any other language
		// shows the R.string.idcard resource.
		if(prefs.getSharedPreference(this,"lancode").equals("ko") || prefs.getSharedPreference(this,"lancode").equals("") ) { 	//한국어일때

			title.setText(idcardTitle);
			topTitle.setText(idcardTitle);

		} else { 																													//그 외 언어일때

			title.setText(R.string.idcard);
			topTitle.setText(R.string.idcard);

		}
		//------------------------------------------------------

		warningTxt 			= (TextView) findViewById(R.id.warningTxt);
		// Colors the phrase red inside the layout's warning text, which must contain it for the
		// span to be valid.
		setTextViewColorPartial ( warningTxt, warningTxt.getText().toString(), "위(변)조", Color.rgb(0xFF, 0, 0));
		cancleBtn 			= (Button) 	findViewById(R.id.cancleBtn);
		cancleBtn.			setOnClickListener(this);
		homeBtn 			= (Button) 	findViewById(R.id.homeBtn);
		homeBtn.			setOnClickListener(this);
		refreshBtn 			= (Button) 	findViewById(R.id.btnresearch);
		refreshBtn.			setOnClickListener(this);

		// 화면 캡처 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		//(👹) 정보가 있을 경우 조회함수 타고, 아닐경우 메인 페이지로 뺌
		if(!clickerUserID.equals("") && !clickerUserPW.equals("")){

			// The request is made only when both ID and PW are non-empty; otherwise a toast is
			// shown and Main is started without finishing this activity.
			ReadIDcardData();

		}else{

			LC.clickerToast(this, "로그인을 하셔야 이용가능합니다.");

			Intent intent_q = new Intent(this, Main.class);
			startActivity(intent_q);
		}

	}

	/**
	 * Colors subtext from its first occurrence for subtext.length() chars; e.g. fulltext "x위(변)조y"
	 * gives i=1 and a span of 1..6. subtext must occur in fulltext, since indexOf returns -1
	 * otherwise.
	 */
	public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
		view.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) view.getText();
		int i = fulltext.indexOf(subtext);
		str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void ReadIDcardData(){  //스마트 열람증(대출)
		try {
			// JSON Request 상황에 따라 동적변경 -
			String URL = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL;
			String PAGE = ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;
			String REQUEST = URL+PAGE;
			String JSON;
			REQUEST = REQUEST.replace("%@1",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
			REQUEST = REQUEST.replace("%@2",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
			REQUEST = REQUEST.replace("%@3",LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
			REQUEST = REQUEST.replace("%@4", LC.GetSpongeEncryptString("android"));
			JSON = REQUEST;

			new ReadIDcardData_AsyncTask().execute(new String[] { JSON });
		} catch (Exception e) { e.printStackTrace();	}
	}

	/**
	 * Builds the same request as ReadIDcardData but hands it to ReCallQRcode_AsyncTask, which
	 * replaces only the QR image; it is called from updateQR.
	 */
	private void ReCallQRcode(){  //스마트 열람증(대출) QR 재호출용
		// JSON Request 상황에 따라 동적변경 -
		String URL = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL;
		String PAGE = ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;
		String REQUEST = URL+PAGE;
		String JSON;
		REQUEST = REQUEST.replace("%@1",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
		REQUEST = REQUEST.replace("%@2",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
		REQUEST = REQUEST.replace("%@3",LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
		REQUEST = REQUEST.replace("%@4", LC.GetSpongeEncryptString("android"));
		JSON = REQUEST;

		new ReCallQRcode_AsyncTask().execute(new String[] { JSON });
	}


	//QR코드 관련 선언
	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	String decodeUTF8(byte[] bytes) {
		return new String(bytes, UTF8_CHARSET);
	}

	byte[] encodeUTF8(String string) {
		return string.getBytes(UTF8_CHARSET);
	}

	//QR코드 관련 선언
	//--------------------------------------------------------------------------------------------------------------
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	// QR 코드 생성
	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		// A null input yields null before any writer work, as does any exception from the writer.
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		// The character set hint is added only when some char exceeds 0xFF; otherwise hints stays
		// null and the writer uses its default encoding.
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET,encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, img_width, img_height, hints);
		} catch (Exception iae) {
			// Unsupported format
			iae.printStackTrace();
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major buffer: module (x, y) sits at y*width + x. For the 800x300 type6 barcode, that
		// is 240000 pixels, black where the matrix bit is set.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}


	// UTF-8 인식 QR 생성
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Returns "UTF-8" at the first char above 0xFF, e.g. any Hangul character; text that fits
		// in one byte per char returns null.
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	//--------------------------------------------------------------------------------------------------------------

	/************************************************* 컨텐츠 클릭 처리함수 ***************************************************/
	@Override
	public void onClick(View v) {
		// Button ids map to stopping the card, leaving, reloading, changing the profile photo and
		// zooming the code.
		switch (v.getId()) {
			case R.id.cancleBtn: // 스마트 열람증 발급 중지 버튼

				String RegPhone 	= LC.GetUserRead(this, "userphonenumber");
				String CurrentPhone	= LC.GetUserRead(this, "userPhoneUID");
				// The stop request is sent only when the stored registered phone number equals the
				// stored current phone UID; otherwise only a toast is shown.
				if(RegPhone.equals(CurrentPhone)){

					//👹스마트학생증 중지 URL
					String URL = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL;
					String PAGE = ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP;
					String REQUEST = URL+PAGE;
					String JSON;
					REQUEST = REQUEST.replace("%@1",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
					REQUEST = REQUEST.replace("%@2",LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
					REQUEST = REQUEST.replace("%@3",LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
					REQUEST = REQUEST.replace("%@4", LC.GetSpongeEncryptString("android"));
					JSON = REQUEST;
					// Uses the same four placeholders as the info request but the
					// GLOBAL_IDCARD_STOP page.
					new RequestIDcard().StopIDcard(this,JSON);

				}else{

					LC.clickerToast(this,"등록된 핸드폰과 지금 사용하고 있는 핸드폰이 서로 불일치합니다. 등록된 핸드폰으로 다시 이용하시기 바랍니다.");
				}
				break;

			case R.id.homeBtn :  // 스마트 열람증 끄기 버튼
				//👹
				mHandler.removeCallbacks(updateQR);
				//👹

				if(schemeCall){
					// The refresh callback is already removed at this point. A scheme launch has
					// no caller to return to, so Main is opened; otherwise the activity simply
					// finishes.
					Intent intent = new Intent(this, Main.class);
					startActivity(intent);
				}else{
					finish();
				}
				break;

			case R.id.btnresearch :
				// Reloads by starting a fresh instance with the current type and title and
				// finishing this one; the old instance's onDestroy removes its QR callback.
				Intent activityIntent = new Intent(this, NativeIDcard.class);
				activityIntent.putExtra("idcardType", idcardTYPE);
				activityIntent.putExtra("customtitle", idcardTitle);
				startActivity(activityIntent);
				finish();
				break;

			case R.id.profileImg :
				// The photo dialog opens only once storage permissions are held; otherwise the
				// request result continues in onRequestPermissionsResult.
				CheckPermission();
				break;

			case R.id.profileQRImg:
				//👹
				Intent QRIntent = new Intent(this, ImageZoom.class);

				//타입이랑 큐알 이미지 URL ( 나노바코드일경우는 별도처리 )
				if(!idcardTYPE.equals("type6")) {
					// Non-type6 cards zoom a QR image URL built from the URL-encoded QRId; type6
					// passes the raw ID so ImageZoom can draw the barcode.
					QRIntent.putExtra("barcodeID", "https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl=" + URLEncoder.encode(QRId) + "&choe=UTF-8");
				}else if(idcardTYPE.equals("type6")){
					QRIntent.putExtra("barcodeID", QRId);
				}

				QRIntent.putExtra("idcardTYPE", idcardTYPE);  //스마트 열람증 타입

				startActivity(QRIntent);
				break;
		}
	}
	/************************************************* 컨텐츠 클릭 처리함수 ***************************************************/



	//***************************************************AsyncTask 통신************************************************************//
	private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> { // JSON 데이터 통신
		/**
		 * Stays null when the download throws, so onPostExecute receives null and leaves the
		 * screen hidden.
		 */
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {
			try { // URL 통신 수행
				// Runs on a background thread; exceptions are logged and not rethrown.
				jsonobject = new JSONmethod().downloadUrl(params[0], NativeIDcard.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			try {
				// A null result, such as a failed download, does nothing: the layout stays GONE
				// and no toast is shown.
				if (result != null) {

					//------------------------------------------
					String listData1 = result.get("libtechAccountSuccess").toString();
					String profileImgName = result.get("libtechAccountProfileimage").toString();

					// "1" in libtechAccountSuccess means the account was found; any other value
					// finishes the activity with a toast.
					if(listData1.equals("1")) {

						// The phone UID is saved before the empty check, so an unregistered phone
						// stores an empty UID.
						prefs.putSharedPreference(NativeIDcard.this, "UID", result.get("libtechAccountPhoneUid").toString());

						// An empty UID means this phone is not registered; the user is sent to the
						// registration management screen and the card stays hidden.
						if(result.get("libtechAccountPhoneUid").equals("")){
							LC.clickerToast(NativeIDcard.this,LC.GetUserRead(NativeIDcard.this, "username") + "님의 핸드폰은 App 사용 등록이 되어있지 않습니다.\n" + "등록을 하신 후, 다시 이용하시기 바랍니다.");
							final Intent intent = new Intent(NativeIDcard.this, AppRequestCancleManage.class);

							startActivity(intent);
						}else{
							// QRId is set here before any image request is built from it.
							allLayout.setVisibility(View.VISIBLE);

							qrImg.setOnClickListener(NativeIDcard.this);

							idcardName.setText(result.get("libtechAccountName").toString());
							idcardID.setText(result.get("libtechAccountUserid").toString());
							idCardTxt = result.get("libtechAccountUserid").toString();
							idcardDepartment.setText(result.get("libtechAccountDepart").toString());
							QRId = result.get("libtechAccountUseridQr").toString();

							//------------------------------------------
							//(👹) 스마트 열람증 타입별로 분기처리 함수
							//------------------------------------------
							if(!idcardTYPE.equals("type6")) {	//나노바코드일때는 예외처리( 바코드 사용 불가라 )
								// Starts the QR download, then the logo; the order of starting
								// does not fix the order in which LogBitmap results land in
								// bitmapArray.
								new LogBitmap().execute(new String[]{"https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl=" + URLEncoder.encode(QRId) + "&choe=UTF-8"}); //QRcode

								//QR 이미지 크기대비 로고사이즈 고정
								String clickerLogoImg = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL + "/Clicker/users/ralrator/clicker_user_logo.png";
								new LogBitmap().execute(new String[]{clickerLogoImg}); //logo
								//--------------------------------------------------------------------------------------------------------------
							}else if(idcardTYPE.equals("type6")){

								try {
									// type6 encodes the upper-cased user ID as an 800x300 CODE_39
									// barcode, drawn locally with no network fetch.
									QRId = result.get("libtechAccountUserid").toString();
									QRId = QRId.toUpperCase();
									Bitmap bitmap = encodeAsBitmap(QRId, BarcodeFormat.CODE_39, 800, 300);
									qrImg.setImageBitmap(bitmap);
								} catch (WriterException e) {
									e.printStackTrace();
								}
							}
							//------------------------------------------
							//👹프로필 이미지 경로 넘깁니다.
							//------------------------------------------
							if(profileImgName!=null && !profileImgName.equals("")){
								//실제 들어오는 이미지
								new LogBitmap().execute(new String[] {
										((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL+"/ProfileUpload/"+profileImgName});	//profile
							}
							//------------------------------------------
							//(👹) 5분마다 QR 업데이트 - 근데 나노바코드일때(type6)는 예외 QR 바코드 사용불가라
							//------------------------------------------
							if(!idcardTYPE.equals("type6")) {
								// The first refresh fires after 300000 ms (5 minutes); each run of
								// updateQR schedules the next.
								mHandler.postDelayed(updateQR, 300000L); //5분
							}
						}
					}else{	//아닐경우는 예외처리

						// finish() only schedules the activity to close, so the toast below still
						// shows.
						finish();
						LC.clickerToast(NativeIDcard.this, "이용자가 확인되지 않습니다.");

					}
					//------------------------------------------
				}

			} catch (JSONException e) {
				// If an error occured, Set the error message
				Log.e(Tag, "ReadData_Error parsing data " + e.toString());
			}
		}
	}
	//***************************************************AsyncTask 통신************************************************************//


	//---------------------------------------------------------------------------------------------------//
	// Runnable 객체 이용
	// 일정시간 마다 코드 호출하여 스마트 열람증(대출) QR 이미지 변경 처리 -
	// 5분 시간
	private Runnable updateQR = new Runnable(){
		// Fetches a new QR, then reposts itself 300000 ms later, repeating until removeCallbacks
		// is called on home, back or destroy.
		public void run(){

			ReCallQRcode();

			mHandler.postDelayed(updateQR, 300000L); //5분마다
		}
	};


	//---------------------------------------------------------------------------------------------------//


	//***************************************************AsyncTask 통신************************************************************//
	private class ReCallQRcode_AsyncTask extends AsyncTask<String, Integer, JSONObject> { // JSON 데이터 통신

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {
			try { // URL 통신 수행
				jsonobject = new JSONmethod().downloadUrl(params[0], NativeIDcard.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			try {

				if (result != null) {

					//------------------------------------------
					String SuccessData = result.get("libtechAccountSuccess").toString();	// 성공 여부

					if (SuccessData.equals("1")) {

						// Set before LogBitmap starts, so its result replaces the QR image rather
						// than being appended to bitmapArray.
						bitmapFlag = 1; // 시간대별로 QR만 다시 호출되도록
						//QR URL 값설정
						QRId = result.get("libtechAccountUseridQr").toString();
						//QR 이미지
						new LogBitmap().execute(new String[] {
								"https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl="+URLEncoder.encode(QRId)});

					}

				}

			} catch (JSONException e) {
				// If an error occured, Set the error message
				Log.e("log_tag", "ReadData_Error parsing data " + e.toString());
			}
		}

		/* (non-Javadoc)onCancelled()
		 * 실행중 작업 취소 처리
		 */
		protected void onCancelled() {

			super.onCancelled();

		}
	}
	//***************************************************AsyncTask 통신************************************************************//

	//----------------------------------- URL을 이용해 bitmap 생성 ---------------------------------//
	private class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;

		@Override
		protected Bitmap doInBackground(String... urlString) {

			// A client is built per download with 5000 ms connect and read timeouts.
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			try {
				final URL url = new URL(urlString[0]);
				HttpGet request;
				request = new HttpGet(url.toURI());
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(instream);
				// The URL is opened a second time and decoded again; this second decode is the
				// bitmap returned, replacing the one decoded from the client response.
				InputStream urlStream = url.openStream();
				bitmap = BitmapFactory.decodeStream(urlStream);
				urlStream.close();

			} catch (Exception e) {
				try{
					Log.e("log_bitmap", "Error parsing data " + e.toString());
				}catch (Exception ex){
					Log.d("Background Task", ex.toString());
				}
			}
			// Runs on both the success and the exception path, releasing the client's connections.
			client.getConnectionManager().shutdown();  

			//---------------------------
			return bitmap;
		}

		protected void onPostExecute(Bitmap bmp) {

			try {

				// QR 재호출이 아닐 때
				if (bitmapFlag == 0) {	  
					// On first load each result is appended. For non-type6, index 0 is shown as
					// the QR and index 2 as the profile.
					bitmapArray.add(bmp); // QRcode, logo, profile 순서
					//------------------------------------------
					if(!idcardTYPE.equals("type6")) {
						qrImg.setImageBitmap(bitmapArray.get(0)); //QRcode
						// Before three bitmaps have arrived, get(2) throws
						// IndexOutOfBoundsException, which the catch below logs after the QR image
						// has been set.
						if (bitmapArray.get(2) != null) {
							profileImg.setImageBitmap(bitmapArray.get(2)); //profile
						}
					}else if(idcardTYPE.equals("type6")){
						// type6 downloads only the profile, so index 0 is the profile photo.
						profileImg.setImageBitmap(bitmapArray.get(0)); //profile
					}

				}
				else {
					//------------------------------------------
					qrImg.setImageBitmap(bmp); //QRcode
					//------------------------------------------
				}

			} catch (Exception e) { Log.e("log_image", e.toString()); }
		}
	}
	//----------------------------------- URL을 이용해 bitmap 생성 ------------------------------//

	//******************************************* 종료 처리 ******************************************//
	public boolean onKeyDown(int keyCode, KeyEvent event) {	// 키 이벤트 처리

		// Back removes the refresh callback and finishes, then still passes the event to the
		// default handling.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				//👹
				mHandler.removeCallbacks(updateQR);
				//👹
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}			

	@Override
	protected void onDestroy() {	// 새로고침 등 어떤 종료든 5분 QR 갱신을 멈춤
		super.onDestroy();
		// Removing the callback keeps updateQR from reposting and starting network tasks after the
		// activity is gone, whatever ended it.
		mHandler.removeCallbacks(updateQR);
	}

	//👹프로필 이미지 변경 -----------------------------------------------------------------------------------------------------------

	public void CheckPermission() {

		// Both storage permissions must be granted to open the photo dialog directly.
		int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		if (writePermission == PackageManager.PERMISSION_GRANTED &&
				readPermission == PackageManager.PERMISSION_GRANTED) {
			showPhotoPopup();
		} else {
			// Request code 1000 is what onRequestPermissionsResult checks for.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
	}


	//권한 요청에 대한 결과 처리
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grandResults) {
		// Results for any other request code are ignored.
		if (requestCode == 1000) {
			Boolean checkResult = null;

			// Any non-granted first result marks the request false, while a granted one sets it
			// true. So when grandResults[0] is granted, the last permission in the array decides
			// the outcome, e.g. [denied write, granted read] ends true.
			for (int i = 0; i < permissions.length; i++) {

				if (grandResults.length > 0 && grandResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
						if (checkResult == null || !checkResult.booleanValue()) {
							checkResult = Boolean.valueOf(true);
						}
					} else {
						checkResult = Boolean.valueOf(false);
					}
				} else {
					checkResult = Boolean.valueOf(false);
				}
			}

			// Empty arrays leave checkResult null, which counts as a denial and shows the settings
			// hint.
			if (Boolean.TRUE.equals(checkResult)) { // 빈 결과(요청 중단)는 거부로 처리
				showPhotoPopup();
			} else {
				LC.clickerToast(this,"해당 권한을 허용하지 않아 프로필 업로드 기능을 이용하실 수 없습니다.\n휴대폰 설정 → 애플리케이션 관리 → " + ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_NAME + " → 권한 → 저장공간, 카메라 모두 허용해주시기 바랍니다.");

			}
		}
	}

	private void showPhotoPopup() {
		DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doTakePhotoAction();
			}

		};

		DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doTakeAlbumAction();
			}

		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		AppDialog.Builder alertDialog = new AppDialog.Builder(this);

		alertDialog.SetCenterText(true).setTitle("사진선택")
				.setPositiveButton("앨범선택", albumListener)
				.setNegativeButton("취소", cancelListener);
		// The dialog offers an album pick (positive button) and cancel (negative); it is kept in
		// ShowAlert.
		ShowAlert = alertDialog.create();
		ShowAlert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop returns here before mImageCaptureUri is used.
		if (resultCode != RESULT_OK) { // 선택이나 크롭을 취소한 경우
			return;
		}

		switch (requestCode) {
			case PICK_FROM_ALBUM: // 앨범사진 선택 요청
			{
				// 이미지 URI 설정
				if (data != null) {
					try{
						// On failure Main is started, but control still falls through to the crop
						// request below.
						mImageCaptureUri = data.getData();
					}catch(Exception e) { startActivity(new Intent(this, Main.class)); }
				}
			}
			// With no break above, an album result falls through into this block, so both album
			// and camera results go on to the crop request using mImageCaptureUri.
			case PICK_FROM_CAMERA: // 사진 선택 후 크롭 요청
			{
				// 크롭 요청 전 이미지 접근 권한 지정
				grantUriPermission("com.android.camera", mImageCaptureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);	

				// Permission is granted to the camera package before the crop intent runs, so the
				// cropper can read and write the image URI.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// Requests a 350x350 square crop that returns its data in the result; the result
				// arrives as CROP_FROM_CAMERA.
				intent.putExtra("outputX", 350); 
				intent.putExtra("outputY", 350);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);

				startActivityForResult(intent, CROP_FROM_CAMERA);
				break;
			}
			case CROP_FROM_CAMERA: // 크롭 요청 후
			{
				if (data != null) {
					try {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// The preview is loaded from mImageCaptureUri, the picked or captured
							// image, not from the crop's returned data.
							profileImg.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri));
						}
						// doFileUpload does network I/O, so it runs on AsyncTask's shared executor
						// rather than the UI thread.
						AsyncTask.execute(new Runnable() { // 선택한 이미지 서버 업로드 (네트워크는 백그라운드에서)
							public void run() { doFileUpload(); }
						});
					}  catch (Exception e) { startActivity(new Intent(this, Main.class)); }
				}
				break;
			}
		}
	}

	// 카메라 사진 촬영 요청 함수
	private void doTakePhotoAction() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The current millis make each capture file name unique.
		String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".libtech";

		// Above Android N, a FileProvider content URI is used, and every activity able to handle
		// the capture intent is granted read and write on it; older versions use a plain file URI.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			mImageCaptureUri = FileProvider.getUriForFile(
					this, "{kr.ac.ghc.lib}.fileprovider", new File(Environment.getExternalStorageDirectory(), fileName));

			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo resInfo : resInfoList) {
				grantUriPermission(resInfo.activityInfo.packageName, mImageCaptureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		} else {
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		}

		// "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the photo to
		// mImageCaptureUri.
		intent.putExtra("output", mImageCaptureUri);

		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	// 앨범 사진 선택 요청 함수
	private void doTakeAlbumAction() {
		// Opens an image picker whose result comes back as PICK_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	//절대경로 구하는 함수
	public String getPath(Uri uri)
	{
		String[] projection = { MediaStore.Images.Media.DATA };

		// Reads the file path column for the URI; the caller expects at least one row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		startManagingCursor(cursor);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The first row's value is returned.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 업로드 시 파일 사용중 오류 방지용, 임시적으로 복사해놓고 업로드 수행하기 위한 함수
	// 파일 복사 함수
	public File copyFile(String sImgPath) {

		// 업로드 파일 임시 저장용 변수 선언
		File tempFile;

		// 업로드 위치 확인
		String filePath = Environment.getExternalStorageDirectory() + "/android/data/kr.ac.ghc.lib/profile/";
		// Creates the profile directory under external storage when it is missing.
		File filePathDir = new File(filePath);

		// 디렉토리가 존재하지 않을 시 폴더 생성
		if(!filePathDir.exists()) { filePathDir.mkdirs(); }

		// 절대 경로를 통해 bitmap 생성
		Bitmap bitmap = BitmapFactory.decodeFile(sImgPath);

		// 임시 파일 이름 지정
		tempFile = new File(filePath + "profile_" + LC.GetSkyDateTimeRandom() + ".png");
		OutputStream out = null;

		// 생성한 bitmap을 temp로 저장
		try {

			// The decoded source is re-encoded as JPEG at quality 100 into the temp file. The file
			// is returned even when writing fails, since errors are only printed.
			tempFile.createNewFile(); // temp 파일 생성
			out = new FileOutputStream(tempFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // bitmap 파일 저장

		} catch (Exception e) { e.printStackTrace();
		} finally { try{ if (out != null) out.close(); } catch(IOException e){ e.printStackTrace(); } }

		// 수행 완료 후, 임시 파일 반환
		return tempFile;
	}

	// 저장한 사진 업로드 수행 함수
	public void doFileUpload() {
		// Runs on a background thread after a crop, using the mImageCaptureUri that was set when
		// the photo was picked or captured.
		try {
			// 업로드 파일의 절대 경로 이름
			localImgPath = getPath(mImageCaptureUri);

			// 임시 파일로 복사 후 전달
			File sourceFile = copyFile(localImgPath);

			// The upload reads the temp copy rather than the source path.
			FileBody filebody = new FileBody(sourceFile);
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();

			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			//학생증 프로필사진변경
			multipartEntity.addPart("l_file_upload", filebody);
			//ID 정보 추가
			multipartEntity.addPart("id", new StringBody(clickerUserID, ContentType.TEXT_PLAIN));
			multipartEntity.addPart("pw", new StringBody(clickerUserPW, ContentType.TEXT_PLAIN));

			//전송
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Posts the multipart body of the file, id and pw to the profile upload endpoint under
			// the library URL.
			HttpPost httpPost = new HttpPost(((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL + "/Account/ClickerProfileUpload");

			httpPost.setEntity(multipartEntity.build());

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();

			final int statusCode = response.getStatusLine().getStatusCode();
			// The response body is consumed so the connection can be released before the client
			// shuts down; the status is not acted on.
			EntityUtils.consume(resEntity);
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//👹---------------------------------------------------------------------------------------------------------------------------
}
