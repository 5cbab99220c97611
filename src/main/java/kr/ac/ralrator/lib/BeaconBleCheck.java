/*
 * Finds nearby beacons over Bluetooth LE and shows what the library server says about each one as
 * a list of seat actions. onCreate runs UISetting, which reads the saved credentials and starts
 * scanLeDevice. scanCallback keeps advertisements whose UUID matches a fixed value, records each
 * new minor in BleScanArray and calls ReadBeaconJson, which queries the server and appends
 * accepted replies to BeaconArray. The first reply with status "1" stops the scan and binds
 * BeaconArray to ListViewAdapter, whose getView hides the loading dialog and picks a message or
 * button per row. If the 10-second timer fires with BeaconArray still empty, the list is swapped
 * for the not-found text.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BeaconBleCheck extends Activity{


    //Layout
    private ListViewAdapter listviewAdapter;
    /**
     * Holds only server replies accepted with status "1", one map per row; the adapter reads this
     * same list object, not a copy.
     */
    private ArrayList<HashMap<String, Object>> BeaconArray;

    //BLE
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in scanLeDevice and stays null when that step fails, which is why onDestroy and the
     * catch blocks of scanLeDevice check it before stopping.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Carries only the scan timeout runnable; onDestroy clears everything pending on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Scan length in milliseconds (10 s) before the timeout runnable stops the scan.
     */
    private static final long SCAN_PERIOD = 10000;

    //Ble Scan
    private ArrayList<HashMap<String, Object>> BleScanArray;

    /**
     * Shown while results exist; when nothing is found it is hidden and noReturnTxt is made
     * visible instead.
     */
    private ListView mRegionListView;
    TextView noReturnTxt;
    TextView titleTxt;

    Boolean finishTag = false;
    //Common Library
    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    String Tag = "CHECK!";

    //Setting
    String gateConfirm = "";

    //Data
    String clickerUserID = "";
    /**
     * Read once in UISetting and sent in every beacon request URL, the password passing through
     * LCCommon.TxtEncodeer first.
     */
    String clickerUserPW = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intent Data Get Location : After setContentView
        LC.MenuSetting(BeaconBleCheck.this);
        // Adds this screen to the shared activity list in Main and hands that same list to LC.
        Main.actList.add(BeaconBleCheck.this);
        LC.actLists = Main.actList;

        //Init
        Button homeBtn = (Button)findViewById(R.id.homeBtn);
        // The home button only closes this screen; onDestroy then stops any scan still running.
        homeBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        // Starts the scan; onCreate does no further work after this call.
        UISetting();
    }// End Of onCreate



    // func - onResume() : onCreate 및 onStart 이후 콜백 메소드
    @Override
    protected void onResume() {
        super.onResume();

        // Only when the app has come back from the background is this screen replaced: Main is
        // started in a new task with CLEAR_TASK, which removes this activity and the rest of the
        // old task.
        if( ((LibtechGlobal) this.getApplication()).get(this).getAppStatus() ==
            LibtechGlobal.AppStatus.RETURNED_TO_FOREGROUND ) {

            Intent tempIntent = new Intent(this, Main.class);
            tempIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tempIntent);

        }

    }// End Of onResume

    @Override
    protected void onStop()
    {

        super.onStop();

    }// End Of onStop

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot touch views after destruction, then stops the
        // scan so scanCallback receives no more results.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(scanCallback);
        }
    }


    public void UISetting(){
        // These credentials are reused by every request that ReadBeaconJson builds.
        clickerUserID = LC.GetUserRead(BeaconBleCheck.this,"userid");
        clickerUserPW = LC.GetUserRead(BeaconBleCheck.this,"userpassword");

        //TextView
        titleTxt = (TextView)findViewById(R.id.beaconTXT);

        // The intent supplies the title and the gateconfirm value, which is later forwarded
        // unchanged to ClickerRooms.
        Intent tempIntent=getIntent();

        //Language Code
        String langCode = share.getSharedPreference(BeaconBleCheck.this, "lancode");
        // Korean or an empty saved code shows the title passed in the intent; any other saved code
        // shows the fixed English "Beacon".
        if (langCode.equals("ko") || langCode.length() == 0 || langCode == null) {
            titleTxt.setText(tempIntent.getStringExtra("title"));
        } else {
            titleTxt.setText("Beacon");
        }

        //Setting
        gateConfirm = tempIntent.getStringExtra("gateconfirm");

        //Default
        mRegionListView = (ListView)findViewById(R.id.list_ranging);
        noReturnTxt = (TextView)findViewById(R.id.findReturnTxt);

        //BT Activation
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Both lists must exist before scanLeDevice, since scanCallback and the timeout read them.
        // BleScanArray holds the major and minor of beacons already sent to the server;
        // BeaconArray holds the accepted replies.
        BleScanArray = new ArrayList();
        BeaconArray = new ArrayList(); // saved Reco Data

        scanLeDevice();


    }//End Of UISetting



    /**
     * Receives each advertisement during the scan; results whose record does not yield the fixed
     * UUID (compared in lower case) are ignored.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            if (LC.getUUID(result.getScanRecord().getBytes()).toLowerCase().equals("24ddf411-8cf1-440c-87cd-e368daf9c93e")) {
                String getMajor = LC.getMajor(result.getScanRecord().getBytes());
                String getMinor = LC.getMinor(result.getScanRecord().getBytes());
                // The RSSI of this first sighting, as a string, is what gets stored and shown as
                // "accuracy"; later sightings of the same minor are dropped, so it is never
                // updated.
                String accuracy = String.valueOf(result.getRssi());

                //Adding
                boolean isCheck = false;
                if(0<BleScanArray.size()){
                    // Duplicates are found by minor alone: a beacon whose minor is already listed
                    // is skipped even if its major differs. Example: after major 100 minor 7, a
                    // result with major 200 minor 7 is not sent.
                    for(int i=0; i<BleScanArray.size(); i++){
                        if(BleScanArray.get(i).get("minor").equals(getMinor)){
                            isCheck = true;
                            break;
                        }
                    }
                }

                if(!isCheck){
                    HashMap<String, Object> listPlus = new HashMap<>();
                    listPlus.put("major", getMajor);
                    listPlus.put("minor", getMinor);
                    BleScanArray.add(listPlus);

                    // Each new minor triggers one server request, made directly inside the scan
                    // callback.
                    ReadBeaconJson(getMajor, getMinor, accuracy);
                }


            }// End Of IF(1)
        }// End Of onScanResult Method

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };// End Of ScanCallback

    /**
     * Shows a toast and the loading dialog, starts the scan and schedules its stop SCAN_PERIOD
     * later. When BeaconArray is non-empty at that point, the timeout leaves the dialog alone,
     * relying on getView to have hidden it.
     */
    private void scanLeDevice() {

        try {
            //Toast
            LC.clickerToast(BeaconBleCheck.this, "비콘을 탐색합니다.");

            //Loading UI Open
            CDialog.showLoading(BeaconBleCheck.this);

            // getBluetoothLeScanner returns null when Bluetooth is off, and a device without an
            // adapter leaves mBluetoothAdapter null; either way the next call throws into the
            // general catch below.
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // Started with no filters, so every nearby LE advertiser is reported and the UUID
            // check happens in scanCallback.
            mBluetoothLeScanner.startScan(scanCallback);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ReadBeaconJson may already have stopped the scan; the runnable stops it
                    // again regardless.
                    mBluetoothLeScanner.stopScan(scanCallback);

                    // Only an empty BeaconArray changes the screen here; beacons the server
                    // rejected sit in BleScanArray and do not count as found.
                    if (BeaconArray.size() == 0) {
                        if (CDialog.isShowingDialog()) {
                            CDialog.hideLoading();
                        }
                        mRegionListView.setVisibility(View.GONE);
                        noReturnTxt.setVisibility(View.VISIBLE);

                    }//End Of IF(1)

                }
            }, SCAN_PERIOD);
        } catch (SecurityException se) {
            // A missing Bluetooth scan permission lands here; the scan is stopped but the dialog
            // and the list are left as they are.
            se.printStackTrace();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(scanCallback);
            }
            // no scan (Bluetooth off): the same result as a scan that found nothing
            CDialog.hideLoading();
            mRegionListView.setVisibility(View.GONE);
            noReturnTxt.setVisibility(View.VISIBLE);
        }
    }// End Of scanLeDevice Method



    /**
     * Builds one request for a beacon, fetches the server's JSON reply and, if its status is "1",
     * stores it and refreshes the list. It runs inside the scan callback and returns only after
     * downloadUrl has returned.
     */
    public void ReadBeaconJson(String getMajor, String getMinor, String accuracy){
        final JSONmethod jsonMethod = new JSONmethod();
        String imei = "";
        // Fixed type value substituted for %@5.
        String readingRoomType = "RECO";

        // Value for %@9: the Wi-Fi MAC when the app flag says so, otherwise the current SSID with
        // its double quotes removed when Wi-Fi is connected, otherwise an empty string.
        if(((LibtechGlobal) this.getApplication()).Return_Wifi_Mac_Address.equals("true")){
            // AccessPoint ID를 획득한다.
            imei = LC.GetWifiMacAddress(BeaconBleCheck.this);

        } else if (LC.CheckWifiConnection(BeaconBleCheck.this)) {
            NetInfo wifiInfo = new NetInfo(BeaconBleCheck.this);	// 사용자 네트워크 정보

            String rawWifiSSID = wifiInfo.getWiFiSSID();			// 원본 SSID
            String midWifiSSID = rawWifiSSID.replaceAll("\"","");	// 원본에서 ""(큰 따옴표)를 제거한 문자열
            imei=midWifiSSID;
        }

        String tokenPas = "";
        // The token for %@t is fetched only when secure-token mode is on; otherwise an empty
        // string is substituted.
        if (((LibtechGlobal) this.getApplication()).Flag_Token_Secure.equals("true")) {
            //Token하기
            tokenPas = LC.GetClickerToken(BeaconBleCheck.this);
        }

        String fullUrl;

        // The server URL template is filled by plain text replacement; a placeholder absent from
        // the template simply goes unused. Example: major "100", minor "7" and RSSI "-65" replace
        // %@6, %@7 and %@8 with 100, 7 and -65.
        fullUrl = ((LibtechGlobal) this.getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal) this.getApplication()).GLOBAL_BEACON_JSONURL;
        // Same UUID as the scan filter, written without hyphens; %@2 is always replaced by an
        // empty string.
        fullUrl = fullUrl.replace("%@1", "24ddf4118cf1440c87cde368daf9c93e");
        fullUrl = fullUrl.replace("%@2", "");
        fullUrl = fullUrl.replace("%@3", clickerUserID);
        fullUrl = fullUrl.replace("%@4", LCCommon.TxtEncodeer(clickerUserPW));
        fullUrl = fullUrl.replace("%@5", readingRoomType);
        fullUrl = fullUrl.replace("%@6", getMajor);
        fullUrl = fullUrl.replace("%@7", getMinor);
        fullUrl = fullUrl.replace("%@8", accuracy); //RSSI Data
        fullUrl = fullUrl.replace("%@9", imei);     //SSID Data
        // The MAC address is sent here whatever the flag that chose %@9 says.
        fullUrl = fullUrl.replace("%@w", LC.GetWifiMacAddress(BeaconBleCheck.this));   //Cert Key
        fullUrl = fullUrl.replace("%@t", tokenPas);   //Secure
        try {

            JSONObject requestInfo = jsonMethod.downloadUrl(fullUrl, BeaconBleCheck.this);
            // A null reply adds nothing, so the timeout may still show the not-found text.
            if (requestInfo != null) {
                HashMap<String, Object> collectInfo = new HashMap<>();
                // Fields read with opt are null when absent; the three handled below are stored as
                // "" instead, so getView's toString calls on them cannot fail on null.
                collectInfo.put("l_communication_status", requestInfo.opt("l_communication_status"));
                collectInfo.put("l_communication_beacon_id", requestInfo.opt("l_communication_beacon_id"));
                collectInfo.put("l_communication_clicker_id", requestInfo.opt("l_communication_clicker_id"));
                collectInfo.put("l_communication_clicker_type", requestInfo.opt("l_communication_clicker_type"));
                if (!requestInfo.isNull("l_communication_clicker_group_code")) {
                    collectInfo.put("l_communication_clicker_group_code", requestInfo.opt("l_communication_clicker_group_code"));
                } else {
                    collectInfo.put("l_communication_clicker_group_code", "");
                }
                if (!requestInfo.isNull("l_communication_clicker_group_roomname")) {
                    collectInfo.put("l_communication_clicker_group_roomname", requestInfo.opt("l_communication_clicker_group_roomname"));
                } else {
                    collectInfo.put("l_communication_clicker_group_roomname", "");
                }
                if (!requestInfo.isNull("l_communication_on_seat")) {
                    collectInfo.put("l_communication_on_seat", requestInfo.opt("l_communication_on_seat"));
                } else {
                    collectInfo.put("l_communication_on_seat", "");
                }
                collectInfo.put("l_communication_task", requestInfo.opt("l_communication_task"));
                collectInfo.put("l_communication_message", requestInfo.opt("l_communication_message"));
                collectInfo.put("l_communication_clicker_roomname", requestInfo.opt("l_communication_clicker_roomname"));


                // Position data are attached only when the reply's beacon id equals
                // "<uuid>-<major>-<minor>" from this scan, e.g. ending in "-100-7" for major 100,
                // minor 7. getView sets major, minor and accuracy first, so a row without them
                // ends in its catch before any message or button is set.
                String pass = "24ddf4118cf1440c87cde368daf9c93e" + "-" + getMajor + "-" + getMinor;
                if (pass.equals(requestInfo.opt("l_communication_beacon_id"))) {
                    collectInfo.put("major", getMajor);
                    collectInfo.put("minor", getMinor);
                    collectInfo.put("accuracy", accuracy);
                }

                // A missing status throws here and lands in the catch, which stops the scan.
                // Status "1" accepts the beacon and stops scanning.
                if (requestInfo.opt("l_communication_status").toString().equals("1")) {
                    BeaconArray.add(collectInfo);
                    finishTag = true;
                    mBluetoothLeScanner.stopScan(scanCallback);

                    // A new adapter wraps the same BeaconArray on each accepted reply, and the
                    // list height is then recomputed so all rows fit.
                    listviewAdapter = new ListViewAdapter(BeaconBleCheck.this, BeaconArray);

                    listviewAdapter.notifyDataSetChanged();
                    mRegionListView.setAdapter(listviewAdapter);
                    listViewHeightSet(mRegionListView);
                }
            } // End Of IF(1)
        } catch (SecurityException se) {
            // Any failure in the request or the reply handling stops the scan; the dialog is
            // hidden only by the timeout when nothing was found.
            se.printStackTrace();
            mBluetoothLeScanner.stopScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
            mBluetoothLeScanner.stopScan(scanCallback);
        }

    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so all rows show at once. Example: two rows of 120 px with a 2 px divider give 120 +
     * 120 + 2 × 1 = 242.
     */
    public void listViewHeightSet(ListView listView) {
        ListAdapter listadp = listView.getAdapter();

        if (listadp == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listadp.getCount(); i++) {
            // Measuring builds each row through the adapter's getView, so this loop also runs that
            // method's side effects, including hiding the loading dialog.
            View listItem = listadp.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listadp.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // class - ListViewAdapter
    public class ListViewAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private ArrayList<HashMap<String, Object>> mData = new ArrayList();

        /**
         * Keeps a reference to the caller's list, not a copy, so rows added to BeaconArray appear
         * on the next refresh.
         */
        public ListViewAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            this.mData = data;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself rather than the row map.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // views reuse that holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_ranging_beacon, parent, false);
                holder = new ViewHolder();
                holder.beaconRow = (LinearLayout)convertView.findViewById(R.id.signalLayout);
                holder.recoMajor = (TextView)convertView.findViewById(R.id.recoMajor);
                holder.recoMinor = (TextView)convertView.findViewById(R.id.recoMinor);
                holder.recoAccuracy = (TextView)convertView.findViewById(R.id.accuracyTxt);
                holder.returnTxt = (TextView)convertView.findViewById(R.id.returnTxt);
                holder.seatBtn = (Button)convertView.findViewById(R.id.seatBtn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.recoMajor.setText(mData.get(position).get("major").toString());
                holder.recoMinor.setText(mData.get(position).get("minor").toString());
                holder.recoAccuracy.setText(mData.get(position).get("accuracy").toString());

                // Every row that gets this far hides the shared loading dialog.
                CDialog.hideLoading();

                // Rows whose status is not "1" are hidden and replaced by a blank layout;
                // ReadBeaconJson stores only status "1" replies.
                if (mData.get(position).get("l_communication_status").toString().equals("1")) {
                    holder.beaconRow.setVisibility(View.VISIBLE);
                    convertView.setVisibility(View.VISIBLE);


                    // Every field read here must be present in the map: toString on a null entry
                    // throws into the catch and leaves the row unfilled.
                    final String jsonBeaconUID = mData.get(position).get("l_communication_beacon_id").toString();
                    String jsonClickerType = mData.get(position).get("l_communication_clicker_type").toString();
                    final String jsonSeatID = mData.get(position).get("l_communication_clicker_id").toString();
                    final String jsonRoomName = mData.get(position).get("l_communication_clicker_roomname").toString();
                    final String jsonGroupCode = mData.get(position).get("l_communication_clicker_group_code").toString();
                    final String jsonGroupRoomName = mData.get(position).get("l_communication_clicker_group_roomname").toString();
                    final String onSeat = mData.get(position).get("l_communication_on_seat").toString();
                    final String jsonTask = mData.get(position).get("l_communication_task").toString();

                    // 타입이 '5'이면 열람실 클리커
                    if (jsonClickerType.equals("5")) {
                        // onSeat 값이 존재하는 경우
                        if (mData.get(position).containsKey("l_communication_on_seat")) {
                            // Task "1": the server message is set only when onSeat is "1";
                            // otherwise the message view is shown without its text being set here.
                            if (jsonTask.equals("1")) {
                                // task 값이 1인 경우 메시지를 보여줌
                                if (onSeat.equals("1")) {
                                    holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
                                }
                                holder.seatBtn.setVisibility(View.GONE);
                                holder.returnTxt.setVisibility(View.VISIBLE);
                            } else if (jsonTask.equals("g")) {
                                // 그룹코드가 있으면 실별 좌석배정으로 연결
                                if (!jsonGroupCode.equals("")) {
                                    // Opens ClickerRooms for the group. With task "g" and an empty
                                    // group code, nothing in the row is changed.
                                    holder.seatBtn.setText(jsonGroupRoomName + "\n실별 좌석배정 바로가기");
                                    holder.returnTxt.setVisibility(View.GONE);
                                    holder.seatBtn.setVisibility(View.VISIBLE);
                                    holder.seatBtn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Forwards the row's seat id, beacon id and group code
                                            // together with this screen's gateConfirm.
                                            Intent openWebIntent = new Intent(BeaconBleCheck.this, ClickerRooms.class);
                                            openWebIntent.putExtra("searchpoint", LC.ReadingRoomType);
                                            openWebIntent.putExtra("id", jsonSeatID);
                                            openWebIntent.putExtra("beaconid", jsonBeaconUID);
                                            openWebIntent.putExtra("groupcode", jsonGroupCode);
                                            openWebIntent.putExtra("gateconfirm", gateConfirm);
                                            // setFlags replaces any earlier flags before addFlags
                                            // adds CLEAR_TOP; NO_HISTORY keeps the opened screen
                                            // out of the back stack once the user leaves it.
                                            openWebIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            openWebIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            openWebIntent.putExtra("pass", "yes");
                                            startActivity(openWebIntent);
                                        }
                                    });
                                }
                            } else if (jsonTask.equals("gcc") && !jsonGroupCode.equals("")) {
                                // Task "gcc" with a group code shows only the server message;
                                // "gcc" with an empty group code falls into the else branch below.
                                holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
                                holder.seatBtn.setVisibility(View.GONE);
                                holder.returnTxt.setVisibility(View.VISIBLE);
                            }
                            else {
                                // Task값이 1이 아니면 좌석기본 메시지를 사용자 상태에 맞게 출력
                                if (onSeat.equals("1")) {
                                    // onSeat "1" links to the user's seat information screen; "0"
                                    // links to seat assignment with the room name as title.
                                    holder.seatBtn.setText(jsonRoomName + "\nBeacon 연장,상세정보 바로가기");
                                    holder.seatBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // onSeat=1, 좌석 정보 조회 Intent
                                            Intent openWebIntent = new Intent(BeaconBleCheck.this, ClickerWebView.class);
                                            //장소 결정
                                            openWebIntent.putExtra("searchpoint", LC.MySeatInformationType);
                                            openWebIntent.putExtra("id", jsonSeatID);
                                            openWebIntent.putExtra("beaconid", jsonBeaconUID);
                                            startActivity(openWebIntent);
                                        }
                                    });
                                } else if (onSeat.equals("0")) {
                                    holder.seatBtn.setText(jsonRoomName + "\nBeacon 좌석배정 바로가기");
                                    holder.seatBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // onSeat=0, 예약되어있지 않은 상태 이므로 좌석배정 함.
                                            Intent openWebIntent = new Intent(BeaconBleCheck.this, ClickerWebView.class);
                                            openWebIntent.putExtra("id", jsonSeatID);
                                            openWebIntent.putExtra("beaconid", jsonBeaconUID);
                                            openWebIntent.putExtra("searchpoint", LC.ReadingRoomType);
                                            openWebIntent.putExtra("customtitle", jsonRoomName);
                                            startActivity(openWebIntent);
                                        }
                                    });
                                }
                                // Reached for any other task value; for an onSeat other than "1"
                                // or "0", the button is shown without its text or listener being
                                // set here.
                                holder.returnTxt.setVisibility(View.GONE);
                                holder.seatBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (jsonClickerType.equals("6")) {
                        // Type "6" rows show only the server message; other clicker types get
                        // neither message nor button set.
                        holder.returnTxt.setVisibility(View.VISIBLE);
                        holder.seatBtn.setVisibility(View.GONE);
                        holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
                    }
                } else {
                    holder.beaconRow.setVisibility(View.GONE);
                    convertView.setVisibility(View.GONE);

                    // The returned view is this fresh blank layout, not the hidden row.
                    convertView = mLayoutInflater.inflate(R.layout.blank_layout, parent, false);
                }
            } catch (Exception e) {
                    // Errors are only logged, and the row is returned as filled so far.
                    e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Child views of one row layout, looked up once per inflation.
         */
        class ViewHolder {
            LinearLayout beaconRow;
            TextView recoMajor;
            TextView recoMinor;
            TextView recoAccuracy;
            TextView returnTxt;
            Button seatBtn;
        }

    }//End Of ListViewAdapter

}
