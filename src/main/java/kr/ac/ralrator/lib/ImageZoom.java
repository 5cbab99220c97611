/*
 * Shows a card code at full screen brightness with screen capture blocked. The intent's
 * "idcardTYPE" extra picks the path: for any value but "type6" the "barcodeID" extra is treated as
 * an image URL, fetched by the LogBitmap task off the main thread and set on the ImageView in
 * onPostExecute; for "type6" the screen turns to landscape and the same extra is drawn locally as
 * a Code 39 barcode by encodeAsBitmap. The activity adds itself to Main.actList, which is shared
 * with its LCCommon helper.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//바코드 이미지를 화면 밝기 최대로 보여주는 화면
public class ImageZoom extends Activity
{	
	ImageView img;
	String Tag = "CHECK!";
	LCCommon LC = new LCCommon();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);	
		Main.actList.add(this);
		LC.actLists = Main.actList;

		img = (ImageView)findViewById(R.id.zoomImg);
		
		Intent intent = getIntent();
		String bar_code = intent.getStringExtra("barcodeID");
		// Both extras are dereferenced or used directly, so the starting intent must carry them; a
		// missing "idcardTYPE" would throw at the equals call below.
		String idcardType = intent.getStringExtra("idcardTYPE");


        /*************************************************
		 * BRIGHTNESS 최대치 SETTING
		*************************************************/
		
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// 1.0f is the window's maximum brightness and applies only while this window is shown, not
		// to the system setting.
		params.screenBrightness = 1.0f;
		getWindow().setAttributes(params);
		
        
        /**************************************************************
		 * 캡쳐 못하도록 막아놓은것
		**************************************************************/	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		

       /*************************************************
		* BAR CODE 생성
		*************************************************/
        if(!idcardType.equals("type6")) {          
        	// The network fetch must not run on the main thread, so it goes through AsyncTask and
        	// the image appears only when onPostExecute runs.
        	new LogBitmap().execute(bar_code);
        } else if(idcardType.equals("type6")) {
        	//화면 가로모드
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            	
        	Bitmap bitmap;

        	try
        	{
        		// If encoding fails and returns null, setting a null bitmap leaves the view empty
        		// rather than throwing.
        		bitmap = encodeAsBitmap(bar_code, BarcodeFormat.CODE_39, 800, 300);


        		img.setImageBitmap(bitmap);
        		
        		
        	} catch (WriterException e) {
        		e.printStackTrace();
        	}
        }
	}



	/**
	 * Returns null both for null contents and when ZXing rejects the input with
	 * IllegalArgumentException, so callers must accept a null bitmap. Each BitMatrix cell becomes
	 * one pixel at index y * width + x; with width 800, the cell at x=5, y=2 lands at 1605.
	 */
	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException 
	{
		String contentsToEncode = contents;
	    if (contentsToEncode == null) 
	    {
	      return null;
	    }
	    Map<EncodeHintType, Object> hints = null;
	    String encoding = guessAppropriateEncoding(contentsToEncode);
	    if (encoding != null) 
	    {
	      // A character-set hint is passed only when some character needs more than one byte;
	      // otherwise hints stays null and the writer uses its default.
	      hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
	      hints.put(EncodeHintType.CHARACTER_SET, encoding);
	    }
	    MultiFormatWriter writer = new MultiFormatWriter();
	    BitMatrix result;
	    try
	    {
	      result = writer.encode(contentsToEncode, format, img_width, img_height, hints);     
	    } 
	    catch (IllegalArgumentException iae) 
	    {
	      return null;
	    }
	    int width = result.getWidth();
	    int height = result.getHeight();
	    int[] pixels = new int[width * height];
	    for (int y = 0; y < height; y++) 
	    {
	      int offset = y * width;
	      for (int x = 0; x < width; x++) 
	      {
	        pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
	      }
	    }

	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    return bitmap;
	}
	/**
	 * Opaque ARGB values, so the barcode has no transparent pixels.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	private static String guessAppropriateEncoding(CharSequence contents)
	{
	    // Very crude at the moment 
	    for (int i = 0; i < contents.length(); i++) 
	    {
	      // Any char above 0xFF falls outside ISO-8859-1; "A1é" (é is 0xE9) yields null, while a
	      // Hangul character yields "UTF-8".
	      if (contents.charAt(i) > 0xFF) 
	      {
	        return "UTF-8";
	      }
	    }
	    return null;
	}

	public class LogBitmap extends AsyncTask<String, Integer, Bitmap>
	{
		Bitmap bitmap = null;
		@Override
		protected Bitmap doInBackground(String... url) {

			final HttpClient client = new DefaultHttpClient();
			HttpParams timeout = client.getParams();
			// Connect and read each time out after 5000 ms, which sends the task to the catch
			// block.
			HttpConnectionParams.setConnectionTimeout(timeout, 5000);
			HttpConnectionParams.setSoTimeout(timeout, 5000);

			HttpGet get = null;		
			
			//아래부분이 bitmap을 가져오기위한 핵심입니다.
			try {
				URL aURL = new URL(url[0]);
				get = new HttpGet(aURL.toURI());
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufferedEntity.getContent();

				bitmap = BitmapFactory.decodeStream(instream);

				InputStream im = aURL.openStream();
				bitmap = BitmapFactory.decodeStream(im);
				im.close();

			} 
			catch(Exception e)
			{
				try {
					Log.e(Tag, "ImageZoom Error parsing data " + e.toString());
				} catch (Exception e1) {
					Log.d("Background Task", e1.toString());
				}
			}
			// The client's connections are shut down whether or not the fetch succeeded.
			client.getConnectionManager().shutdown();

			// Stays null if the failure happens before any decode, so onPostExecute may receive
			// null.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) { 

			try {
				// onPostExecute runs on the UI thread, which is why the view can be touched here.
				img.setImageBitmap(bitmap);
			} 

			catch(Exception e)
			{
				Log.e("log_bitmap", e.toString());
			}

		}
	}
	
}
