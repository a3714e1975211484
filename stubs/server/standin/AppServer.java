/*
 * Stand-in for the app's own server (http://api.example/api/index.php and the picture URLs it
 * hands out), which can't be had here. It keeps its state in memory, starts from
 * stubs/server/data/server-data.json and answers the actions the app sends, with the fields the
 * app reads. Runs reach it through the JVM's http.proxyHost / http.proxyPort settings, which
 * start() points at this server on 127.0.0.1, so the app keeps its fixed URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    public static final String API_HOST = "api.example";
    private static final File DATA = new File("stubs/server/data");

    private static AppServer running;

    private final HttpServer http;
    private final JSONObject data;
    /** Member state by MID: the member's entry of the data file, plus what the app has set. */
    private final Map<String, JSONObject> members = new HashMap<>();
    /** Pictures served under http://api.example/files/NAME. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** The MMS centre's part of this program (see Mmsc). */
    public final Mmsc mmsc = new Mmsc();
    private int nextId = 1;

    /** Starts a fresh server with the starting data and points the JVM's HTTP proxy at it. */
    public static synchronized AppServer start() throws Exception {
        if (running != null) {
            running.http.stop(0);
        }
        running = new AppServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.http.getAddress().getPort()));
        return running;
    }

    private AppServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "server-data.json").toPath()), StandardCharsets.UTF_8));
        for (File f : DATA.listFiles()) {
            if (f.getName().endsWith(".png")) {
                files.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
        JSONArray list = data.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = new JSONObject(list.getJSONObject(i).toString());
            m.put("msgSets", new JSONArray(data.getJSONArray("msgSets").toString()));
            m.put("restrictTime", new JSONObject(data.getJSONObject("restrictTime").toString()));
            m.put("push", new JSONObject(data.getJSONObject("push").toString()));
            m.put("mobile_call", data.getInt("mobile_call"));
            m.put("restricts", new JSONArray());
            m.put("history", new JSONArray());
            members.put(m.getString("MID"), m);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The version the server serves; a run raises it to see the update prompt. */
    public void setVersion(String version) throws JSONException {
        data.put("Version", version);
    }

    /** A member's state, by MID, as the app has left it. */
    public JSONObject member(String mid) {
        return members.get(mid);
    }

    public static String fileUrl(String name) {
        return "http://" + API_HOST + "/files/" + name;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (!API_HOST.equals(host)) {
                Mmsc.Answer answer = mmsc.receive(ex.getRequestHeaders().getFirst("Content-Type"), body);
                status = answer.status;
                out = answer.body;
                contentType = "application/vnd.wap.mms-message";
            } else if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring("/files/".length()));
                status = file == null ? 404 : 200;
                out = file == null ? new byte[0] : file;
                contentType = "image/png";
            } else {
                out = api(ex.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private synchronized JSONObject api(String contentType, byte[] body) throws Exception {
        JSONObject req;
        List<byte[]> uploads = new ArrayList<>();
        List<String> uploadNames = new ArrayList<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            req = multipart(contentType.substring(contentType.indexOf("boundary=") + 9), body, uploads, uploadNames);
        } else {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        String action = req.optString("actionType");
        if ("MembersLogin".equals(action) && 0 == req.optInt("Type")) {
            for (JSONObject m : members.values()) {
                if (digits(m.getString("u_mobile")).equals(digits(req.optString("u_mobile")))) {
                    if (!m.getString("Passwd").equals(req.optString("Passwd"))) {
                        return fail(300, "비밀번호가 일치하지 않습니다.");
                    }
                    return login(m, req).put("SNAME", m.getString("SNAME"));
                }
            }
            return fail(300, "등록되지 않은 회원입니다.");
        }
        if ("Agreement".equals(action)) {
            return ok().put("ServiceAgree", data.getString("ServiceAgree")).put("PrivacyAgree", data.getString("PrivacyAgree"));
        }
        JSONObject m = members.get(req.optString("MID"));
        if (m == null) {
            return fail(300, "회원 정보가 없습니다.");
        }
        JSONArray sets = m.getJSONArray("msgSets");
        switch (action) {
            case "MembersLogin":
                return login(m, req);
            case "MainSimple": {
                JSONArray list = new JSONArray();
                for (int t = 0; t < 4; t++) {
                    JSONObject s = sets.getJSONObject(t);
                    JSONArray images = s.getJSONArray("images");
                    list.put(new JSONObject().put("msid", t + 1).put("type", t).put("ms_on_off", s.getInt("ms_on_off"))
                            .put("ms_contents", s.getString("msg_contents"))
                            .put("ms_pic", images.length() > 0 ? fileUrl(images.getString(0)) : ""));
                }
                JSONArray notices = data.getJSONArray("notices");
                JSONObject latest = notices.getJSONObject(notices.length() - 1);
                return ok().put("lastSet", m.getString("lastSet")).put("totalSend", m.getJSONArray("history").length())
                        .put("MsgOn_Off", m.getInt("MsgOn_Off")).put("RecentlyNID", latest.getInt("NID"))
                        .put("RecentlyNotice", latest.getString("n_title")).put("MsgSetList", list);
            }
            case "MsgSetOnOff":
                sets.getJSONObject(req.getInt("type")).put("ms_on_off", req.getInt("MsgSet"));
                return ok();
            case "MsgSetRest":
                sets.getJSONObject(3).put("rest_on_off", req.getInt("RestSet"));
                return ok();
            case "MsgSetInfo": {
                JSONObject s = sets.getJSONObject(req.getInt("type"));
                JSONObject res = ok();
                for (String key : new String[]{"rest_on_off", "msg_week", "start_date", "end_date", "all_day", "start_time", "end_time", "msg_contents", "sr_check", "home_check", "home_url"}) {
                    res.put(key, s.get(key));
                }
                return res.put("MMSImageList", imageList(s));
            }
            case "MsgSetContents": {
                int type = req.getInt("type");
                JSONObject s = new JSONObject();
                for (String key : new String[]{"msg_week", "start_date", "end_date", "all_day", "start_time", "end_time", "msg_contents", "sr_check", "home_check", "home_url"}) {
                    s.put(key, req.get(key));
                }
                JSONArray images = new JSONArray();
                for (String name : req.optString("ImageNameList").split(",")) {
                    if (!name.isEmpty() && files.containsKey(name)) {
                        images.put(name);
                    }
                }
                for (int i = 0; i < uploads.size(); i++) {
                    String name = "up" + (nextId++) + "_" + uploadNames.get(i);
                    files.put(name, uploads.get(i));
                    images.put(name);
                }
                s.put("images", images);
                String[] copy = req.optString("copy_check", "0,0,0,0").split(",");
                for (int t = 0; t < 4; t++) {
                    if (t == type || (t < copy.length && "1".equals(copy[t]))) {
                        JSONObject target = sets.getJSONObject(t);
                        for (String key : keys(s)) {
                            target.put(key, s.get(key));
                        }
                    }
                }
                m.put("lastSet", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
                return ok();
            }
            case "MsgBackSetInfo": {
                JSONObject s = sets.getJSONObject(req.getInt("Type"));
                return ok().put("MMSMessage", 1 == m.getInt("MsgOn_Off") ? s.getString("msg_contents") : "")
                        .put("MMSImage", imageList(s)).put("isAuto", s.getInt("ms_on_off"));
            }
            case "MsgBackResult":
                m.getJSONArray("history").put(new JSONObject().put("send_id", nextId++)
                        .put("send_num", req.optString("SendTo")).put("send_type", req.optInt("Type"))
                        .put("send_result", req.optInt("SendResult")).put("send_name", req.optString("CallName"))
                        .put("callid", req.optString("Callid")).put("result_txt", req.optString("SendResultTxt"))
                        .put("send_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return ok();
            case "SendHistory": {
                List<JSONObject> hits = new ArrayList<>();
                JSONArray history = m.getJSONArray("history");
                for (int i = 0; i < history.length(); i++) {
                    JSONObject h = history.getJSONObject(i);
                    String day = h.getString("send_date").substring(0, 10);
                    if (day.compareTo(req.optString("start_date")) >= 0 && day.compareTo(req.optString("end_date")) <= 0
                            && (!req.has("type") || req.getInt("type") == h.getInt("send_type"))) {
                        hits.add(h);
                    }
                }
                // Newest first.
                hits.sort((a, b) -> b.optString("send_date").compareTo(a.optString("send_date")));
                return page(new JSONArray(hits), req.optInt("IndexCount"), 50, "TotalCount", "SendHistoryList");
            }
            case "NoticeList": {
                JSONArray notices = data.getJSONArray("notices");
                JSONArray list = new JSONArray();
                for (int i = notices.length() - 1; i >= 0; i--) {
                    JSONObject n = notices.getJSONObject(i);
                    list.put(new JSONObject().put("NID", n.getInt("NID")).put("n_title", n.getString("n_title"))
                            .put("n_content", n.getString("n_content")).put("n_regdate", n.getString("n_regdate"))
                            .put("n_thumb", n.getString("n_thumb").isEmpty() ? "" : fileUrl(n.getString("n_thumb"))));
                }
                return page(list, req.optInt("IndexCount"), 10, "TotalCount", "NoticeList");
            }
            case "NoticeDetail": {
                JSONArray notices = data.getJSONArray("notices");
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject n = notices.getJSONObject(i);
                    if (n.getInt("NID") == req.optInt("NID")) {
                        return ok().put("n_title", n.getString("n_title")).put("n_regdate", n.getString("n_regdate")).put("n_tag", n.getString("n_tag"));
                    }
                }
                return fail(300, "공지사항이 없습니다.");
            }
            case "RestrictNumber":
                return page(m.getJSONArray("restricts"), req.optInt("index"), 50, "TotalCnt", "RestrictList");
            case "RestrictAdd": {
                JSONArray add = req.getJSONArray("add_list");
                for (int i = 0; i < add.length(); i++) {
                    JSONObject a = add.getJSONObject(i);
                    m.getJSONArray("restricts").put(new JSONObject().put("restrict_id", nextId++)
                            .put("restrict_num", a.getString("add_num")).put("restrict_name", a.optString("add_name"))
                            .put("restrict_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                }
                return ok();
            }
            case "RestrictCancel": {
                JSONArray cancel = req.getJSONArray("cancel_list");
                JSONArray kept = new JSONArray();
                JSONArray restricts = m.getJSONArray("restricts");
                for (int i = 0; i < restricts.length(); i++) {
                    boolean gone = false;
                    for (int j = 0; j < cancel.length(); j++) {
                        gone |= cancel.getJSONObject(j).optInt("restrict_id") == restricts.getJSONObject(i).getInt("restrict_id");
                    }
                    if (!gone) {
                        kept.put(restricts.getJSONObject(i));
                    }
                }
                m.put("restricts", kept);
                return ok();
            }
            case "RestrictTimeInfo":
                return copy(m.getJSONObject("restrictTime"), ok());
            case "RestrictTime":
                copy(req, m.getJSONObject("restrictTime"), "cycle", "cycle2", "all_day", "start_time", "end_time");
                return ok();
            case "PushSetInfo":
                return copy(m.getJSONObject("push"), ok());
            case "PushSet":
                copy(req, m.getJSONObject("push"), "msg_result_alarm", "notice_alarm");
                return ok();
            case "MobileCallSetInfo":
                return ok().put("mobile_call", m.getInt("mobile_call"));
            case "MobileCallSet":
                m.put("mobile_call", req.getInt("mobile_call"));
                return ok();
            default:
                return fail(400, "알 수 없는 요청입니다.");
        }
    }

    private JSONObject login(JSONObject m, JSONObject req) throws JSONException {
        if (req.has("PID")) {
            m.put("PID", req.optString("PID"));
        }
        int on = 0;
        JSONArray sets = m.getJSONArray("msgSets");
        for (int t = 0; t < sets.length(); t++) {
            on += sets.getJSONObject(t).getInt("ms_on_off");
        }
        return ok().put("Version", data.getString("Version")).put("MID", m.getString("MID"))
                .put("MobileCallMenu", m.getInt("MobileCallMenu")).put("MsgOnCnt", on).put("MsgJoin", m.getInt("MsgJoin"));
    }

    private static JSONArray imageList(JSONObject set) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray images = set.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            list.put(new JSONObject().put("Img", fileUrl(images.getString(i))));
        }
        return list;
    }

    private static JSONObject page(JSONArray all, int from, int size, String countKey, String listKey) throws JSONException {
        if (all.length() == 0) {
            return new JSONObject().put("ResultCode", 200).put("ResultMessage", "데이터가 없습니다.");
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            list.put(all.get(i));
        }
        return ok().put(countKey, all.length()).put(listKey, list);
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys.length > 0 ? java.util.Arrays.asList(keys) : keys(from)) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        o.keys().forEachRemaining(list::add);
        return list;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ResultCode", 100);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("ResultCode", code).put("ResultMessage", message);
    }

    /** Reads Parser.sendMulti's form: the field JsonForm and files named UploadImage[n]. */
    private static JSONObject multipart(String boundary, byte[] body, List<byte[]> uploads, List<String> names) throws JSONException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject form = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"JsonForm\"")) {
                form = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } else if (head.contains("filename=\"")) {
                int at = head.indexOf("filename=\"") + 10;
                names.add(head.substring(at, head.indexOf('"', at)));
                uploads.add(bytes);
            }
        }
        return form;
    }
}
