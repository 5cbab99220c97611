/*
 * Shows the signed-in user's push-message history. onCreate adds the activity to the shared
 * Main.actList and wires the home button to finish. Only if the network is available does it build
 * a GetMyPushMessage URL with the encrypted user ID and start an AsyncTask. The task downloads
 * JSON in the background. Back on the main thread, it turns each entry of _MyPushData into a map
 * of date, title and message, which the inner ListViewAdapter renders one row at a time.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushList extends Activity implements View.OnClickListener{

	private ArrayList<HashMap<String, Object>> mylist;
	private ListView listview;
	private ListViewAdapter mAdapter;
	LCCommon LC = new LCCommon();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		Main.actList.add(this);
		// LCCommon's activity list is pointed at the same shared list that was just updated.
		LC.actLists = Main.actList;
		
		listview = (ListView) this.findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();
		
		Button homeBtn = (Button)findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(this);
		
		// Without a network, only a toast is shown and the list stays empty.
		if(!LC.GetNetworkInfo(this)){
			Toast.makeText(this, "네트워크 연결상태를 확인하시기 바랍니다.", Toast.LENGTH_LONG).show();
		}else{
			ReadMyPushMessage();
		}
	}
	
	private void ReadMyPushMessage() {
		String Url = ((LibtechGlobal)this.getApplicationContext()).GLOBAL_LIBRARY_URL;
		String key = "/PushService/GetMyPushMessage?Userid=" + LC.GetSpongeEncryptString(LC.GetUserRead(MyPushList.this, "userid"));
		
		Url += key;
		ReadMyPushMessage_AsyncTask task = new ReadMyPushMessage_AsyncTask();
		task.execute(Url);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.homeBtn){
			finish();
		}
	}

	private class ReadMyPushMessage_AsyncTask extends AsyncTask<String, Integer, JSONObject>{	
		JSONObject jsonobject = null;
		
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Any download error is logged and leaves jsonobject null. onPostExecute then
				// skips it silently.
				jsonobject = new JSONmethod().downloadUrl(params[0], MyPushList.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			if(jsonobject != null){
				try {
					// getJSONArray throws when the key is missing or is not an array, so that case
					// ends in the toast below and never reaches the null check.
					JSONArray jsonArray = jsonobject.getJSONArray("_MyPushData");
					if(jsonArray != null){
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject JO = jsonArray.getJSONObject(i);
							
							// The first 16 characters of the message ID are used as the date, with
							// each 시 replaced by a colon.
							String sub_date = JO.getString("PushStringId").substring(0, 16).replace("시", ":");
							map.put("l_date", sub_date);
							map.put("l_title", JO.getString("PushStringTitle"));
							map.put("l_message", JO.getString("PushStringMessage"));
							mylist.add(map);
						}
						// A fresh adapter is set over mylist after all the items have been added.
						mAdapter = new ListViewAdapter(MyPushList.this, mylist);
						mAdapter.notifyDataSetChanged();
						listview.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					LC.clickerLongToast(MyPushList.this, "푸쉬메시지 리스트를 불러올 수 없습니다. 다시 실행해보시기 바랍니다.");
				}
			}
		}
	}
	
	public class ListViewAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	    
	    public ListViewAdapter(Context c, List<HashMap<String, Object>> data) {
	    	this.mData = data;
	    }
	    
	    public int getCount() {
	        return mData.size();
	    }

	    /**
	     * Returns the position itself, not the row's map.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;

	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// A new row view is inflated on every call, and convertView is not reused.
	    	View view = getLayoutInflater().inflate(R.layout.pushmsglistview, parent, false);

    		TextView text_pushDate = (TextView)view.findViewById(R.id.text_pushDate);
    		TextView text_pushtitle = (TextView)view.findViewById(R.id.text_pushtitle);
    		TextView text_pushmessage = (TextView)view.findViewById(R.id.text_pushmessage);
    		
    		text_pushDate.setText((String)mData.get(position).get("l_date"));
    		text_pushtitle.setText((String)mData.get(position).get("l_title"));
    		text_pushmessage.setText((String)mData.get(position).get("l_message"));

	    	return view;
	    }
	    
	}
}
