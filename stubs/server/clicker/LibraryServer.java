/*
 * Replacement for the library's "Clicker" server, which cannot be had here. A small working
 * server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. It keeps its whole state
 * (users, rooms, seats and their assignments, beacons, registered phones, push ids, push
 * messages and the library's settings) in one plain JSON data file, answers every request from
 * that state and the request's parameters, and writes each change back to the file. Ids and
 * passwords arrive in the app's Sponge encoding, which is part of the protocol: it is decoded
 * here. Point LibtechGlobal.GLOBAL_LIBRARY_URL at url(). The library's logo is served from
 * stubs/server/clicker/logo.png, relative to the project's folder, where tests and the start run.
 */
package clicker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LibraryServer {

    private static final String SPONGE_START = "AiZdoAGnNMyVmibRH";
    private static final String SPONGE_STOP = "HvEDbxxKwrtyHTJLbxzu";

    private final File dataFile;
    private final JSONObject data;
    private final HttpServer server;

    private LibraryServer(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 with the state in dataFile. */
    public static LibraryServer start(File dataFile) throws IOException, JSONException {
        return new LibraryServer(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state, as the data file holds it. */
    public JSONObject data() {
        return data;
    }

    // ---------------------------------------------------------------- protocol

    /** Reverses LCCommon.GetSpongeEncryptString; a plain value passes unchanged. */
    public static String unsponge(String s) {
        if (s == null || !s.startsWith(SPONGE_START) || !s.endsWith(SPONGE_STOP)
                || s.length() < SPONGE_START.length() + SPONGE_STOP.length()) {
            return s == null ? "" : s;
        }
        String body = s.substring(SPONGE_START.length(), s.length() - SPONGE_STOP.length());
        StringBuilder out = new StringBuilder();
        for (int i = 0, n = 0; i < body.length(); n++) {
            out.append(body.charAt(i));
            i += (n % 2 == 0) ? 4 : 3;
        }
        // Login sends '&' as the full-width '＆'
        return out.reverse().toString().replace("＆", "&");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                } else if (type != null && type.startsWith("multipart/form-data")) {
                    q.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
                }
            }
            Object answer;
            synchronized (data) {
                answer = route(path, q);
                save();
            }
            if (answer instanceof byte[]) {
                send(ex, 200, "image/" + (path.endsWith(".png") ? "png" : "jpeg"), (byte[]) answer);
            } else if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String type = answer.toString().startsWith("<html>") ? "text/html" : "text/plain";
                send(ex, 200, type + "; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/appstart":
                data.put("accessCount", data.optInt("accessCount") + 1);
                return status("0", "");
            case "/Clicker/GetMyInformation":
                return myInformation(user(q.get("userid"), q.get("userpass")));
            case "/Clicker/GetClickerClientLibraryInformation":
                return libraryInformation();
            case "/Clicker/GetClickerReadingRooms":
                return rooms(q.get("groupcode"));
            case "/Clicker/ReleaseReadingSeat":
                return releaseSeat(user(q.get("userid"), q.get("userpass")), q.get("SeatId"));
            case "/Clicker/ExtendReadingSeat":
                return extendSeat(user(q.get("strUserId"), q.get("strUserPass")), q.get("strId"));
            case "/Clicker/GetClickerToken":
                return new JSONObject().put("l_token", userById(unsponge(q.get("UserId"))) == null ? "" : java.util.UUID.randomUUID().toString());
            case "/Clicker/WiFiAction":
                return wifiConfirm(user(q.get("UserId"), q.get("UserPass")), q.get("Wifi"));
            case "/Beacon/DoClickerWifiAction":
                return gateWifiAction(user(q.get("UserId"), q.get("UserPass")), q.get("GroupCode"));
            case "/Beacon/DoClickerBeaconAction":
                return beaconAction(user(q.get("UserId"), q.get("UserPass")), q.get("Major"), q.get("Minor"));
            case "/account/RequestClickerSmartCardInformation":
                return cardInformation(user(q.get("l_user_id"), q.get("l_user_pass")), unsponge(q.get("l_user_phone_uid")));
            case "/account/RequestClickerAppSignin":
                return phoneSignin(user(q.get("l_user_id"), q.get("l_user_pass")), unsponge(q.get("l_user_phone_uid")));
            case "/account/RequestClickerAppSignout":
                return phoneSignout(user(q.get("l_user_id"), q.get("l_user_pass")));
            case "/Account/ClickerProfileUpload":
                return profileUpload(q);
            case "/users/ralrator/images/main/sponge-logo.png":
            case "/Clicker/users/ralrator/clicker_user_logo.png":
                try {
                    return Files.readAllBytes(new File("stubs/server/clicker/logo.png").toPath());
                } catch (IOException e) {
                    return null;
                }
            case "/PushService":
                return registerPush(q.get("userid"), q.get("pushid"));
            case "/PushService/GetMyPushMessage":
                return pushMessages(unsponge(q.get("Userid")));
            default:
                if (path.startsWith("/Clicker/UserSeatMobile/")) {
                    return seatPage(path.substring("/Clicker/UserSeatMobile/".length()), q);
                }
                if (path.startsWith("/Clicker/UserSeatActionMobile/")) {
                    return seatAction(user(q.get("userid"), q.get("userpass")),
                            path.substring("/Clicker/UserSeatActionMobile/".length()), q.get("Wifi"));
                }
                if (path.startsWith("/ProfileUpload/")) {
                    return profileImage(path.substring("/ProfileUpload/".length()));
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- state

    private void save() throws JSONException {
        try {
            Files.write(dataFile.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    /** The user whose Sponge-encoded id and password match, or null. */
    private JSONObject user(String spongeId, String spongePassword) throws JSONException {
        JSONObject u = userById(unsponge(spongeId));
        return u != null && u.getString("password").equals(unsponge(spongePassword)) ? u : null;
    }

    /** The first entry of the state's list whose key has this value, or null. */
    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).optString(key).equals(value)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userById(String id) throws JSONException {
        return find("users", "id", id);
    }

    private JSONObject assignmentOf(String userId) throws JSONException {
        return find("assignments", "user", userId);
    }

    /** [room, seat] of a seat id, or null. */
    private JSONObject[] seat(String seatId) throws JSONException {
        JSONArray rooms = data.getJSONArray("rooms");
        for (int r = 0; r < rooms.length(); r++) {
            JSONArray seats = rooms.getJSONObject(r).getJSONArray("seats");
            for (int s = 0; s < seats.length(); s++) {
                if (seats.getJSONObject(s).getString("id").equals(seatId)) {
                    return new JSONObject[]{rooms.getJSONObject(r), seats.getJSONObject(s)};
                }
            }
        }
        return null;
    }

    private static JSONObject status(String code, String message) throws JSONException {
        return new JSONObject().put("l_communication_status", code).put("l_communication_message", message);
    }

    private static String time(Calendar c) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
    }

    private static Calendar calendar(String yyyyMMddHHmmss) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }

    // ---------------------------------------------------------------- answers

    private JSONObject myInformation(JSONObject u) throws JSONException {
        if (u == null) {
            return status("1", "아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        JSONObject r = status("0", "");
        JSONObject flags = data.getJSONObject("myInformationFlags");
        for (java.util.Iterator<String> k = flags.keys(); k.hasNext(); ) {
            String key = k.next();
            r.put(key, flags.get(key));
        }
        r.put("l_clicker_user_id", u.getString("id"));
        r.put("l_clicker_user_name", u.getString("name"));
        r.put("l_clicker_user_level", u.getString("level"));
        r.put("l_user_status", u.getString("status"));
        r.put("g_is_clicker_admin", u.optString("admin", "false"));
        r.put("l_clicker_user_status_need_gateconfirm", u.optString("needGateConfirm", "0"));
        r.put("g_clicker_user_clicker_count", u.optInt("clickerCount"));

        JSONObject a = assignmentOf(u.getString("id"));
        if (a == null) {
            r.put("l_clicker_user_status_open", "0");
            r.put("l_clicker_user_status", "배정받은 좌석이 없습니다.");
        } else {
            JSONObject[] roomSeat = seat(a.getString("seat"));
            r.put("l_clicker_user_status_open", "1");
            r.put("l_clicker_user_status", "좌석 이용중");
            r.put("l_clicker_user_status_seat_room_name", roomSeat[0].getString("name"));
            r.put("l_clicker_user_status_seat_id", a.getString("seat"));
            r.put("l_clicker_user_status_seat_number", roomSeat[1].getString("number"));
            r.put("l_clicker_user_status_seat_time_start", a.getString("start"));
            r.put("l_clicker_user_status_seat_time_stop", a.getString("stop"));
        }
        return r;
    }

    private JSONObject libraryInformation() throws JSONException {
        JSONObject r = new JSONObject(data.getJSONObject("library").toString());
        r.put("l_communication_status", "0");
        r.put("NoticeBoardDatas", data.getJSONArray("notices"));
        return r;
    }

    private JSONObject rooms(String groupCode) throws JSONException {
        JSONObject r = status("0", "");
        String[] types = {"reading", "media", "locker"};
        for (String type : types) {
            r.put("_Model_lg_clicker_" + type + "_room_brief_list", new JSONArray());
        }
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (groupCode != null && !groupCode.isEmpty() && !groupCode.equals(room.optString("groupCode"))) {
                continue;
            }
            JSONArray seats = room.getJSONArray("seats");
            int occupied = 0;
            for (int s = 0; s < seats.length(); s++) {
                if (assignmentOfSeat(seats.getJSONObject(s).getString("id")) != null) {
                    occupied++;
                }
            }
            int count = seats.length();
            double percentage = count == 0 ? 0 : occupied * 100.0 / count;
            JSONObject row = new JSONObject()
                    .put("l_id", room.getString("id"))
                    .put("l_room_name", room.getString("name"))
                    .put("l_order", String.valueOf(i + 1))
                    .put("l_count", String.valueOf(count))
                    .put("l_occupied", String.valueOf(occupied))
                    .put("l_absent", String.valueOf(count - occupied))
                    .put("l_open_mode", room.getString("openMode"))
                    .put("l_percentage", String.format(java.util.Locale.ROOT, "%.1f", percentage))
                    .put("l_percentage_integer", String.valueOf((int) percentage))
                    .put("l_class", "")
                    .put("l_location_note", room.optString("locationNote"))
                    .put("l_tooltip", "")
                    .put("l_group_code", room.optString("groupCode"))
                    .put("l_ip_group_permit", room.optString("ipPermit"))
                    .put("l_flag_beacon_validation", room.optString("beaconValidation", "false"));
            r.getJSONArray("_Model_lg_clicker_" + room.getString("type") + "_room_brief_list").put(row);
        }
        return r;
    }

    private JSONObject releaseSeat(JSONObject u, String seatId) throws JSONException {
        if (u == null) {
            return status("1", "이용자가 확인되지 않습니다.");
        }
        JSONObject a = assignmentOf(u.getString("id"));
        if (a == null || !a.getString("seat").equals(seatId)) {
            return status("1", "배정받은 좌석이 아닙니다.");
        }
        JSONArray list = data.getJSONArray("assignments");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i) == a) {
                list.remove(i);
                break;
            }
        }
        return status("0", "배정 취소되었습니다.");
    }

    private JSONObject extendSeat(JSONObject u, String seatId) throws JSONException {
        if (u == null) {
            return status("1", "이용자가 확인되지 않습니다.");
        }
        JSONObject a = assignmentOf(u.getString("id"));
        if (a == null || !a.getString("seat").equals(seatId)) {
            return status("1", "연장할 수 있는 좌석이 없습니다.");
        }
        Calendar stop = calendar(a.getString("stop"));
        stop.add(Calendar.MINUTE, data.getJSONObject("settings").getInt("extendMinutes"));
        a.put("stop", time(stop));
        return status("0", "연장되었습니다.");
    }

    private JSONObject assignmentOfSeat(String seatId) throws JSONException {
        return find("assignments", "seat", seatId);
    }

    /**
     * The seat page of a room, or of one seat (a seat beacon's page): each seat, free or taken, with
     * its link to the seat action, which carries the user, Wi-Fi and beacon that the page was asked with.
     */
    private String seatPage(String id, Map<String, String> q) throws JSONException {
        JSONObject room = find("rooms", "id", id);
        JSONObject[] roomSeat = room == null ? seat(id) : null;
        if (room == null && roomSeat == null) {
            return null;
        }
        String title = room != null ? room.getString("name") : roomSeat[0].getString("name") + " " + roomSeat[1].getString("number");
        JSONArray seats = room != null ? room.getJSONArray("seats") : new JSONArray().put(roomSeat[1]);
        String query = "?userid=" + encoded(q, "userid") + "&amp;userpass=" + encoded(q, "userpass")
                + "&amp;Wifi=" + encoded(q, "WiFi") + "&amp;Beacon=" + encoded(q, "Beacon");
        StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1><ul>");
        for (int s = 0; s < seats.length(); s++) {
            String seatId = seats.getJSONObject(s).getString("id");
            html.append("<li><a href=\"/Clicker/UserSeatActionMobile/").append(seatId).append(query).append("\">")
                    .append(seats.getJSONObject(s).getString("number")).append("</a> ")
                    .append(assignmentOfSeat(seatId) == null ? "빈 좌석" : "사용중").append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String encoded(Map<String, String> q, String key) {
        return java.net.URLEncoder.encode(q.getOrDefault(key, ""), StandardCharsets.UTF_8);
    }

    /** Assigns a free seat to a user without one, or shows the user's own seat. */
    private String seatAction(JSONObject u, String seatId, String wifi) throws JSONException {
        JSONObject[] roomSeat = seat(seatId);
        if (roomSeat == null) {
            return null;
        }
        String message;
        JSONObject taken = assignmentOfSeat(seatId);
        if (u == null) {
            message = "로그인 후 이용하시기 바랍니다.";
        } else if (taken != null && taken.getString("user").equals(u.getString("id"))) {
            message = "배정시간 " + taken.getString("start") + " ~ " + taken.getString("stop");
        } else if (taken != null) {
            message = "이미 사용중인 좌석입니다.";
        } else if (assignmentOf(u.getString("id")) != null) {
            message = "이미 배정받은 좌석이 있습니다.";
        } else if (!"운영중".equals(roomSeat[0].getString("openMode"))) {
            message = roomSeat[0].getString("openMode") + "입니다.";
        } else {
            Calendar start = Calendar.getInstance();
            Calendar stop = (Calendar) start.clone();
            stop.add(Calendar.MINUTE, data.getJSONObject("settings").getInt("seatMinutes"));
            // taken outside the library's Wi-Fi: provisional until the Wi-Fi arrival check
            boolean confirmed = libraryWifi(wifi);
            data.getJSONArray("assignments").put(new JSONObject().put("user", u.getString("id"))
                    .put("seat", seatId).put("start", time(start)).put("stop", time(stop)).put("confirmed", confirmed));
            message = confirmed ? "좌석이 배정되었습니다." : "좌석이 가배정되었습니다. 도서관 Wi-Fi에서 도착인증하시기 바랍니다.";
        }
        return "<html><body><h1>" + roomSeat[0].getString("name") + " " + roomSeat[1].getString("number")
                + "</h1><p>" + message + "</p></body></html>";
    }

    private boolean libraryWifi(String ssid) throws JSONException {
        JSONArray ssids = data.getJSONObject("settings").getJSONArray("wifiSsids");
        for (int i = 0; i < ssids.length(); i++) {
            if (ssids.getString(i).equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /** Wi-Fi arrival: confirms the user's provisional seat when the phone is on the library's Wi-Fi. */
    private JSONObject wifiConfirm(JSONObject u, String ssid) throws JSONException {
        if (u == null) {
            return status("1", "이용자가 확인되지 않습니다.");
        }
        JSONObject a = assignmentOf(u.getString("id"));
        if (a == null || a.optBoolean("confirmed", true)) {
            return status("1", "도착인증할 가배정 좌석이 없습니다.");
        }
        if (!libraryWifi(ssid)) {
            return status("1", "도서관 Wi-Fi에 연결되어 있지 않습니다.");
        }
        a.put("confirmed", true);
        return status("0", "");
    }

    /** The reading room gate's Wi-Fi check: the user no longer needs the gate confirmation. */
    private JSONObject gateWifiAction(JSONObject u, String groupCode) throws JSONException {
        if (u == null) {
            return status("1", "이용자가 확인되지 않습니다.").put("l_communication_task", "");
        }
        u.put("needGateConfirm", "0");
        return status("0", groupCode + " 출입 인증되었습니다.").put("l_communication_task", "wificonfirm");
    }

    /**
     * A scanned beacon: a room's entrance beacon ("group") leads to that room's seats, a seat's
     * beacon to assigning or extending that seat, any other ("notice") carries a message.
     */
    private JSONObject beaconAction(JSONObject u, String major, String minor) throws JSONException {
        if (u == null) {
            return status("0", "이용자가 확인되지 않습니다.");
        }
        JSONArray beacons = data.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (!b.getString("major").equals(major) || !b.getString("minor").equals(minor)) {
                continue;
            }
            JSONObject r = status("1", b.optString("message"))
                    .put("l_communication_beacon_id", "24ddf4118cf1440c87cde368daf9c93e-" + major + "-" + minor);
            if (b.has("seat")) {
                JSONObject[] roomSeat = seat(b.getString("seat"));
                JSONObject mine = assignmentOf(u.getString("id"));
                return r.put("l_communication_clicker_type", "5")
                        .put("l_communication_clicker_id", b.getString("seat"))
                        .put("l_communication_clicker_roomname", roomSeat[0].getString("name") + " " + roomSeat[1].getString("number"))
                        .put("l_communication_clicker_group_code", roomSeat[0].optString("groupCode"))
                        .put("l_communication_clicker_group_roomname", roomSeat[0].getString("name"))
                        .put("l_communication_task", "s")
                        .put("l_communication_on_seat", mine != null && mine.getString("seat").equals(b.getString("seat")) ? "1" : "0");
            }
            JSONObject room = b.has("room") ? find("rooms", "id", b.getString("room")) : null;
            if (room != null) {
                return r.put("l_communication_clicker_type", "5")
                        .put("l_communication_clicker_id", room.getString("id"))
                        .put("l_communication_clicker_roomname", room.getString("name"))
                        .put("l_communication_clicker_group_code", room.optString("groupCode"))
                        .put("l_communication_clicker_group_roomname", room.getString("name"))
                        .put("l_communication_task", "g")
                        .put("l_communication_on_seat", assignmentOf(u.getString("id")) == null ? "0" : "1");
            }
            return r.put("l_communication_clicker_type", "6").put("l_communication_clicker_id", "")
                    .put("l_communication_clicker_roomname", "").put("l_communication_task", "");
        }
        return status("0", "등록되지 않은 비콘입니다.");
    }

    /** The smart ID card of a user; the phone uid only when this phone is the registered one. */
    private JSONObject cardInformation(JSONObject u, String phone) throws JSONException {
        JSONObject r = new JSONObject().put("libtechAccountSuccess", u == null ? "0" : "1")
                .put("libtechAccountErrorMessage", u == null ? "이용자가 확인되지 않습니다." : "")
                .put("libtechAccountProfileimage", u == null ? "" : u.optString("profileImage"));
        if (u == null) {
            return r.put("libtechAccountPhoneUid", "");
        }
        boolean thisPhone = !u.optString("phone").isEmpty() && u.getString("phone").equals(phone);
        // the QR text is issued anew at each request
        String qr = u.getString("id") + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime())
                + "-" + (100000 + new java.util.Random().nextInt(900000));
        return r.put("libtechAccountPhoneUid", thisPhone ? u.getString("phoneUid") : "")
                .put("libtechAccountName", u.getString("name"))
                .put("libtechAccountUserid", u.getString("id"))
                .put("libtechAccountDepart", u.optString("depart"))
                .put("libtechAccountUseridQr", qr);
    }

    /** Registers the phone for the app's use, unless another phone is registered. */
    private JSONObject phoneSignin(JSONObject u, String phone) throws JSONException {
        JSONObject r = new JSONObject().put("libtechAccountPhoneValid", "0").put("libtechAccountPhoneUid", "");
        if (u == null) {
            return r.put("libtechAccountLogon", "fail").put("libtechAccountErrorMessage", "이용자가 확인되지 않습니다.");
        }
        if (!u.optString("phone").isEmpty() && !u.getString("phone").equals(phone)) {
            return r.put("libtechAccountLogon", "fail").put("libtechAccountErrorMessage", "다른 스마트폰이 등록되어 있습니다.");
        }
        if (u.optString("phone").isEmpty()) {
            u.put("phone", phone).put("phoneUid", java.util.UUID.randomUUID().toString());
        }
        return r.put("libtechAccountLogon", "ok").put("libtechAccountErrorMessage", "")
                .put("libtechAccountPhoneValid", "1").put("libtechAccountPhoneUid", u.getString("phoneUid"));
    }

    private JSONObject phoneSignout(JSONObject u) throws JSONException {
        if (u == null) {
            return new JSONObject().put("libtechAccountSuccess", "0").put("libtechAccountErrorMessage", "이용자가 확인되지 않습니다.");
        }
        if (u.optString("phone").isEmpty()) {
            return new JSONObject().put("libtechAccountSuccess", "0").put("libtechAccountErrorMessage", "등록된 스마트폰이 없습니다.");
        }
        u.put("phone", "").put("phoneUid", "");
        return new JSONObject().put("libtechAccountSuccess", "1").put("libtechAccountErrorMessage", "");
    }

    /** The card's profile photo, sent as the multipart field l_file_upload with the plain id and pw. */
    private String profileUpload(Map<String, String> q) throws JSONException {
        JSONObject u = userById(q.getOrDefault("id", ""));
        if (u == null || !u.getString("password").equals(q.get("pw")) || !q.containsKey("l_file_upload")) {
            return "fail";
        }
        u.put("profileImage", u.getString("id") + ".jpg").put("profileImageData", q.get("l_file_upload"));
        return "success";
    }

    private byte[] profileImage(String name) throws JSONException {
        JSONObject u = find("users", "profileImage", name);
        return u == null ? null : java.util.Base64.getDecoder().decode(u.getString("profileImageData"));
    }

    private String registerPush(String userId, String pushId) throws JSONException {
        JSONObject u = userById(userId == null ? "" : userId);
        if (u == null) {
            return "fail";
        }
        u.put("pushId", pushId == null ? "" : pushId);
        return "success";
    }

    private JSONObject pushMessages(String userId) throws JSONException {
        JSONArray mine = new JSONArray();
        JSONArray all = data.getJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("user").equals(userId)) {
                mine.put(new JSONObject()
                        .put("PushStringId", m.getString("id"))
                        .put("PushStringTitle", m.getString("title"))
                        .put("PushStringMessage", m.getString("message")));
            }
        }
        return status("0", "").put("_MyPushData", mine);
    }

    // ---------------------------------------------------------------- io

    /** Fields of a multipart/form-data body: text as it is, a file's bytes in Base64. */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            boolean file = part.substring(0, split).contains("filename=");
            fields.put(name.group(1), file ? java.util.Base64.getEncoder().encodeToString(content)
                    : new String(content, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Answers the exchange with this status, content type and body. */
    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
