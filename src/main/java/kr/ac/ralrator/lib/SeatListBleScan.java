/*
 * Searches for nearby Bluetooth LE beacons on behalf of a seat action and moves on once the server
 * accepts one. onCreate reads the user and the intent extras, then UISetting starts a scan that a
 * delayed runnable stops after SCAN_PERIOD. Each advertisement with the fixed UUID and a minor not
 * seen before is sent to ReadBeaconJson. That method asks the server about the beacon and,
 * depending on searchpoint, opens ClickerWebView or calls LC.DoSeatExtend. The field breakCheck is
 * shared by the callback and the timeout, and once it is set the timeout skips the fallback in
 * BeaconSkipAction.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SeatListBleScan extends Activity
{
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Handler mHandler = new Handler();
    /**
     * Scan length in milliseconds: the timeout runs 10000 ms, that is ten seconds, after the scan
     * starts.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Holds one map per beacon already handled, with its "major" and "minor". It is used only to
     * skip repeats during one scan.
     */
    private ArrayList<HashMap<String, Object>> BleScanArray;
    private AppDialog ShowAlert;
    LCCommon LC = new LCCommon();

    String Tag = "CHECK!";
    String clickerUserID = "";
    String clickerUserPW = "";
    String searchpoint = "";
    String seatIpList = "";
    String gateConfirm = "";
    /**
     * The group code the target room expects, taken from the "beacongroup" extra. It is compared
     * with the group the server reports and is passed to LC.DoClickerWifiAction.
     */
    String strbeacongroup = "";
    String seatid = "";
    String viewtitle = "";
    String beaconID = "";
    String beaconGroup = "";
    String beaconTask = "";
    String beaconMsg = "";
    /**
     * Set once a beacon is accepted. The timeout runnable reads it, and ReadBeaconJson returns it.
     */
    Boolean breakCheck= false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        clickerUserID = LC.GetUserRead(this,"userid");//유저 아이디 가져오고
        clickerUserPW = LC.GetUserRead(this,"userpassword");//유저 비밀번호 가져오고

        // Each extra is copied only when present, so a missing extra leaves its field as "" and
        // the later equals calls never meet null.
        Intent intent = getIntent();
        if(intent.getStringExtra("searchpoint")!= null){
            searchpoint = intent.getStringExtra("searchpoint");
        }
        if(intent.getStringExtra("customtitle")!= null){
            viewtitle = intent.getStringExtra("customtitle");
        }
        if(intent.getStringExtra("id")!= null){
            seatid = intent.getStringExtra("id");
        }
        if(intent.getStringExtra("iplist")!= null){
            seatIpList = intent.getStringExtra("iplist");
        }
        if(intent.getStringExtra("gateconfirm")!= null){
            gateConfirm = intent.getStringExtra("gateconfirm");
        }
        if(intent.getStringExtra("beacongroup")!= null){
            strbeacongroup = intent.getStringExtra("beacongroup");
        }
        UISetting();
    }


    public void UISetting(){
        // getDefaultAdapter returns null on a device without Bluetooth. scanLeDevice's generic
        // catch then ends the attempt with the loader hidden.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BleScanArray = new ArrayList<HashMap<String, Object>>();
        scanLeDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CDialog.isShowingDialog())
            CDialog.hideLoading();
        // Removing pending callbacks cancels the timeout, so it cannot run BeaconSkipAction or
        // start an activity after this screen is gone. Stopping the scan ends further results.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeScanner != null)
            mBluetoothLeScanner.stopScan(scanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the application reports a return from the background, the task is cleared and
        // restarted through StartBg instead of resuming the scan.
        if (((LibtechGlobal) getApplication()).get(this).getAppStatus() == LibtechGlobal.AppStatus.RETURNED_TO_FOREGROUND) {
                                        Intent intent = new Intent(this, StartBg.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
        }
    }

    private void scanLeDevice()
    {
        try {
            LC.clickerToast(this, "비콘을 탐색합니다.");
            // The loader shows before scanning starts, and the delayed runnable both hides it and
            // stops the scan, whatever happened in between.
            CDialog.showLoading(this);
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mBluetoothLeScanner.startScan(scanCallback);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (CDialog.isShowingDialog())
                        CDialog.hideLoading();
                    mBluetoothLeScanner.stopScan(scanCallback);
                    // If no beacon was accepted within ten seconds, the user is told so and
                    // BeaconSkipAction continues without a beacon.
                    if (breakCheck == false) {
                        LC.clickerToast(SeatListBleScan.this, "이용가능한 Beacon을 탐색하지 못했습니다.");
                        BeaconSkipAction();
                    }
                }
            }, SCAN_PERIOD);
        }
        catch (SecurityException ex){
            // A SecurityException, which Android throws when scanning is not permitted, ends the
            // attempt with the loader hidden. No timeout is scheduled, so the screen stays open
            // with no fallback.
            CDialog.hideLoading();
            if (mBluetoothLeScanner != null)
                mBluetoothLeScanner.stopScan(scanCallback);
        }
        catch (Exception e){
            e.printStackTrace();
            CDialog.hideLoading();
            if (mBluetoothLeScanner != null)
                mBluetoothLeScanner.stopScan(scanCallback);
        }
    }

    /**
     * Continues without a beacon. For a seat extension, LC.DoSeatExtend gets an empty beacon id
     * and this activity stays open. Otherwise the network value, chosen by the
     * Return_Wifi_Mac_Address flag, is checked against seatIpList, and LC.DoClickerWifiAction runs
     * only on a match with gateConfirm "1". ClickerWebView then opens whether or not the network
     * matched.
     */
    public void BeaconSkipAction(){
        if(searchpoint.equals(LC.SeatExtendType)==true){
            LC.DoSeatExtend(this, seatid, "");
        }else{


            String current_network;
            if(((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")){
                current_network = LC.GetWifiMacAddress(this);
            }else{
                current_network = LC.WifiIpAddress(this);
            }
            // An empty seatIpList skips the network check entirely.
            if (seatIpList.equals("") == false){
                if (LC.IsValidIpRange(SeatListBleScan.this, seatIpList, current_network) == true) {

                    LC.clickerToast(this, "도서관 Wifi 인증되었습니다."); // Mobile Wifi 연결 체크
                    if(gateConfirm.equals("1")==true){
                        LC.DoClickerWifiAction(this, strbeacongroup);
                    }

                }
            }


            Intent intent = new Intent(this, ClickerWebView.class);//이동여부 확인하고 이동 맞다면 이동!
            intent.putExtra("searchpoint", searchpoint);
            intent.putExtra("customtitle", viewtitle);
            intent.putExtra("id", seatid);
            // NO_HISTORY keeps the web view out of the back stack once the user leaves it, and
            // finish removes this scan screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    private ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            super.onScanResult(callbackType, result);
            // Only the advertised UUID is compared, case-insensitively, against the fixed
            // lowercase value. All other advertisements are ignored.
            String targetUUID = LC.getUUID(result.getScanRecord().getBytes());
            if (targetUUID.toLowerCase().equals("24ddf411-8cf1-440c-87cd-e368daf9c93e"))
            {
                String tempMajorName = LC.getMajor(result.getScanRecord().getBytes());
                String tempMinorName = LC.getMinor(result.getScanRecord().getBytes());
                // The RSSI goes into the accuracy parameter as text, for example "-67".
                String tempAccuName = String.valueOf(result.getRssi());
                boolean listadd = true;
                // Duplicates are detected by minor alone, so two beacons that share a minor but
                // differ in major count as one. The minor is recorded before the server is asked,
                // so a beacon the server rejects is not retried in this scan.
                if(BleScanArray.size() > 0)
                {
                    for (int j = 0; j < BleScanArray.size(); j++)
                    {
                        if (BleScanArray.get(j).get("minor").equals(tempMinorName))
                        {
                            listadd = false;
                            break;
                        }
                    }
                }
                if (listadd)
                {
                    HashMap<String, Object> tempBleScanArray = new HashMap<String, Object>();
                    tempBleScanArray.put("major",tempMajorName);
                    tempBleScanArray.put("minor",tempMinorName);
                    BleScanArray.add(tempBleScanArray);

                    ReadBeaconJson(tempMajorName, tempMinorName, tempAccuName);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            // Failures and batch results only reach the base class, so a failed scan shows up only
            // as the timeout's no-beacon message.
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
            super.onBatchScanResults(results);
        }

    };

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the server about one beacon and returns breakCheck, which stays true once any beacon
     * has been accepted. The network id is the Wi-Fi MAC when the application flag says so,
     * otherwise the SSID without quotes, or "" without Wi-Fi. The token is sent only when
     * Flag_Token_Secure is "true".
     */
    public Boolean ReadBeaconJson(String major, String minor, String accuracy){
        String networkid = "";
        if(((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")){
            networkid = LC.GetWifiMacAddress(this);
        }else {
            if(LC.CheckWifiConnection(this)) networkid = new NetInfo(this).getWiFiSSID().replaceAll("\"", "");
        }
        String uuid_secure = "";
        if(((LibtechGlobal) getApplication()).Flag_Token_Secure.equals("true") == true){
            uuid_secure = LC.GetClickerToken(this);
        }
        // %@1 gets the UUID without dashes and %@2 is emptied. %@3 gets the encoded user id and
        // %@4 the password through LCCommon.TxtEncodeer. %@5 is "RECO", %@6 to %@9 take major,
        // minor, RSSI and the network id, %@w the MAC and %@t the token.
        String target_url = (((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL +
                ((LibtechGlobal) getApplication()).GLOBAL_BEACON_JSONURL).
                        replace("%@1", "24ddf4118cf1440c87cde368daf9c93e").replace("%@2", "").
                        replace("%@3", encodeParam(clickerUserID)).replace("%@4", LCCommon.TxtEncodeer(clickerUserPW))
                        .replace("%@5", "RECO").replace("%@6",major).replace("%@7",minor)
                        .replace("%@8",accuracy).replace("%@9", networkid)
                        .replace("%@w", LC.GetWifiMacAddress(this))
                        .replace("%@t", uuid_secure);
        try{
            JSONObject json = new JSONmethod().downloadUrl(target_url, this);
            if (json != null) {
                HashMap<String, Object> BeaconJsonArray = new HashMap<String, Object>();

                // Reading-room case. When the reply has a group code, task and message are kept,
                // while beacon id and group are kept only if the group equals strbeacongroup and
                // are cleared otherwise. A searchpoint that matches none of the three cases does
                // nothing here and is left to the timeout.
                if(searchpoint.equals(LC.ReadingRoomType) == true) {
                    if (json.isNull("l_communication_clicker_group_code") == false) {
                        beaconTask = json.opt("l_communication_task").toString();
                        beaconMsg = json.opt("l_communication_message").toString();
                        if(strbeacongroup.equals(json.opt("l_communication_clicker_group_code").toString())==true){
                            beaconID = json.opt("l_communication_beacon_id").toString();
                            beaconGroup = json.opt("l_communication_clicker_group_code").toString();
                        }else{
                            beaconID = "";
                            beaconGroup = "";
                        }
                        BeaconJsonArray.put("l_communication_status",json.opt("l_communication_status").toString());
                        BeaconJsonArray.put("l_communication_clicker_id",json.opt("l_communication_clicker_id").toString());
                        BeaconJsonArray.put("l_communication_clicker_roomname",json.opt("l_communication_clicker_roomname").toString());
                        BeaconJsonArray.put("l_communication_clicker_type",json.opt("l_communication_clicker_type").toString());
                        BeaconJsonArray.put("l_communication_on_seat",json.isNull("l_communication_on_seat") == false?json.opt("l_communication_on_seat"):"");
                        BeaconJsonArray.put("l_communication_clicker_group_roomname",json.isNull("l_communication_clicker_group_roomname") == false?json.opt("l_communication_clicker_group_roomname"):"");
                        BeaconJsonArray.put("l_communication_task",beaconTask);
                        BeaconJsonArray.put("l_communication_message",beaconMsg);
                        BeaconJsonArray.put("l_communication_clicker_group_code",beaconGroup);
                        BeaconJsonArray.put("l_communication_beacon_id",beaconID);
                        BeaconJsonArray.put("major",major);
                        BeaconJsonArray.put("minor",minor);
                        BeaconJsonArray.put("accuracy",accuracy);
                        Log.i(Tag, "그룹비콘 확인");
                    } else {
                        Log.i(Tag, "일반비콘 확인");
                    }
                    // With status "1", task "g" accepts the beacon only for the expected group,
                    // and task "gcc" accepts it and shows the server message. beaconTask and
                    // beaconGroup are fields, so a reply without a group code is judged with the
                    // values left by an earlier reply.
                    if(json.opt("l_communication_status").toString().equals("1") == true){
                        if(beaconTask.equals("g") == true && strbeacongroup.equals(beaconGroup) == true){
                            LC.clickerToast(this, "비콘이 확인되었습니다.");
                            breakCheck = true;
                        }else if(beaconTask.equals("gcc") == true){
                            LC.clickerToast(this, beaconMsg);
                            breakCheck = true;
                        }else{
                            Log.i(Tag, "해당사항없음");
                        }
                        if(breakCheck == true){
                            // Stopping the scan ends new results. The pending timeout would skip
                            // the fallback now that breakCheck is true, and onDestroy removes it.
                            mBluetoothLeScanner.stopScan(scanCallback);
                            Intent intent = new Intent(this, ClickerWebView.class);//이동여부 확인하고 이동 맞다면 이동!
                            intent.putExtra("searchpoint", searchpoint);
                            intent.putExtra("customtitle", viewtitle);
                            intent.putExtra("id", seatid);
                            intent.putExtra("beaconid", beaconID);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finish();
                            startActivity(intent);
                        }
                    }
                } else if(searchpoint.equals(LC.MySeatInformationType) == true) {
                    // My-seat case: status "1" with a non-empty group code is accepted, whatever
                    // strbeacongroup holds. If either key is missing, opt gives null and the call
                    // throws, and the catch below turns that into finish().
                    if (json.opt("l_communication_status").toString().equals("1")
                            && json.opt("l_communication_clicker_group_code").equals("") == false) {
                        beaconID = json.opt("l_communication_beacon_id").toString();
                        BeaconJsonArray.put("l_communication_beacon_id", beaconID);
                        breakCheck = true;
                        Log.i(Tag, "groupcode : " + json.opt("l_communication_clicker_group_code").toString());
                        LC.clickerToast(this, "비콘이 확인되었습니다.");
                    }

                    if(breakCheck == true){
                        mBluetoothLeScanner.stopScan(scanCallback);
                        // Unlike the reading-room case, no customtitle extra is passed here.
                        Intent intent = new Intent(this, ClickerWebView.class);//이동여부 확인하고 이동 맞다면 이동!
                        intent.putExtra("searchpoint", searchpoint);
                        intent.putExtra("id", seatid);
                        intent.putExtra("beaconid", beaconID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    }
                } else if(searchpoint.equals(LC.SeatExtendType) == true) {
                    // Accepts a beacon under the same rule as the my-seat case, but hands the
                    // beacon id to LC.DoSeatExtend and leaves this activity open.
                    if (json.opt("l_communication_status").toString().equals("1")
                            && json.opt("l_communication_clicker_group_code").equals("") == false) {
                        beaconID = json.opt("l_communication_beacon_id").toString();
                        BeaconJsonArray.put("l_communication_beacon_id", beaconID);
                        breakCheck = true;
                        LC.clickerToast(this, "비콘이 확인되었습니다.");
                    }

                    if(breakCheck == true){
                        mBluetoothLeScanner.stopScan(scanCallback);
                        LC.DoSeatExtend(this, seatid, beaconID);
                    }
                }


            }
        }catch (SecurityException ex){
            // Any failure closes the activity, including a missing key or a refused permission,
            // and onDestroy then stops the scan and the timeout.
            finish();
        }
        catch (Exception e){
            finish();

        }
        return breakCheck;
    }
}
