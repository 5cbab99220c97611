package kr.ac.ralrator.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageAdapter extends BaseAdapter {
    private Context context;

    private final String[] mobileValues_osboolean;
    private final String[] mobileValues_os;
    private final String[] mobileValues_badge;
    
    public ImageAdapter(Context context,
    		String[] mobileValues_osboolean,
    		String[] mobileValues_os,
    		String[] mobileValues_badge) {
        this.context = context;
        this.mobileValues_osboolean = mobileValues_osboolean;
        this.mobileValues_os = mobileValues_os;
        this.mobileValues_badge = mobileValues_badge;
    }

    public int getCount() {
        return mobileValues_osboolean.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }
    String mobile_boolean;
    int flag = 1;
    SharedPreference share = new SharedPreference(); 
    
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;

        // A recycled view is kept only when it already shows this position's menu item.
        if (convertView == null || !mobileValues_osboolean[position].equals(((TextView) convertView
                .findViewById(R.id.grid_item_title_gone)).getText().toString())) {

        	LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            grid = new View(context);
            grid = inflater.inflate(R.layout.iconmenu_display, null);

            String Row = share.getSharedPreference(context,"enterRow");
            
            //처음 한 번은 enterRow의 값이 empty가 아니라면 해당 값을 Row에 넣어주고 아니면 그냥 mobileValues_osboolean을 넣어준다.
            if(Row.equals("empty")||flag!=1)
            {
            	Row = mobileValues_osboolean[position];         
            }
            else
            {
            	position=4;
            	flag=2;
            }
            mobile_boolean = Row;
            
            TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
            TextView textView_gone = (TextView) grid.findViewById(R.id.grid_item_title_gone);
            //숨겨진 텍스트뷰에 원래의 파라미터 값을 넣어둔다.
            textView_gone.setText(mobileValues_osboolean[position]);
            
            ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);

            //좌석버튼: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("seat_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.seat);
                imageView.setImageResource(R.drawable.seat);
            } 

            //멀티매체실: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("media_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.multi);
                imageView.setImageResource(R.drawable.media);
            } 
          
            //studyroom: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("study_true")) {   
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.study);
                imageView.setImageResource(R.drawable.studyroom);
            } 
            
          //locker: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("locker_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.locker);
            	imageView.setImageResource(R.drawable.locker);
            }

          //carrel: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("carrel_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.carrel);
            	imageView.setImageResource(R.drawable.carrel);
            }
            
            //id card 파라미터 true일 경우 실행
            if (Row.equals("idcard_true")||Row.equals("exuser_qrcode_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.idcard);
                imageView.setImageResource(R.drawable.idcard);
                
            } 
            
            //nfc 파라미터 nfc_true일 경우 실행
            if (Row.equals("nfc_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.nfc);
                imageView.setImageResource(R.drawable.nfc_blue);
                
            } 
            
            //나의 일정이용: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("schedule_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.schedule);
                imageView.setImageResource(R.drawable.schedule);
                				
             	if(!mobileValues_badge[position].equals("") && !mobileValues_badge[position].equals("0"))
				{
					TextView badgeView = (TextView) grid.findViewById(R.id.badgeCountTxt);
					badgeView.setText(mobileValues_badge[position]);
					badgeView.setVisibility( TextView.VISIBLE);
				}
            }  
      
            //qr코드: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("qrcode_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.qr);
                imageView.setImageResource(R.drawable.qrcode);
                
            } 
            
            //library 메인화면: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("homepage_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.libr);
                imageView.setImageResource(R.drawable.library);
            } 
                      
            //알림센터: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("push_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.msg); 
                imageView.setImageResource(R.drawable.msg);
                
            } 
                                  
            //myclicker information: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 "MyClicker"를 보여준다.
            if (Row.equals("myclicker_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText("MyClicker"); 
                imageView.setImageResource(R.drawable.myclicker);
            } 
            
         // 비콘: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("beacon_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.beacon);
                imageView.setImageResource(R.drawable.beacon);
            }      
            
            // WIFI: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("wifi_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.wificonfirm); 
                imageView.setImageResource(R.drawable.wifi);    
            } 
                     

          //App 출입관리: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("app_singin_true")) { 
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.appsignin); 
                imageView.setImageResource(R.drawable.app_manage);    
            } 
            
            //시간표: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("timetable_true")) {
            	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.timetable);
                imageView.setImageResource(R.drawable.titme_table);
                
            } 
            
            //도서관가이드: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("guide_true")) {        
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.guide);
            } 
            
            //최신신간: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("newbook_true")) { 

                   textView.setText(mobileValues_os[position]);
                   imageView.setImageResource(R.drawable.newbook);
            } 
            
            //베스트셀러: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("bestbook_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.bestbook);
            } 
            
            //도서현황: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("bookstatus_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.bookstatus);
            } 
                        
            //희망도서: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("wishbook_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.wishbook);
            } 
            
            //공지사항: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("notice_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.notice);
            } 
                        
            //FAQ: 언어가 한국어이거나 설정되지 않은 경우에는 원래의 파라미터 값을, 그 외에는 문자열 리소스를 보여준다.
            if (Row.equals("faq_true")) {
               	if(context.getResources().getConfiguration().locale.getLanguage().equals("ko")||context.getResources().getConfiguration().locale.getLanguage().equals(""))
            		textView.setText(mobileValues_os[position]);
            	else
            		textView.setText(R.string.faq);
                imageView.setImageResource(R.drawable.clicker_faq);
            } 
            
          //d-Book: 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("db_true")) { 
                textView.setText(mobileValues_os[position]);
                imageView.setImageResource(R.drawable.db);
            } 
                      
            //온라인(ebook): 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("ebook_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.ebook);
            } 
            //비밀번호수정(pw_edit_true): 언어와 관계없이 원래의 파라미터 값을 보여준다.
            if (Row.equals("pw_edit_true")) { 
                	
                    textView.setText(mobileValues_os[position]);
                    imageView.setImageResource(R.drawable.edit);
                    
            }
            if(Row.equals("false"))
            {
            	grid.setVisibility(grid.INVISIBLE);
            }
          
        } else {
            grid = (View) convertView;
        }
        return grid;
    }
}
