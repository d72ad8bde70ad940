/*
 * STAND-IN, not part of the app: a small replacement for the app's server (AppConstants.BASE_URL,
 * the Bluelight API), which can't be reached here. Written from the app's callers, it keeps its
 * state in memory, seeded from stubs/seed.json, and answers the app's paths over HTTPS on
 * 127.0.0.1:443 (with the key that Maven makes in target/standin.p12, which the test JVM trusts) and
 * its stop packets over UDP on each organisation's port. The JVM that runs the app
 * resolves the server's host name to this machine through -Djdk.net.hosts.file=stubs/hosts.
 * Pushes, which Firebase would carry, are queued here for the runs to deliver.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BluelightStandIn {

    public static final String SEED = "stubs/seed.json";
    public static final String KEY = "target/standin.p12";
    private static BluelightStandIn running;

    /** A reply that ends a request early: an HTTP code and its JSON body. */
    private static class Reply extends RuntimeException {
        final int code;
        final JsonObject body;

        Reply(int code, String status, String msg) {
            super(msg);
            this.code = code;
            this.body = message(status, msg);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private JsonArray organisations;
    private List<JsonObject> officers;
    private List<JsonObject> alerts;
    private List<JsonObject> responses;
    /** Sign-up codes issued, by organisation and email. */
    private Map<String, String> otps;
    /** Mail the server sent, by email: sign-up codes and temporary passwords. */
    private Map<String, String> outbox;
    /** Push tokens of the devices, with their organisation's id. */
    private Map<String, String> devices;
    private List<Map<String, String>> pushes;
    private int nextId;

    /** Starts the stand-in once per class loader; later calls reset its state to the seed. */
    public static synchronized BluelightStandIn start() throws IOException {
        if (running == null) {
            BluelightStandIn server = new BluelightStandIn();
            server.reset();
            server.listen();
            running = server;
        } else {
            running.reset();
        }
        return running;
    }

    public synchronized void reset() throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        }
        organisations = seed.getAsJsonArray("organisations");
        officers = new ArrayList<>();
        alerts = new ArrayList<>();
        responses = new ArrayList<>();
        otps = new HashMap<>();
        outbox = new HashMap<>();
        devices = new LinkedHashMap<>();
        pushes = new ArrayList<>();
        nextId = 100;
        for (JsonElement officer : seed.getAsJsonArray("officers")) {
            addOfficer(officer.getAsJsonObject().deepCopy());
        }
    }

    private void listen() throws IOException {
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        try (InputStream in = Files.newInputStream(Paths.get(KEY))) {
            KeyStore key = KeyStore.getInstance("PKCS12");
            key.load(in, "standin".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(key, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            http.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http.createContext("/Bluelight/api/", this::serve);
        http.start();
        Set<Integer> ports = new HashSet<>();
        for (JsonElement organisation : organisations) {
            ports.add(Integer.parseInt(str(organisation.getAsJsonObject(), "Port")));
        }
        for (int port : ports) {
            final DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
            Thread udp = new Thread(() -> stopService(socket), "stand-in UDP " + port);
            udp.setDaemon(true);
            udp.start();
        }
    }

    // ---- what the runs do as the other parties: students, Firebase, the officer's mailbox ----

    /**
     * A student's alert in the organisation: recorded, and a push queued for each device token of
     * that organisation, as Firebase would carry it. Returns the alert's srid.
     */
    public synchronized String raiseAlert(String clientId, String latitude, String longitude, String text) {
        JsonObject alert = new JsonObject();
        alert.addProperty("msg", text);
        alert.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        alert.addProperty("latitude", latitude);
        alert.addProperty("longitude", longitude);
        alert.addProperty("srid", String.valueOf(nextId++));
        alert.addProperty("client_id", clientId);
        alert.addProperty("policeid", "");
        alert.addProperty("replySend", "0");
        alert.addProperty("stopCommand", "0");
        alerts.add(0, alert);
        String title = latitude + "=" + longitude + "=" + str(alert, "srid") + "=" + openAlerts(clientId).size();
        for (Map.Entry<String, String> device : devices.entrySet()) {
            if (device.getValue().equals(clientId)) {
                Map<String, String> push = new HashMap<>();
                push.put("to", device.getKey());
                push.put("title", title);
                push.put("body", text);
                pushes.add(push);
            }
        }
        return str(alert, "srid");
    }

    /** Takes the queued pushes: each has "to" (the device token) and the data "title" and "body". */
    public synchronized List<Map<String, String>> takePushes() {
        List<Map<String, String>> taken = new ArrayList<>(pushes);
        pushes.clear();
        return taken;
    }

    /** What the server mailed last to this email (a sign-up code or a temporary password), or null. */
    public synchronized String mail(String email) {
        return outbox.get(email);
    }

    /** The officer account with this email, as the server keeps it, or null. */
    public synchronized JsonObject officer(String email) {
        for (JsonObject officer : officers) {
            if (str(officer, "vEmail").equalsIgnoreCase(email)) {
                return officer.deepCopy();
            }
        }
        return null;
    }

    public synchronized JsonObject alert(String srid) {
        return findAlert(srid).deepCopy();
    }

    public synchronized List<JsonObject> responses() {
        return new ArrayList<>(responses);
    }

    public synchronized Map<String, String> devices() {
        return new HashMap<>(devices);
    }

    /** The organisations as the server keeps them, for the runs to change. */
    public synchronized JsonArray organisations() {
        return organisations;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject body;
        try {
            String action = exchange.getRequestURI().getPath().substring("/Bluelight/api/".length());
            Map<String, String> form = parseForm(exchange);
            synchronized (this) {
                body = answer(action, form);
            }
        } catch (Reply reply) {
            code = reply.code;
            body = reply.body;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String text = query != null ? query : "";
        try (InputStream in = exchange.getRequestBody()) {
            String posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            text = text.isEmpty() ? posted : text + "&" + posted;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }

    private JsonObject answer(String action, Map<String, String> form) {
        switch (action) {
            case "checkUniqueCodeNew":
                return checkUniqueCode(need(form, "code"));
            case "GetClients":
                return getClients();
            case "policesignup":
                return form.containsKey("udid") ? registerDevice(form) : signUp(form);
            case "policelogin":
                return login(form);
            case "forgotpolicepassword":
                return forgotPassword(form);
            case "policechangepassword":
                return changePassword(form);
            case "policelogout":
                return logout(form);
            case "getNotificationData":
                return notificationData(form);
            case "getPandingNotificationData":
                return pendingNotification(form);
            case "policerereply":
                return reply(form);
            case "policeresponse":
                return response(form);
            default:
                throw new Reply(404, "error", "No such path: " + action);
        }
    }

    private JsonObject checkUniqueCode(String code) {
        for (JsonElement element : organisations) {
            JsonObject organisation = element.getAsJsonObject();
            if (str(organisation, "Code").equals(code)) {
                JsonObject reply = message("success", "Security code verified.");
                reply.add("data", client(organisation));
                return reply;
            }
        }
        return message("error", "Invalid security code.");
    }

    private JsonObject getClients() {
        JsonArray data = new JsonArray();
        for (JsonElement organisation : organisations) {
            data.add(client(organisation.getAsJsonObject()));
        }
        JsonObject reply = message("success", "Organisations.");
        reply.add("data", data);
        return reply;
    }

    /** From the organisation picker: the device's push token joins the organisation. */
    private JsonObject registerDevice(Map<String, String> form) {
        JsonObject organisation = organisation(form, "client_id");
        String token = need(form, "udid");
        devices.put(token, str(organisation, "ClientID"));
        JsonObject reply = message("success", "Device registered.");
        reply.addProperty("policeid", String.valueOf(nextId++));
        return reply;
    }

    /** Without an OTP: mails one to the email. With the OTP mailed: creates the account. */
    private JsonObject signUp(Map<String, String> form) {
        JsonObject organisation = organisation(form, "iClientId");
        String clientId = str(organisation, "ClientID");
        String email = need(form, "vEmail");
        if (account(clientId, email) != null) {
            return message("error", "An account with this email already exists.");
        }
        if (!need(form, "vPassword").equals(need(form, "vConfirmPassword"))) {
            return message("error", "Passwords do not match.");
        }
        String key = clientId + "|" + email.toLowerCase();
        String otp = form.getOrDefault("OTP", "");
        if (otp.isEmpty()) {
            String issued = String.format("%06d", random.nextInt(1000000));
            otps.put(key, issued);
            outbox.put(email, issued);
            return message("success", "A verification code was sent to " + email + ".");
        }
        if (!otp.equals(otps.get(key))) {
            return message("error", "Invalid verification code.");
        }
        otps.remove(key);
        JsonObject officer = new JsonObject();
        officer.addProperty("ClientID", clientId);
        for (String field : new String[]{"vEmail", "vPassword", "vFirstName", "vLastName", "vPhone"}) {
            officer.addProperty(field, need(form, field));
        }
        addOfficer(officer);
        signIn(officer, form);
        return profile(officer, "Your account has been created.");
    }

    private JsonObject login(Map<String, String> form) {
        JsonObject officer = account(form);
        if (officer == null || !str(officer, "vPassword").equals(need(form, "vPassword"))) {
            return message("error", "Invalid email or password.");
        }
        signIn(officer, form);
        return profile(officer, "Login successful.");
    }

    private JsonObject forgotPassword(Map<String, String> form) {
        JsonObject officer = account(form);
        if (officer == null) {
            return message("error", "No account was found with this email.");
        }
        String password = "Tmp#" + String.format("%06d", random.nextInt(1000000));
        officer.addProperty("vPassword", password);
        officer.addProperty("ChangePassword", "1");
        outbox.put(str(officer, "vEmail"), password);
        return message("success", "A temporary password has been sent to your email.");
    }

    private JsonObject changePassword(Map<String, String> form) {
        JsonObject officer = account(form);
        if (officer == null || !str(officer, "vPassword").equals(need(form, "vOldPassword"))) {
            return message("error", "The old password is not correct.");
        }
        if (!need(form, "vNewPassword").equals(need(form, "vConfirmPassword"))) {
            return message("error", "Passwords do not match.");
        }
        officer.addProperty("vPassword", form.get("vNewPassword"));
        officer.addProperty("ChangePassword", "0");
        return message("success", "Your password has been changed. Please log in again.");
    }

    private JsonObject logout(Map<String, String> form) {
        organisation(form, "iClientId");
        devices.remove(form.getOrDefault("vAppDeviceToken", ""));
        return message("success", "You have been logged out.");
    }

    private JsonObject notificationData(Map<String, String> form) {
        String clientId = str(organisation(form, "client_id"), "ClientID");
        JsonArray data = new JsonArray();
        for (JsonObject alert : alerts) {
            if (str(alert, "client_id").equals(clientId)) {
                data.add(alert);
            }
        }
        if (data.size() == 0) {
            return message("error", "No alerts.");
        }
        JsonObject reply = message("success", "Alerts.");
        reply.add("data", data);
        return reply;
    }

    private JsonObject pendingNotification(Map<String, String> form) {
        List<JsonObject> open = openAlerts(str(organisation(form, "client_id"), "ClientID"));
        if (open.isEmpty()) {
            return message("error", "No pending alerts.");
        }
        JsonObject newest = open.get(0);
        JsonObject data = new JsonObject();
        for (String field : new String[]{"latitude", "longitude", "srid"}) {
            data.add(field, newest.get(field));
        }
        JsonObject reply = message("success", "Pending alerts.");
        reply.add("data", data);
        reply.addProperty("pendingCount", open.size());
        return reply;
    }

    private JsonObject reply(Map<String, String> form) {
        organisation(form, "client_id");
        JsonObject alert = findAlert(need(form, "srid"));
        alert.addProperty("replySend", "1");
        alert.addProperty("policeid", form.getOrDefault("policeid", ""));
        alert.addProperty("officerLatitude", form.getOrDefault("lat", ""));
        alert.addProperty("officerLongitude", form.getOrDefault("long", ""));
        return message("success", "The student has been told that you are on your way.");
    }

    private JsonObject response(Map<String, String> form) {
        organisation(form, "client_id");
        JsonObject alert = findAlert(need(form, "srid"));
        alert.addProperty("stopCommand", "1");
        alert.addProperty("policeid", form.getOrDefault("policeid", ""));
        alert.addProperty("response_id", form.getOrDefault("response_id", ""));
        alert.addProperty("serverresponse", form.getOrDefault("serverresponse", ""));
        return message("success", "The alert is closed.");
    }

    // ---- UDP: "0|0|lat|long|serverClientId|deviceId" records where the officer is ----

    private void stopService(DatagramSocket socket) {
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String id = recordStop(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (id != null) {
                    byte[] reply = id.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Returns the new response id, or null (no reply) for a packet that isn't a stop. */
    synchronized String recordStop(String packet) {
        String[] parts = packet.split("\\|", -1);
        if (parts.length != 6 || !parts[0].equals("0") || !parts[1].equals("0") || parts[5].isEmpty()) {
            return null;
        }
        try {
            Double.parseDouble(parts[2]);
            Double.parseDouble(parts[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        for (JsonElement organisation : organisations) {
            if (str(organisation.getAsJsonObject(), "ServerClientID").equals(parts[4])) {
                JsonObject response = new JsonObject();
                response.addProperty("response_id", String.valueOf(nextId++));
                response.addProperty("latitude", parts[2]);
                response.addProperty("longitude", parts[3]);
                response.addProperty("ServerClientID", parts[4]);
                response.addProperty("deviceId", parts[5]);
                responses.add(response);
                return str(response, "response_id");
            }
        }
        return null;
    }

    // ---- state ----

    private void addOfficer(JsonObject officer) {
        officer.addProperty("iPoliceId", String.valueOf(nextId++));
        officer.addProperty("vUniqueId", UUID.randomUUID().toString());
        if (!officer.has("ChangePassword")) {
            officer.addProperty("ChangePassword", "0");
        }
        officers.add(officer);
    }

    /** Records the device of a signed-in officer: its push token and its device id. */
    private void signIn(JsonObject officer, Map<String, String> form) {
        String token = form.getOrDefault("vAppDeviceToken", "");
        if (!token.isEmpty()) {
            devices.put(token, str(officer, "ClientID"));
        }
        officer.addProperty("vAppUniqueId", form.getOrDefault("vAppUniqueId", ""));
    }

    private JsonObject profile(JsonObject officer, String msg) {
        JsonObject organisation = null;
        for (JsonElement element : organisations) {
            if (str(element.getAsJsonObject(), "ClientID").equals(str(officer, "ClientID"))) {
                organisation = element.getAsJsonObject();
            }
        }
        JsonObject reply = message("success", msg);
        for (String field : new String[]{"iPoliceId", "vUniqueId", "vFirstName", "vLastName", "vPhone", "vEmail", "ChangePassword"}) {
            reply.add(field, officer.get(field));
        }
        reply.add("hosted_server", organisation.get("HostedServer"));
        reply.add("port", organisation.get("Port"));
        reply.add("ServerClientID", organisation.get("ServerClientID"));
        reply.add("ClientName", organisation.get("ClientName"));
        return reply;
    }

    /** The account that the form's organisation (iClientId) and email name, or null. */
    private JsonObject account(Map<String, String> form) {
        return account(str(organisation(form, "iClientId"), "ClientID"), need(form, "vEmail"));
    }

    private JsonObject account(String clientId, String email) {
        for (JsonObject officer : officers) {
            if (str(officer, "ClientID").equals(clientId) && str(officer, "vEmail").equalsIgnoreCase(email)) {
                return officer;
            }
        }
        return null;
    }

    /**
     * The organisation the request names. None named is a bad request; one the server doesn't
     * know answers "force", which sends the app back to the security-code screen.
     */
    private JsonObject organisation(Map<String, String> form, String field) {
        String clientId = need(form, field);
        for (JsonElement organisation : organisations) {
            if (str(organisation.getAsJsonObject(), "ClientID").equals(clientId)) {
                return organisation.getAsJsonObject();
            }
        }
        throw new Reply(200, "force", "This organisation is no longer registered. Enter its security code again.");
    }

    private List<JsonObject> openAlerts(String clientId) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject alert : alerts) {
            if (str(alert, "client_id").equals(clientId) && str(alert, "stopCommand").equals("0")) {
                open.add(alert);
            }
        }
        return open;
    }

    private JsonObject findAlert(String srid) {
        for (JsonObject alert : alerts) {
            if (str(alert, "srid").equals(srid)) {
                return alert;
            }
        }
        throw new Reply(200, "error", "No such alert.");
    }

    private static JsonObject client(JsonObject organisation) {
        JsonObject client = organisation.deepCopy();
        client.remove("Code");
        return client;
    }

    private static String need(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.isEmpty()) {
            throw new Reply(400, "error", "Missing " + field + ".");
        }
        return value;
    }

    private static String str(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : "";
    }

    private static JsonObject message(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }
}
