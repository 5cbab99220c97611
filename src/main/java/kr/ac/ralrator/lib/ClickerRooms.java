/*
 * Shows the clicker rooms loaded from the library server as a list and sends the user onward when
 * a row is tapped. onCreate reads the caller's extras and the stored credentials. ReadRooms then
 * builds the URL and starts ReadRooms_AsyncTask, whose onPostExecute parses the JSON array chosen
 * by strSearchPoint into mylist and binds it through ListViewAdapter. A row tap copies that row's
 * id, name, IP list and group code into the param_ fields, which the later steps read. The tap
 * then goes straight to WifiProcess, or first through BluetoothPermissionCheck,
 * BluetoothConnectCheck and BeaconProcess, whose dialogs and checks can fall back to WifiProcess.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two kinds of state are kept here. The str, groupCode and beacon fields hold the caller's context
 * for the whole life of the screen. The param_ fields hold the last tapped row, and both the Wi-Fi
 * and beacon flows read them when they build the next Intent.
 */
public class ClickerRooms extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {

    // Declare Variable  
    private ListView listview;
    /**
     * One map per room, keyed by the JSON field names and holding String values. onPostExecute
     * appends to it and the refresh button clears it. The adapter wraps this same list, so
     * clearing it and calling notifyDataSetChanged empties the rows shown.
     */
    private ArrayList<HashMap<String, Object>> mylist;
    /**
     * Null until a load parses without a JSONException. Each such load replaces it.
     */
    private ListViewAdapter mAdapter;
    private Button refreshBtn, homeBtn;

    private AppDialog ShowAlert;

    /**
     * Selects which JSON array onPostExecute reads. If it matches none of the three LC room types,
     * no rows are added.
     */
    private String strSearchPoint = "";
    /**
     * A value of "1" makes WifiProcess call DoClickerWifiAction after a passing range check. It is
     * also forwarded to the beacon scan screen.
     */
    private String strGateConfirm = "";
    /**
     * When non-empty, it is sent to the server as the groupcode query parameter.
     */
    private String groupCode = "";
    /**
     * Forwarded unchanged to ClickerWebView by WifiProcess.
     */
    private String beaconID = "";
    private String beaconCheck = "";
    /**
     * A value of "yes" sends every row tap straight to WifiProcess, skipping all Bluetooth checks.
     */
    private String beaconPass="";

    /**
     * Filled by the row tap from the row's views. They stay empty until the first tap.
     */
    private String param_id;
    private String param_title;
    private String param_ipList;
    private String param_beaconGruop;

    /**
     * Starts at 0, so the refresh button does nothing until the first load has ended.
     */
    int refreshFlag = 0;

    /**
     * Gives the selection fields empty values rather than null until a row tap fills them.
     */
    public ClickerRooms() {
        param_id = "";
        param_title = "";
        param_ipList="";
        param_beaconGruop="";
    }

    /**
     * These start empty, so onCreate always reads the stored values. An empty user id makes every
     * row tap take the Wi-Fi path.
     */
    String struserid = "";
    String struserpassword = "";

    @Override
    @SuppressWarnings("ResourceType")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above Froyo, turns off every thread-policy check, so blocking calls made on the UI
        // thread are neither reported nor penalised.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        LC.MenuSetting(ClickerRooms.this);
        // Registers this screen in the shared activity list and points LC at that same list
        // object.
        Main.actList.add(this);
        LC.actLists = Main.actList;

        if (struserid == null || struserid.equals("")) {
            struserid = LC.GetUserRead(this, "userid");
        }

        if (struserpassword == null || struserpassword.equals("")) {
            struserpassword = LC.GetUserRead(this, "userpassword");
        }

        // Get the Intent that started this activity

        final Intent intent = getIntent();
        // Each extra replaces its "" default only when present. Missing extras therefore leave
        // empty strings, and the later equals calls on these fields have a value to compare.
        if (intent != null) {

            if (intent.getStringExtra("searchpoint") != null) {
                strSearchPoint = intent.getStringExtra("searchpoint");
            }

            if (intent.getStringExtra("gateconfirm") != null) {
                strGateConfirm = intent.getStringExtra("gateconfirm");
            }

            if (intent.getStringExtra("groupcode") != null) {
                groupCode = intent.getStringExtra("groupcode");
            }

            if (intent.getStringExtra("beaconid") != null) {
                beaconID = intent.getStringExtra("beaconid");
            }
            if (intent.getStringExtra("beaconYN") != null) {
                beaconCheck = intent.getStringExtra("beaconYN");
            }
            if (intent.getStringExtra("pass") != null) {
                beaconPass = intent.getStringExtra("pass");
            }

        }

        TextView headerTitle = (TextView) findViewById(R.id.adminRoomTitle);

        final String lancode=share.getSharedPreference(this, "lancode");

        Intent getTitle = getIntent();

        // With the stored language "ko", the header shows the title extra from the intent. Any
        // other language shows the fixed seat string resource.
        if(lancode.equals("ko")) {
            headerTitle.setText(getTitle.getStringExtra("title"));
        }else{
            headerTitle.setText(R.string.seat);
        }

        // Find Button
        refreshBtn = (Button) findViewById(R.id.btnresearch);
        homeBtn = (Button) findViewById(R.id.homeBtn);

        refreshBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);

        listview = (ListView) findViewById(android.R.id.list);
        mylist = new ArrayList<HashMap<String, Object>>();
        ReadRooms();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Reads the values back from the row's views, which getView filled from mylist,
                // including the views that hold the group code, IP list and validation flag.
                TextView txtId = (TextView) view.findViewById(R.id.item_room_id);
                TextView txtName = (TextView) view.findViewById(R.id.item_room_name);
                TextView txtGcode = (TextView) view.findViewById(R.id.item_group_code);
                TextView txtIplist = (TextView) view.findViewById(R.id.item_ip_list);
                String bluetoothValidation = ((TextView) view.findViewById(R.id.item_beacon_validation)).getText().toString();

                param_id         = txtId.getText().toString().trim();
                param_title      = txtName.getText().toString().trim();
                param_ipList     = txtIplist.getText().toString().trim();
                param_beaconGruop = txtGcode.getText().toString().trim(); //블투 그룹 코드

                // Chooses the route. "yes" in beaconPass always means Wi-Fi. Otherwise Wi-Fi is
                // also used when there is no user id, when the row's flag is anything but exactly
                // "true", or when the group code is empty. For example, a logged-in user tapping a
                // row with flag "true" and a non-empty group code goes to
                // BluetoothPermissionCheck. The same row with flag "" goes to WifiProcess.
                if (beaconPass.equals("yes")) {
                    WifiProcess();
                } else if(struserid.equals("") || !bluetoothValidation.equals("true") || param_beaconGruop.equals("")){
                    WifiProcess();
                } else{
                    BluetoothPermissionCheck();
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Marks a move to the background when the window had already lost focus before the stop.
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    Boolean isWindowFocused = false;
    Boolean isAppWentToBg = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Keeps the latest focus state for onStop to read.
        isWindowFocused = hasFocus;

        if (hasFocus) {
            isWindowFocused = true;
        }
    }


    /** clicker RoomList */
    private void ReadRooms() {

        // Joins the application's base library URL with the room-information endpoint, both read
        // from the LibtechGlobal application object.
        String nextURL = ((LibtechGlobal) this.getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal) this.getApplicationContext()).g_clicker_get_reading_room_brief_information;

        // Without a group code, the server gets the bare endpoint with no query string.
        if(groupCode != null && !groupCode.equals("")) {
            nextURL = nextURL+"?groupcode="+groupCode;
        }

        // Runs the download off the UI thread. The rows appear only when onPostExecute binds them.
        new ReadRooms_AsyncTask().execute(nextURL);
    }

    /** Json에서 호출 처리 **/
    private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Stays null when downloadUrl throws, and that null is what onPostExecute receives.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Any failure is logged and null is returned. onPostExecute leaves the list as it
                // was for null and only lets the refresh button load again.
                jsonobject = new JSONmethod().downloadUrl(params[0], ClickerRooms.this);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject MyJson) {
            // The load has ended, whether or not it succeeded, so the refresh button may load again.
            // onClick reloads only while this is 1, so a second tap during a load cannot append a
            // duplicate set of rows to mylist.
            refreshFlag = 1;
            if (MyJson != null) {
                try {
                    int json_size = 0;
                    JSONArray getArray = null;
                    // Each room type reads its own array name. getJSONArray throws when that name
                    // is missing from the response, which ends the parse with the try-again toast
                    // before any row is added.
                    if (strSearchPoint.equals(LC.ReadingRoomType)) {
                        getArray = MyJson.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
                    } else if (strSearchPoint.equals(LC.MediaRoomType)) {
                        getArray = MyJson.getJSONArray("_Model_lg_clicker_media_room_brief_list");
                    } else if (strSearchPoint.equals(LC.LockerRoomType)) {
                        getArray = MyJson.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
                    }

                    if(getArray != null ) {
                        int size = getArray.length();
                        json_size = size;
                        // Walks every element, index 0 to length-1. The twelve getString keys
                        // below are required, so an element missing any of them throws. The rows
                        // already appended then stay in mylist, and the adapter step is skipped.
                        for (int i = 0; i <= json_size - 1; i++) {


                            HashMap<String, Object> map = new HashMap<String, Object>();
                            JSONObject object = getArray.getJSONObject(i);


                            map.put("l_id", object.getString("l_id"));
                            map.put("l_room_name", object.getString("l_room_name"));
                            map.put("l_order", object.getString("l_order"));
                            map.put("l_count", object.getString("l_count"));
                            map.put("l_occupied", object.getString("l_occupied"));
                            map.put("l_open_mode", object.getString("l_open_mode"));
                            map.put("l_absent", object.getString("l_absent"));
                            map.put("l_percentage", object.getString("l_percentage"));
                            map.put("l_class", object.getString("l_class"));
                            map.put("l_location_note", object.getString("l_location_note"));
                            map.put("l_tooltip", object.getString("l_tooltip"));
                            map.put("l_percentage_integer", object.getString("l_percentage_integer"));

                            // The group code, IP list and beacon validation keys are optional. opt
                            // returns null for an absent key, and the row then stores "" instead.
                            Object jso_obj = object.opt("l_group_code");
                            if (jso_obj != null) {
                                map.put("l_group_code", object.getString("l_group_code"));
                            } else {
                                map.put("l_group_code", "");
                            }

                            if (object.opt("l_ip_group_permit") != null) {
                                // The IP list is trimmed here. The tap handler also trims what it
                                // reads back from the view.
                                map.put("l_ip_group_permit", object.getString("l_ip_group_permit").trim());
                            } else {
                                map.put("l_ip_group_permit", "");
                            }

                            if (object.opt("l_flag_beacon_validation") != null) {
                                map.put("l_flag_beacon_validation", object.getString("l_flag_beacon_validation"));
                            } else {
                                map.put("l_flag_beacon_validation", "");
                            }

                            mylist.add(map);
                        }
                    }

                    // Each load builds a new adapter over the same mylist and sets it on the
                    // ListView, which redraws every row.
                    mAdapter = new ListViewAdapter(ClickerRooms.this,
                            mylist);
                    mAdapter.notifyDataSetChanged();
                    listview.setAdapter(mAdapter);
                } catch (JSONException e) {
                    LC.clickerToast(ClickerRooms.this, getString(R.string.tryAgain));
                }
            }
        }
    }

    /** 좌석 표시 색상 처리 ListAdapter*/
    public class ListViewAdapter extends BaseAdapter {

        /**
         * Holds the very list passed in, not a copy, so mylist changes show after
         * notifyDataSetChanged.
         */
        private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

        public ListViewAdapter(Context ctx, List<HashMap<String, Object>> list) {
            mData = list;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = getLayoutInflater().inflate(R.layout.roomlistviews4,
                    parent, false);
            TextView txtId = (TextView) v.findViewById(R.id.item_room_id);
            TextView txtName = (TextView) v.findViewById(R.id.item_room_name);
            TextView txtCount = (TextView) v.findViewById(R.id.item_room_count);
            TextView txtOccupied = (TextView) v.findViewById(R.id.item_occupied);
            TextView txtStatus = (TextView) v.findViewById(R.id.item_room_status);
            TextView txtGcode = (TextView) v.findViewById(R.id.item_group_code);
            TextView txtIplist = (TextView) v.findViewById(R.id.item_ip_list);
            TextView txtPass = (TextView) v.findViewById(R.id.item_beacon_validation);

            ProgressBar item_progressbar = (ProgressBar) v.findViewById(R.id.item_progressbar);

            // The occupancy percentage drives both the bar fill and its colour. Non-numeric text
            // leaves it at 0. Above 79 uses seekbar_bg3, 50 to 79 uses seekbar_bg2, and the rest
            // use seekbar_bg1. So "80" gives bg3, "79" gives bg2, and "49" or "n/a" give bg1. A
            // digit run too large for an int passes isNumeric but makes parseInt throw.
            int progres = 0;
            if (isNumeric((String) mData.get(position).get("l_percentage_integer"))) {
                progres = Integer.parseInt((String) mData.get(position).get("l_percentage_integer"));
            }

            if (progres > 79) {
                item_progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
            } else if (progres > 49) {
                item_progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
            } else {
                item_progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
            }

            item_progressbar.setProgress(progres);

            txtId.setText((String) mData.get(position).get("l_id"));
            txtName.setText((String) mData.get(position).get("l_room_name"));
            txtCount.setText((String) mData.get(position).get("l_count"));
            txtOccupied.setText((String) mData.get(position).get("l_occupied"));

            // When l_open_mode is exactly "운영중", the status shows a red "Full" only if l_count is
            // above 0 and l_absent is "0". Otherwise the status is hidden. l_count must parse as
            // an int here, or parseInt throws.
            String tmpOpen_mode = mData.get(position).get("l_open_mode").toString();
            if (tmpOpen_mode.equals("운영중")) {
                if (Integer.parseInt(mData.get(position).get("l_count").toString()) > 0) {
                    if (mData.get(position).get("l_absent").toString().equals("0")) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Full");
                        txtStatus.setTextColor(Color.rgb(255, 0, 18));
                    } else {
                        txtStatus.setVisibility(View.GONE);
                    }
                } else {
                    txtStatus.setVisibility(View.GONE);
                }
            } else {
                // Any other mode shows its own text. Modes containing "휴실중" or "정비중" are also
                // shown in dark red, and the whole row gets a light grey background.
                if (mData.get(position).get("l_open_mode").toString().contains("휴실중") || mData.get(position).get("l_open_mode").toString().contains("정비중")) {
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(mData.get(position).get("l_open_mode").toString());
                    txtStatus.setTextColor(Color.rgb(165, 0, 0));
                    v.setBackgroundColor(Color.rgb(247, 248, 249));
                } else {
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText(mData.get(position).get("l_open_mode").toString());
                }
            }

            // These views carry the group code, IP list and validation flag for the row tap
            // handler to read back.
            txtGcode.setText((String) mData.get(position).get("l_group_code"));
            txtIplist.setText((String) mData.get(position).get("l_ip_group_permit"));
            txtPass.setText((String) mData.get(position).get("l_flag_beacon_validation"));

            return v;
        }
    }

    /**
     * 스크롤 처리
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 스크롤 처리
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        int lastInScreen = firstVisibleItem + visibleItemCount;

        if ((lastInScreen >= totalItemCount) && (totalItemCount != 0)) {
            Log.i("tag", "test ReSearch Ok");

        }

    }

    /**
     * 숫자 체크
     */
    public boolean isNumeric(String str) {

        // Checks that the text is one optionally signed digit run. "45" and "-3" give true; "",
        // "45%" and "1-2" give false.
        return str.matches("[+-]?\\d+");

    }

    /**
     * 버튼 클릭
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnresearch:
                // Clears the old rows before reloading, because onPostExecute appends to mylist.
                // refreshFlag returns to 1 when that load ends. mAdapter is still null while no
                // load has succeeded.
                if (refreshFlag == 1) {
                    mylist.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    ReadRooms();

                    refreshFlag = 0;
                }
                break;

            // Closes this screen only. Other entries in the shared activity list stay open.
            case R.id.homeBtn:
                ClickerRooms.this.finish();
                break;
        }
    }

    //region bluetooth module
    SharedPreference share = new SharedPreference();
    LCCommon LC = new LCCommon();
    BluetoothAdapter adapter;
    /**
     * Set by BluetoothPermissionCheck and onRequestPermissionsResult, and read by
     * BluetoothConnectCheck to choose the beacon or Wi-Fi path.
     */
    boolean btPermission = false;

    /**
     * With permission, a radio that is off or turning off brings up a dialog. Confirming enables
     * the radio and goes on to BeaconProcess, while cancelling goes to WifiProcess. Any other
     * radio state goes straight to BeaconProcess. Without permission, WifiProcess runs. A
     * SecurityException shows a retry toast and opens no next screen.
     */
    public void BluetoothConnectCheck() {
        try {
            if (btPermission) {//블투 권한이 있는 경우
                adapter =   BluetoothAdapter.getDefaultAdapter();
                if (adapter.getState() == BluetoothAdapter.STATE_OFF || adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                    ShowAlert = new AppDialog.Builder(ClickerRooms.this)
                            .setTitle(getString(R.string.checkBluetoothConn))
                            .setPositiveButton(getString(R.string.check),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            adapter.enable();
                                            // enable() only starts switching the radio on.
                                            // BeaconProcess opens the scan screen after a 1500 ms
                                            // delay.
                                            BeaconProcess();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    WifiProcess();
                                    ShowAlert.cancel();
                                }
                            }).create();
                    ShowAlert.show();
                } else {
                    BeaconProcess();
                }
            } else {
                WifiProcess();
            }
        } catch (SecurityException e){
            LC.clickerToast(ClickerRooms.this, "다시 실행해보시기 바랍니다.");
        }
    }

    public void BeaconProcess(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Stays true below Android 9, so older devices go to the scan without a location check.
        // From 9 on, the GPS provider must be enabled.
        boolean GpsStatus = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9.0이상
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        if(GpsStatus) {
            final Handler handler = new Handler();
            // Posts to a Handler made on the UI thread. After 1500 ms it opens SeatListBleScan
            // with NO_HISTORY, so that screen is not kept in the back stack. The searchpoint sent
            // is always LC.ReadingRoomType.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ClickerRooms.this, SeatListBleScan.class);
                    intent.putExtra("searchpoint", LC.ReadingRoomType);
                    intent.putExtra("customtitle", param_title);
                    intent.putExtra("id", param_id);
                    intent.putExtra("beacongroup", param_beaconGruop);
                    intent.putExtra("gateconfirm", strGateConfirm);
                    intent.putExtra("iplist", param_ipList);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }, 1500);
        }else{
            // With location off, the scan is not started. The dialog's confirm button falls back
            // to WifiProcess.
            ShowAlert = new AppDialog.Builder(ClickerRooms.this)
                    .setTitle("안드로이드 파이(9.0) 버전 이상은 위치서비스를 활성화한 후에 비콘 스캔이 가능합니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WifiProcess();
                        }
                    }).create();
            ShowAlert.show();
        }
    }

    public void WifiProcess() {
        boolean wifiCheck = false;
        String macAddress="";
        // The application flag string "true" selects the device Wi-Fi MAC address for the range
        // check. Any other value selects the Wi-Fi IP address.
        if (((LibtechGlobal) this.getApplication()).Return_Wifi_Mac_Address.equals("true")) {
            macAddress = LC.GetWifiMacAddress(this);
        } else {
            macAddress = LC.WifiIpAddress(this);
        }

        // Checks the address against the tapped row's allowed list.
        wifiCheck = LC.IsValidIpRange(ClickerRooms.this, param_ipList, macAddress);

        // A failed check only skips the toast and the gate action. ClickerWebView below opens in
        // either case.
        if(wifiCheck){
            LC.clickerToast(ClickerRooms.this, getString(R.string.wifiOK));

            if (strGateConfirm.equals("1")) {
                LC.DoClickerWifiAction(ClickerRooms.this, param_beaconGruop);
            }
        }

        // Opens the web view for the tapped room with NO_HISTORY and CLEAR_TOP, passing the beacon
        // id that came with this screen's intent.
        Intent intent = new Intent(ClickerRooms.this, ClickerWebView.class);
        intent.putExtra("searchpoint", LC.ReadingRoomType);
        intent.putExtra("customtitle", param_title);
        intent.putExtra("id", param_id);
        intent.putExtra("beaconid", beaconID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * From Android 6 on, LC reports "ok" or a comma-separated list of the permissions still
     * missing. That list is requested under code 1000, and the answer arrives in
     * onRequestPermissionsResult. Below 6, permission is taken as granted and the Bluetooth check
     * runs at once.
     */
    public void BluetoothPermissionCheck(){
        //버전 check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//안드로이드 6(M)이상 일 경우 권한 실행함
            String permissionStr = LC.IsAllowedLocationPermission(ClickerRooms.this);

            if (permissionStr.equals("ok")) {
                btPermission = true;
                BluetoothConnectCheck();
            } else {
                btPermission = false;
                requestPermissions(permissionStr.split(","), 1000);
            }
        }else{
            btPermission = true;
            BluetoothConnectCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a comma-separated list of the denied permission names, and any denial clears
        // isPermit. For example, with a fine-location permission and a Bluetooth scan permission
        // both denied, failPermission holds both names, and showstr becomes "위치, 근처 기기".
        if(requestCode == 1000){
            String showstr = "";
            String failPermission = "";
            boolean isPermit = true;

            for(int i = 0; i< grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!LC.isNullOrWhiteSpace(failPermission)) {
                        failPermission += ",";
                    }
                    failPermission += permissions[i].toString();
                    isPermit = false;
                }
            }

            // An interrupted request delivers empty arrays
            if(permissions.length > 0 && (permissions[0].toLowerCase().contains("location") || permissions[0].toLowerCase().contains("bluetooth"))) {
                if(isPermit == true) {
                    btPermission = true;
                    BluetoothConnectCheck();
                }else {
                    btPermission = false;

                    if (failPermission.toLowerCase().contains("location")) {
                        showstr += "위치";
                    }

                    if (failPermission.toLowerCase().contains("bluetooth")) {
                        if (!LC.isNullOrWhiteSpace(showstr)) {
                            showstr += ", ";
                        }
                        showstr += "근처 기기";
                    }

                    // Skips the dialog when this screen is already finishing, since there is no
                    // usable window to show it in.
                    if (!isFinishing()) {
                        ShowAlert = new AppDialog.Builder(ClickerRooms.this)
                                .setTitle(showstr + " 권한을 허용하지 않아 비콘을 스캔할 수 없습니다.\n휴대폰 설정 → 애플리케이션 관리 → " + ((LibtechGlobal) this.getApplication()).GLOBAL_LIBRARY_NAME + " → 권한 → 해당 항목을 허용해주시기 바랍니다.")
                                .setPositiveButton("설정으로 이동", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's settings page through LC. Nothing else
                                        // happens on this screen afterwards.
                                        LC.GoAppSettingView(ClickerRooms.this);
                                    }
                                })
                                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // btPermission is false here, so BluetoothConnectCheck
                                        // goes straight to WifiProcess.
                                        BluetoothConnectCheck();
                                        dialog.cancel();
                                    }
                                })
                                .create();

                        ShowAlert.show();
                    }
                }
            }
        }
    }
    //endregion
}
