/*
 * Stand-in for the chat server that the app talks to (com.hl.ello.network.ChatApi, ContactSyncManager, the
 * adapters' /uploads/... picture URLs), which can't be had. Written from the app's calls alone: a small HTTP
 * server on 127.0.0.1 (JDK HttpServer), its state in memory, uploaded files in a temp dir.
 *
 * Answers: JSON {"successful":true, "result":{...}}. Errors: the registration endpoints (OTP, verify,
 * registeration), whose callers read "successful"/"errorMessage", answer 200 {"successful":false,
 * "errorMessage":...}; every other endpoint answers an HTTP error status with the message as plain text,
 * which ApiClient hands to its callers as getErrorMessage() with isSuccess() false.
 * Phone numbers are matched by their digits only ("+91 98765 43210" = "+919876543210").
 * OTPs (with the SMS text as SmsReceiver and RegistrationActivity read the code from it) and issued web-login QR
 * codes are written to the log (java.util.logging logger "chatserver").
 * Pushes the server would send go to the PushSink set by setPushSink (default: the push stand-in
 * com.google.firebase.messaging.PushDelivery when the app runs in this process, else the log).
 *
 * Run: ChatServer.start(0) in tests (returns the port), or main (port from the app's server_url resource).
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ChatServer {

    /** Receives each push the server would send: the device's push token and the data map. */
    public interface PushSink {
        void push(String token, Map<String, String> data);
    }

    private static final Logger LOG = Logger.getLogger("chatserver");
    private static final PushSink LOG_SINK = (token, data) -> {
        if (!deliverHere(token, data)) LOG.info("push to " + token + ": " + data);
    };
    private static volatile PushSink pushSink = LOG_SINK;
    private static ChatServer running;

    private static final Pattern NAME = Pattern.compile("[\\s;]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Set<String> ANSWER_IN_BODY = new HashSet<>(Arrays.asList(
            "/Controller_register/generateOtp", "/Controller_register/verifyOtp", "/Controller_register/registeration"));

    /**
     * Sends every later push to sink (null: back to the log). Called on the request thread of the message
     * that causes the push, before that request is answered; the server takes further requests meanwhile.
     */
    public static void setPushSink(PushSink sink) {
        pushSink = sink == null ? LOG_SINK : sink;
    }

    /** Hands a push to the push stand-in of the app running in this process, if any. */
    private static boolean deliverHere(String token, Map<String, String> data) {
        try {
            return com.google.firebase.messaging.PushDelivery.deliver(token, data);
        } catch (LinkageError noAndroid) {
            return false;
        }
    }

    /** Starts a fresh server (empty state) on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        running = new ChatServer(port);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        running.pool.shutdownNow();
        try (Stream<Path> files = Files.walk(running.dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
        running = null;
    }

    /** Starts on the port given, else on the port of server_url in src/main/res/values/networks.xml. */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String res = new String(Files.readAllBytes(Paths.get("src/main/res/values/networks.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"server_url\"[^>]*>\\s*https?://[^/:<]+:(\\d+)").matcher(res);
            if (!m.find()) throw new IllegalStateException("no port in server_url of networks.xml");
            port = Integer.parseInt(m.group(1));
        }
        LOG.info("chat server on http://127.0.0.1:" + start(port) + "/");
    }

    /** An error answer: HTTP status and message. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Profile {
        int id;
        String number, name, token;
    }

    private static final class Member {
        int id;
        String number;
        boolean admin;
    }

    /** A group or a community. */
    private static final class Chat {
        int id;
        boolean community;
        String name;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    /** One message waiting for one recipient (digits of the number) until it reports it delivered. */
    private static final class Pending {
        String recipient;
        JsonObject json;
    }

    private static final class Upload {
        String name, filename;
        byte[] data;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path dir;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, Pending> pending = new TreeMap<>();
    private final Map<String, String> attachmentNames = new HashMap<>();
    private final Map<String, String> qrCodes = new HashMap<>();

    private ChatServer(int port) throws IOException {
        dir = Files.createTempDirectory("chatserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        // A doubled slash ("http://host:port/" + "/path") would make URI read the first segment as a host.
        String raw = ex.getRequestURI().toString().replaceFirst("\\?.*", "");
        String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
        try {
            JsonObject p = new JsonObject();
            List<Upload> files = new ArrayList<>();
            readParams(ex, p, files);
            if (path.startsWith("/uploads/")) {
                Path f;
                synchronized (this) {
                    f = picture(path.substring("/uploads/".length()));
                }
                sendFile(ex, f, "image/jpeg");
                return;
            }
            if (path.equals("/Controller_messaging/getAttachment")) {
                Path f;
                synchronized (this) {
                    f = attachment(p);
                }
                sendFile(ex, f, "application/octet-stream");
                return;
            }
            List<String> pushTokens = new ArrayList<>();
            JsonObject answer;
            synchronized (this) {
                answer = route(path, p, files, pushTokens);
            }
            for (String token : new LinkedHashSet<>(pushTokens)) {
                Map<String, String> data = new HashMap<>();
                data.put("ACTION", "ACTION_GET_MESSAGES");
                try {
                    pushSink.push(token, data);
                } catch (RuntimeException e) {
                    LOG.warning("push to " + token + " failed: " + e);
                }
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            LOG.info(path + ": " + f.getMessage());
            if (ANSWER_IN_BODY.contains(path)) {
                JsonObject o = new JsonObject();
                o.addProperty("successful", false);
                o.addProperty("errorMessage", f.getMessage());
                send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            LOG.warning(path + ": " + e);
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String path, JsonObject p, List<Upload> files, List<String> pushes) throws IOException {
        switch (path) {
            case "/Controller_register/generateOtp": {
                String number = str(p, "phoneNumber");
                if (key(number).length() < 6) throw new Fail(400, "Invalid phone number");
                String code = String.format("%06d", random.nextInt(1000000));
                otps.put(key(number), code);
                LOG.info("OTP for " + number + ": " + code + " (SMS: \"Ello:Your Ello OTP is " + code + ".\")");
                return ok(null);
            }
            case "/Controller_register/verifyOtp": {
                String k = key(str(p, "phoneNumber"));
                String code = otps.get(k);
                if (code == null) throw new Fail(400, "Please request an OTP first");
                if (!code.equals(str(p, "sms").trim())) throw new Fail(400, "Invalid OTP");
                otps.remove(k);
                verified.add(k);
                return ok(null);
            }
            case "/Controller_register/registeration": {
                String number = str(p, "MOBILE_NUMBER"), k = key(number);
                if (!verified.contains(k)) throw new Fail(403, "Phone number not verified");
                Profile pr = profiles.computeIfAbsent(k, x -> new Profile());
                if (pr.id == 0) pr.id = nextId++;
                pr.number = number;
                pr.name = str(p, "PROFILE_NAME");
                pr.token = str(p, "REGISTRATION_ID");
                LOG.info("registered " + number + " as profile " + pr.id);
                JsonObject o = ok(null);
                o.addProperty("profileId", pr.id);
                return o;
            }
            case "/Controller_messaging/getMessages": {
                Profile me = profileById(str(p, "PROFILE_ID"));
                JsonArray a = new JsonArray();
                for (Pending m : pending.values()) {
                    if (m.recipient.equals(key(me.number))) a.add(m.json);
                }
                JsonObject r = new JsonObject();
                r.add("MESSAGES", a);
                return ok(r);
            }
            case "/Controller_messaging/markMessageDelivered": {
                int n = 0;
                for (String id : opt(p, "MESSAGE_IDS").split(",")) {
                    if (!id.trim().isEmpty() && pending.remove(toInt(id.trim(), "MESSAGE_IDS")) != null) n++;
                }
                JsonObject r = new JsonObject();
                r.addProperty("delivered", n);
                return ok(r);
            }
            case "/Controller_messaging/sendMessage":
            case "/Controller_messaging/sendAttachment": {
                JsonObject msg = new JsonObject();
                msg.addProperty("message", opt(p, "MESSAGE"));
                boolean attachment = path.endsWith("sendAttachment");
                msg.addProperty("messageType", attachment ? str(p, "ATTACHMENT_TYPE") : "TEXT");
                JsonObject r = new JsonObject();
                if (attachment && !files.isEmpty()) {
                    Upload u = files.get(0);
                    String id = String.valueOf(nextId++);
                    Files.write(dir.resolve("attachment-" + id), u.data);
                    attachmentNames.put(id, u.filename);
                    msg.addProperty("attachmentId", id);
                    msg.addProperty("attachmentName", u.filename);
                    r.addProperty("attachmentId", id);
                }
                r.add("messageIds", deliver(profile(str(p, "FROM")), str(p, "TO"), msg, pushes));
                return ok(r);
            }
            case "/Controller_group/createGroup":
            case "/Controller_community/createCommunity": {
                List<String> numbers = strings(p, "MOBILE_NUMBER");
                if (numbers.isEmpty()) throw new Fail(400, "MOBILE_NUMBER is required");
                profile(numbers.get(0));
                Chat c = new Chat();
                c.id = nextId++;
                c.community = path.startsWith("/Controller_community");
                c.name = str(p, "GROUP_NAME");
                for (String n : numbers) addMember(c, n);
                c.members.values().iterator().next().admin = true;
                chats.put(c.id, c);
                LOG.info("created " + (c.community ? "community " : "group ") + c.id + " " + c.name);
                JsonObject r = new JsonObject();
                r.addProperty(c.community ? "community_id" : "groupId", c.id);
                r.addProperty(c.community ? "community_name" : "groupName", c.name);
                return ok(r);
            }
            case "/Controller_group/groupInfo":
                return ok(info(chat(p, false)));
            case "/Controller_community/communityInfo":
                return ok(info(chat(p, true)));
            case "/Controller_group/editGroup":
            case "/Controller_community/editCommunity": {
                Chat c = chat(p, path.startsWith("/Controller_community"));
                List<String> numbers = strings(p, "MOBILE_NUMBER");
                if (numbers.isEmpty() || !c.members.containsKey(key(numbers.get(0))))
                    throw new Fail(403, "Only members can add members");
                for (String n : numbers) addMember(c, n);
                return ok(info(c));
            }
            case "/Controller_group/deleteGroupMember":
            case "/Controller_community/deleteCommunityMember": {
                Chat c = chat(p, path.startsWith("/Controller_community"));
                int id = toInt(str(p, c.community ? "CHAT_COMMUNITY_MEMBER_ID" : "CHAT_GROUP_MEMBER_ID"), "member id");
                if (!c.members.values().removeIf(m -> m.id == id)) throw new Fail(404, "No such member");
                return ok(info(c));
            }
            case "/Controller_community/publicCommunity": {
                String k = key(str(p, "MOBILE_NUMBER"));
                JsonArray a = new JsonArray();
                for (Chat c : chats.values()) {
                    if (!c.community || c.members.containsKey(k)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("communityId", c.id);
                    o.addProperty("communityName", c.name);
                    a.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("PUBLIC_COMMUNITY", a);
                return ok(r);
            }
            case "/Controller_community/joinCommunity": {
                Chat c = chat(p, true);
                Profile me = profile(str(p, "MOBILE_NUMBER"));
                if (!c.members.containsKey(key(me.number))) {
                    addMember(c, me.number);
                    JsonObject msg = new JsonObject();
                    msg.addProperty("message", me.name + " joined");
                    msg.addProperty("messageType", "USER_JOINED");
                    deliver(me, String.valueOf(c.id), msg, pushes);
                }
                JsonObject o = new JsonObject();
                o.addProperty("community_id", c.id);
                o.addProperty("community_name", c.name);
                JsonArray a = new JsonArray();
                a.add(o);
                JsonObject r = new JsonObject();
                r.add("COMMUNITY_INFO", a);
                return ok(r);
            }
            case "/Controller_profile/upload": {
                String number = p.has("phoneNumber") ? str(p, "phoneNumber") : str(p, "MOBILE_NUMBER");
                return savePicture("profile/" + key(profile(number).number), files);
            }
            case "/Controller_group/upload":
                return savePicture("group/" + chat(p, false).id, files);
            case "/Controller_community/upload":
                return savePicture("community/" + chat(p, true).id, files);
            case "/Controller_profile/Rename_profile": {
                Profile pr = profile(str(p, "MOBILE_NUMBER"));
                pr.name = str(p, "DISPLAY_NAME");
                return ok(null);
            }
            case "/web_qr": {
                String code = Long.toString(Math.abs(random.nextLong()), 36);
                qrCodes.put(code, "");
                LOG.info("web login QR code issued: " + code);
                JsonObject r = new JsonObject();
                r.addProperty("qrCode", code);
                return ok(r);
            }
            case "/verify_qr.php": {
                String code = str(p, "QR_CODE");
                Profile pr = profile(str(p, "MOBILE_NUMBER"));
                if (!"".equals(qrCodes.get(code))) throw new Fail(404, "Unknown or used QR code");
                qrCodes.put(code, pr.number);
                LOG.info("web login of " + pr.number + " with QR code " + code);
                return ok(null);
            }
            case "/contacts": {
                JsonArray a = new JsonArray();
                for (Profile pr : profiles.values()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", pr.name);
                    o.addProperty("number", pr.number);
                    a.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("contacts", a);
                return o;
            }
            default:
                throw new Fail(404, "No such endpoint: " + path);
        }
    }

    /** Stores one copy of msg per recipient of to (a group or community id, else a number); returns their ids. */
    private JsonArray deliver(Profile from, String to, JsonObject msg, List<String> pushes) {
        msg.addProperty("fromMobileNumber", from.number);
        List<String> recipients = new ArrayList<>();
        Chat c = to.matches("\\d+") ? chats.get(Integer.parseInt(to)) : null;
        if (c != null) {
            if (!c.members.containsKey(key(from.number))) throw new Fail(403, "Not a member of " + c.name);
            msg.addProperty(c.community ? "toCommunityId" : "toGroupId", c.id);
            msg.addProperty(c.community ? "communityName" : "groupName", c.name);
            for (String k : c.members.keySet()) if (!k.equals(key(from.number))) recipients.add(k);
        } else {
            if (key(to).isEmpty()) throw new Fail(400, "TO is required");
            Profile pr = profiles.get(key(to));
            msg.addProperty("toMobileNumber", pr != null ? pr.number : to);
            recipients.add(key(to));
        }
        JsonArray ids = new JsonArray();
        for (String k : recipients) {
            Pending m = new Pending();
            m.recipient = k;
            m.json = msg.deepCopy();
            int id = nextId++;
            m.json.addProperty("messageId", id);
            pending.put(id, m);
            ids.add(id);
            Profile pr = profiles.get(k);
            if (pr != null && pr.token != null) pushes.add(pr.token);
        }
        return ids;
    }

    private void addMember(Chat c, String number) {
        if (key(number).isEmpty() || c.members.containsKey(key(number))) return;
        Member m = new Member();
        m.id = nextId++;
        m.number = profiles.containsKey(key(number)) ? profiles.get(key(number)).number : number;
        c.members.put(key(number), m);
    }

    private JsonObject info(Chat c) {
        JsonObject r = new JsonObject();
        r.addProperty(c.community ? "community_id" : "groupId", c.id);
        r.addProperty(c.community ? "community_name" : "groupName", c.name);
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Member> e : c.members.entrySet()) {
            Member m = e.getValue();
            Profile pr = profiles.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("memberId", m.id);
            o.addProperty("mobileNumber", m.number);
            o.addProperty("name", pr != null ? pr.name : m.number);
            o.addProperty("isAdmin", m.admin ? "1" : "0");
            o.addProperty("isSuperAdmin", m.admin ? "1" : "0");
            a.add(o);
        }
        r.add(c.community ? "COMMUNITY_MEMBERS" : "GROUP_MEMBERS", a);
        return r;
    }

    private JsonObject savePicture(String name, List<Upload> files) throws IOException {
        if (files.isEmpty()) throw new Fail(400, "No picture in the request");
        Path f = dir.resolve("uploads/" + name + ".jpg");
        Files.createDirectories(f.getParent());
        Files.write(f, files.get(0).data);
        return ok(null);
    }

    /** kind/name.jpg: a profile picture by number (digits), a group or community picture by id. */
    private Path picture(String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0 || !rest.endsWith(".jpg")) throw new Fail(404, "Not found");
        String kind = rest.substring(0, slash), name = rest.substring(slash + 1, rest.length() - 4);
        if (kind.equals("profile")) name = key(name);
        else if (!(kind.equals("group") || kind.equals("community")) || !name.matches("\\d+")) throw new Fail(404, "Not found");
        return dir.resolve("uploads/" + kind + "/" + name + ".jpg");
    }

    private Path attachment(JsonObject p) {
        profileById(str(p, "PROFILE_ID"));
        String id = str(p, "ATTACHMENT_ID");
        if (!attachmentNames.containsKey(id)) throw new Fail(404, "No such attachment");
        return dir.resolve("attachment-" + id);
    }

    private Chat chat(JsonObject p, boolean community) {
        String field = community ? "COMMUNITY_ID" : "GROUP_ID";
        Chat c = chats.get(toInt(str(p, field), field));
        if (c == null || c.community != community) throw new Fail(404, community ? "No such community" : "No such group");
        return c;
    }

    private Profile profile(String number) {
        Profile pr = profiles.get(key(number));
        if (pr == null) throw new Fail(404, number + " is not registered");
        return pr;
    }

    private Profile profileById(String id) {
        int n = toInt(id, "PROFILE_ID");
        for (Profile pr : profiles.values()) if (pr.id == n) return pr;
        throw new Fail(404, "No such profile: " + id);
    }

    private static String key(String number) {
        return number.replaceAll("\\D", "");
    }

    private static int toInt(String s, String field) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + field + ": " + s);
        }
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("successful", true);
        if (result != null) o.add("result", result);
        return o;
    }

    private static String opt(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(JsonObject p, String name) {
        String s = opt(p, name);
        if (s.trim().isEmpty()) throw new Fail(400, name + " is required");
        return s;
    }

    /** A JSON array of strings; the app's org.json JSONArray reaches here through Gson as {"values":[...]}. */
    private static List<String> strings(JsonObject p, String name) {
        JsonElement e = p.get(name);
        if (e != null && e.isJsonObject()) e = e.getAsJsonObject().get("values");
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    /** Query string, then the body: a JSON object or multipart/form-data (text fields into p, files aside). */
    private static void readParams(HttpExchange ex, JsonObject p, List<Upload> files) throws IOException {
        String uri = ex.getRequestURI().toString();
        if (uri.contains("?")) {
            String query = uri.substring(uri.indexOf('?') + 1);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && body.length > 0) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (!json.isJsonObject()) throw new Fail(400, "Expected a JSON object");
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
        } else if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) throw new Fail(400, "No multipart boundary");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
                if (!n.find()) continue;
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (f.find()) {
                    Upload u = new Upload();
                    u.name = n.group(1);
                    u.filename = f.group(1);
                    u.data = bytes;
                    files.add(u);
                } else {
                    p.addProperty(n.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** The file, or the one byte range asked for (downloaders resume and split with Range). */
    private static void sendFile(HttpExchange ex, Path f, String type) throws IOException {
        if (!Files.isRegularFile(f)) throw new Fail(404, "Not found");
        byte[] data = Files.readAllBytes(f);
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && Long.parseLong(m.group(1)) < data.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
