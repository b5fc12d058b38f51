/*
 * A stand-in for the cloud service the app talks to, NOT the real service: a small REST API (the
 * JDK's com.sun.net.httpserver on 127.0.0.1) serving every endpoint of rest/ApiInterface.java, and
 * an embedded MQTT broker (Moquette) on which it publishes the gateways' replies. Its state starts
 * from stubs/servers/cloud-seed.json (users, sites, gateways, widget figures, gateway properties and
 * the two texts the app compares with strSuccess and strDeploymentRunning); every answer is
 * computed from that state and the request. Used by the tests through CloudFixture, and runnable
 * by hand: java standin.CloudStandIn <httpPort> <mqttPort>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class CloudStandIn {

    private static final String SEED_FILE = "stubs/servers/cloud-seed.json";
    /**
     * How long after a backup or replacement request the gateway's reply is published.
     */
    private static final long REPLY_DELAY_MS = 1000;
    private static final String GET_BACKUP = "GET_NCP_GATEWAY_EEPROM_BACKUP";
    private static final String SET_BACKUP = "SET_NCP_GATEWAY_EEPROM_BACKUP";
    /**
     * Replacement error codes, as the replacement screen handles them.
     */
    private static final int DEVICE_OFFLINE = 2;
    private static final int NO_DEVICE_AVAILABLE = 3;
    private static final int DEPLOYMENT_RUNNING = 18;
    private static final int NO_DATA_AVAILABLE = 32;
    private static final int DEVICE_ALREADY_EXISTS = 46;
    private static final int NETWORK_NOT_FOUND = 48;
    private static final int WHITE_LIST_DEVICE = 49;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject seed;
    private final HttpServer http;
    private final Server broker;
    private final int mqttPort;
    private final ScheduledExecutorService later;
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private volatile String lastAuthorization;

    // State; guarded by this.
    private final Map<String, String> tokens = new HashMap<>();
    private JsonArray sites;
    private JsonArray spareGateways;
    private JsonObject widgets;
    private JsonObject gatewayProperties;
    private final Map<String, JsonObject> inspections = new HashMap<>();
    private final Map<String, String> images = new HashMap<>();
    private final Set<Integer> completedSites = new HashSet<>();
    private final Set<String> backedUp = new HashSet<>();
    private final Set<String> running = new HashSet<>();
    /**
     * Raised by reset, so replies still pending from before it change nothing.
     */
    private int generation;

    private CloudStandIn(JsonObject seed, int httpPort, int mqttPort) throws IOException {
        this.seed = seed;
        reset();
        this.mqttPort = mqttPort == 0 ? freePort() : mqttPort;
        later = Executors.newSingleThreadScheduledExecutor(daemon("cloud-standin-later"));

        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(this.mqttPort));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "cloud-standin";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.add(message.getClientID() + "|" + message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon("cloud-standin-http")));
        http.start();
    }

    /**
     * Starts the stand-in; 0 for a port means any free port.
     */
    public static CloudStandIn start(int httpPort, int mqttPort) throws IOException {
        return new CloudStandIn(JsonParser.parseString(
                new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8)).getAsJsonObject(),
                httpPort, mqttPort);
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 1883);
        System.out.println("Cloud stand-in: REST " + cloud.baseUrl() + ", MQTT " + cloud.mqttUri());
        System.out.println("Point the app at it with -Dapi.base.url=" + cloud.baseUrl()
                + " -Dmqtt.server.uri=" + cloud.mqttUri());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String mqttUri() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
        later.shutdownNow();
    }

    /**
     * Puts the state back to the seed: sites, spare gateways, figures, inspections, images,
     * backups. Issued tokens stay valid.
     */
    public synchronized void reset() {
        sites = seed.getAsJsonArray("sites").deepCopy();
        spareGateways = seed.getAsJsonArray("spareGateways").deepCopy();
        widgets = seed.getAsJsonObject("widgets").deepCopy();
        gatewayProperties = seed.getAsJsonObject("gatewayProperties").deepCopy();
        inspections.clear();
        images.clear();
        completedSites.clear();
        backedUp.clear();
        running.clear();
        generation++;
    }

    /**
     * A text of the seed ("success", "deploymentRunning").
     */
    public String text(String key) {
        return seed.getAsJsonObject("texts").get(key).getAsString();
    }

    public JsonObject seed() {
        return seed.deepCopy();
    }

    /**
     * The site as it stands now, or null.
     */
    public synchronized JsonObject site(int siteId) {
        JsonObject site = siteById(siteId);
        return site == null ? null : site.deepCopy();
    }

    public synchronized JsonObject inspection(int siteId, int moduleType) {
        JsonObject data = inspections.get(siteId + "/" + moduleType);
        return data == null ? null : data.deepCopy();
    }

    /**
     * The stored image as base64 text, or null.
     */
    public synchronized String image(int siteId, int moduleType) {
        return images.get(siteId + "/" + moduleType);
    }

    public synchronized boolean isInspectionComplete(int siteId) {
        return completedSites.contains(siteId);
    }

    /**
     * The Authorization header of the last request that needed a token.
     */
    public String lastAuthorization() {
        return lastAuthorization;
    }

    /**
     * Whether the broker has seen clientId subscribe to topic.
     */
    public boolean isSubscribed(String clientId, String topic) {
        return subscriptions.contains(clientId + "|" + topic);
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = fail(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());

        if (method.equals("POST") && path.equals("/oauth/token")) {
            return token(decodeForm(new String(body, StandardCharsets.UTF_8)));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        lastAuthorization = authorization;
        String token = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : null;
        synchronized (this) {
            String userName = token == null ? null : tokens.get(token);
            if (userName == null) {
                JsonObject unauthorized = new JsonObject();
                unauthorized.addProperty("error", "invalid_token");
                unauthorized.addProperty("error_description", "Full authentication is required");
                return new Reply(401, unauthorized);
            }
            switch (method + " " + path) {
                case "GET /oauth/logout":
                    tokens.remove(token);
                    return ok(JsonNull.INSTANCE);
                case "GET /iot/api/v1/user":
                    return user(userName);
                case "GET /iot/api/v1/sites":
                    return query.containsKey("siteId") ? oneSite(query) : ok(sitesData(sites.deepCopy()));
                case "GET /iot/api/v1/widgets":
                    return widgets(query.get("espMac"));
                case "POST /iot/api/v1/gateway/replacement":
                    return replacement(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject(), query);
                case "GET /iot/api/v1/networkeeprom/backup":
                    return backup(query.get("cloudId"), query.get("networkMac"));
                case "GET /iot/api/v1/inspection/getsiteinspection":
                    return getInspection(query);
                case "POST /iot/api/v1/inspection":
                    return saveInspection(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject(), query);
                case "POST /iot/api/v1/inspection/siteinspectioncomplete":
                    return complete(query);
                case "POST /iot/api/v1/inspection/siteinspectionimage":
                    return uploadImage(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                case "GET /iot/api/v1/inspection/getinspectionimage":
                    return downloadImage(query);
                default:
                    if (method.equals("GET") && path.startsWith("/iot/api/v1/gateway/property/")) {
                        return gatewayProperty(path.substring("/iot/api/v1/gateway/property/".length()));
                    }
                    JsonObject notFound = new JsonObject();
                    notFound.addProperty("error", "Not Found");
                    notFound.addProperty("path", path);
                    return new Reply(404, notFound);
            }
        }
    }

    private synchronized Reply token(Map<String, String> form) {
        JsonObject error = new JsonObject();
        if (!"password".equals(form.get("grant_type"))) {
            error.addProperty("error", "unsupported_grant_type");
            error.addProperty("error_description", "Unsupported grant type: " + form.get("grant_type"));
            return new Reply(400, error);
        }
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userName").getAsString().equals(form.get("username"))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                String accessToken = UUID.randomUUID().toString();
                tokens.put(accessToken, form.get("username"));
                JsonObject reply = new JsonObject();
                reply.addProperty("access_token", accessToken);
                reply.addProperty("token_type", "Bearer");
                reply.addProperty("refresh_token", UUID.randomUUID().toString());
                reply.addProperty("expires_in", 43199);
                reply.addProperty("scope", "read write");
                reply.addProperty("roleId", user.get("roleId").getAsInt());
                return new Reply(200, reply);
            }
        }
        error.addProperty("error", "invalid_grant");
        error.addProperty("error_description", "Bad credentials");
        return new Reply(400, error);
    }

    private Reply user(String userName) {
        for (JsonElement element : seed.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                JsonObject user = element.getAsJsonObject().deepCopy();
                user.remove("password");
                return ok(user);
            }
        }
        return fail("User not found");
    }

    private Reply oneSite(Map<String, String> query) {
        JsonObject site = siteById(intOf(query.get("siteId")));
        if (site == null) return fail("Site not found: " + query.get("siteId"));
        JsonArray one = new JsonArray();
        one.add(site.deepCopy());
        return ok(sitesData(one));
    }

    private Reply widgets(String espMac) {
        JsonObject[] found = gatewayByMac(espMac);
        if (found == null) return fail("Gateway not found: " + espMac);
        JsonObject figures = widgets.has(found[1].get("macId").getAsString())
                ? widgets.getAsJsonObject(found[1].get("macId").getAsString()) : new JsonObject();
        JsonObject widget = new JsonObject();
        widget.addProperty("siteId", found[0].get("siteId").getAsInt());
        for (String key : new String[]{"totalEnergy", "thisMonthEnergy", "thisYearEnergy"}) {
            widget.addProperty(key, figures.has(key) ? figures.get(key).getAsInt() : 0);
        }
        widget.addProperty("powerNow", found[1].get("active").getAsBoolean() && figures.has("powerNow")
                ? figures.get("powerNow").getAsInt() : 0);
        JsonArray data = new JsonArray();
        data.add(widget);
        return ok(data);
    }

    private Reply gatewayProperty(String networkMac) {
        if (networkOf(networkMac) == null) return fail("Network not found: " + networkMac);
        JsonObject property = gatewayProperties.has(networkMac)
                ? gatewayProperties.getAsJsonObject(networkMac).deepCopy() : new JsonObject();
        property.addProperty("networkId", networkMac);
        return ok(property);
    }

    private Reply replacement(JsonObject request, Map<String, String> query) {
        String newMac = request.has("espMac") && !request.get("espMac").isJsonNull()
                ? request.get("espMac").getAsString().trim().toUpperCase() : "";
        String cloudId = request.has("replacementId") && !request.get("replacementId").isJsonNull()
                ? request.get("replacementId").getAsString() : "";
        int siteId = request.has("siteId") ? request.get("siteId").getAsInt() : 0;
        boolean force = request.has("forceReplacement") && request.get("forceReplacement").getAsBoolean();
        boolean reinitiation = request.has("reinitiation") && request.get("reinitiation").getAsBoolean();

        JsonObject[] old = gatewayByCloudId(cloudId);
        if (old == null || old[0].get("siteId").getAsInt() != siteId) {
            return replacementFail(NETWORK_NOT_FOUND, false,
                    "No gateway with cloud id " + cloudId + " on site " + siteId);
        }
        JsonObject site = old[0];
        JsonObject gateway = old[1];
        int type = site.get("siteInstallationType").getAsInt();
        if (intOf(query.get("siteInstallationType")) != type) {
            return replacementFail(0, false, "Site " + siteId + " has installation type " + type
                    + ", not " + query.get("siteInstallationType"));
        }
        if (!newMac.matches("[0-9A-F]{16}")) {
            return replacementFail(NO_DEVICE_AVAILABLE, false, "Not a gateway MAC: " + newMac);
        }
        JsonObject[] taken = gatewayByMac(newMac);
        if (taken != null) {
            return replacementFail(DEVICE_ALREADY_EXISTS, false, "Gateway " + newMac
                    + " already belongs to site " + taken[0].get("siteName").getAsString());
        }
        JsonObject spare = null;
        for (JsonElement element : spareGateways) {
            if (element.getAsJsonObject().get("macId").getAsString().equalsIgnoreCase(newMac)) {
                spare = element.getAsJsonObject();
            }
        }
        if (spare == null) {
            return replacementFail(NO_DEVICE_AVAILABLE, false, "No device available with MAC " + newMac);
        }
        if (spare.has("whitelisted") && spare.get("whitelisted").getAsBoolean()) {
            return replacementFail(WHITE_LIST_DEVICE, false, "Gateway " + newMac
                    + " is still whitelisted in another network");
        }
        if (!spare.get("active").getAsBoolean()) {
            return replacementFail(DEVICE_OFFLINE, false, "Gateway " + newMac + " is offline");
        }
        if (running.contains(cloudId) && !reinitiation) {
            return replacementFail(DEPLOYMENT_RUNNING, false, text("deploymentRunning"));
        }
        if (!force && type != 0 && type != 3 && type != 5 && !backedUp.contains(cloudId)) {
            // Sites of installation type 0, 3 and 5 take no backup (the backup screen sends them
            // on to the replacement). errorData: whether a backup can still be taken (only from a
            // gateway that is online).
            return replacementFail(NO_DATA_AVAILABLE, gateway.get("active").getAsBoolean(),
                    "No backup of gateway " + gateway.get("macId").getAsString() + " was taken");
        }

        String oldMac = gateway.get("macId").getAsString();
        gateway.addProperty("macId", newMac);
        gateway.addProperty("active", true);
        spareGateways.remove(spare);
        JsonObject retired = new JsonObject();
        retired.addProperty("macId", oldMac);
        retired.addProperty("active", false);
        retired.addProperty("whitelisted", false);
        spareGateways.add(retired);
        if (widgets.has(oldMac)) widgets.add(newMac, widgets.remove(oldMac));

        JsonArray inverterList = new JsonArray();
        for (JsonElement network : gateway.getAsJsonArray("networks")) {
            JsonArray inverters = network.getAsJsonObject().getAsJsonArray("inverters");
            if (inverters == null) continue;
            for (JsonElement inverter : inverters) {
                inverterList.add(inverter.getAsJsonObject().get("inverterMac").getAsString());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("espMac", newMac);
        data.addProperty("replacementId", cloudId);
        data.addProperty("siteId", siteId);
        data.addProperty("reinitiation", reinitiation);
        data.addProperty("forceReplacement", force);
        data.add("inverterList", inverterList);
        if (!force && type != 3 && type != 5) {
            // The new gateway restores the old one's backup; the screen waits for that on MQTT.
            running.add(cloudId);
            int born = generation;
            later.schedule(() -> {
                synchronized (this) {
                    if (born != generation) return;
                    running.remove(cloudId);
                }
                publish(cloudId, SET_BACKUP, newMac, true, text("success"));
            }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        return ok(data);
    }

    private Reply backup(String cloudId, String networkMac) {
        JsonObject[] found = gatewayByCloudId(cloudId);
        if (found == null) return fail("Gateway not found: " + cloudId);
        boolean onGateway = false;
        for (JsonElement network : found[1].getAsJsonArray("networks")) {
            onGateway |= network.getAsJsonObject().get("networkMac").getAsString().equals(networkMac);
        }
        if (!onGateway) return fail("Network " + networkMac + " is not on gateway " + cloudId);
        if (running.contains(cloudId)) return fail(text("deploymentRunning"));

        running.add(cloudId);
        boolean online = found[1].get("active").getAsBoolean();
        String mac = found[1].get("macId").getAsString();
        int born = generation;
        later.schedule(() -> {
            synchronized (this) {
                if (born != generation) return;
                running.remove(cloudId);
                if (online) backedUp.add(cloudId);
            }
            publish(cloudId, GET_BACKUP, mac, online, online ? text("success") : "Gateway " + mac + " is offline");
        }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);

        JsonObject data = new JsonObject();
        data.addProperty("cloudId", cloudId);
        data.addProperty("networkMac", networkMac);
        data.addProperty("blockNo", 0);
        data.addProperty("initiationResult", 1);
        return ok(data);
    }

    private Reply getInspection(Map<String, String> query) {
        int type = intOf(query.get("inspectionModuleType"));
        int siteId = intOf(query.get("siteId"));
        JsonObject site = siteById(siteId);
        if (site == null) return fail("Site not found: " + query.get("siteId"));
        if (type < 1 || type > 6) return fail("Unknown inspection module type: " + query.get("inspectionModuleType"));
        JsonObject stored = inspections.get(siteId + "/" + type);
        JsonObject data = stored == null ? new JsonObject() : stored.deepCopy();
        data.addProperty("siteId", siteId);
        if (type == 1 || type == 2) {
            JsonArray assetInformation = new JsonArray();
            for (JsonElement gateway : site.getAsJsonArray("gateways")) {
                JsonObject asset = new JsonObject();
                asset.add("networks", gateway.getAsJsonObject().getAsJsonArray("networks").deepCopy());
                assetInformation.add(asset);
            }
            data.add("assetInformation", assetInformation);
        }
        return ok(data);
    }

    private Reply saveInspection(JsonObject request, Map<String, String> query) {
        int type = intOf(query.get("inspectionModuleType"));
        int siteId = request.has("siteId") ? request.get("siteId").getAsInt() : 0;
        if (siteById(siteId) == null) return fail("Site not found: " + siteId);
        if (type < 1 || type > 6) return fail("Unknown inspection module type: " + query.get("inspectionModuleType"));
        JsonObject data = request.deepCopy();
        data.remove("assetInformation");
        inspections.put(siteId + "/" + type, data);
        return ok(data.deepCopy());
    }

    private Reply complete(Map<String, String> query) {
        JsonObject site = siteById(intOf(query.get("siteId")));
        if (site == null) return fail("Site not found: " + query.get("siteId"));
        completedSites.add(site.get("siteId").getAsInt());
        site.addProperty("siteInspectionComplete", true);
        JsonObject data = new JsonObject();
        data.addProperty("siteId", site.get("siteId").getAsInt());
        return ok(data);
    }

    private Reply uploadImage(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return fail("Expected a multipart body");
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        String whole = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : whole.split("(\r\n)?" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), content.trim());
            }
        }
        int type = intOf(fields.get("inspectionModuleType"));
        int siteId = intOf(fields.get("siteId"));
        if (file == null || file.length == 0) return fail("No image file in the request");
        if (siteById(siteId) == null) return fail("Site not found: " + fields.get("siteId"));
        if (type < 1 || type > 6) return fail("Unknown inspection module type: " + fields.get("inspectionModuleType"));
        // Line breaks as android.util.Base64.DEFAULT writes them.
        String base64 = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(file) + "\n";
        images.put(siteId + "/" + type, base64);
        return ok(new JsonPrimitive(base64));
    }

    private Reply downloadImage(Map<String, String> query) {
        int type = intOf(query.get("inspectionModuleType"));
        int siteId = intOf(query.get("siteId"));
        if (siteById(siteId) == null) return fail("Site not found: " + query.get("siteId"));
        String base64 = images.get(siteId + "/" + type);
        return ok(base64 == null ? JsonNull.INSTANCE : new JsonPrimitive(base64));
    }

    // ---------------------------------------------------------------- MQTT

    private void publish(String topic, String tag, String headerMac, boolean returnStatus, String data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("returnStatus", returnStatus);
        payload.addProperty("data", data);
        JsonObject message = new JsonObject();
        message.addProperty("tag", tag);
        message.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        message.addProperty("headerMac", headerMac);
        message.add("payload", payload);
        message.addProperty("payloadString", gson.toJson(payload));
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(gson.toJson(message).getBytes(StandardCharsets.UTF_8)))
                .build(), "cloud-standin");
    }

    // ---------------------------------------------------------------- state look-ups

    private JsonObject siteById(int siteId) {
        for (JsonElement site : sites) {
            if (site.getAsJsonObject().get("siteId").getAsInt() == siteId) return site.getAsJsonObject();
        }
        return null;
    }

    /**
     * {site, gateway} whose key equals value, or null.
     */
    private JsonObject[] gateway(String key, String value) {
        for (JsonElement site : sites) {
            for (JsonElement gateway : site.getAsJsonObject().getAsJsonArray("gateways")) {
                if (gateway.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                    return new JsonObject[]{site.getAsJsonObject(), gateway.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private JsonObject[] gatewayByMac(String mac) {
        return mac == null ? null : gateway("macId", mac);
    }

    private JsonObject[] gatewayByCloudId(String cloudId) {
        return cloudId == null ? null : gateway("cloudId", cloudId);
    }

    private JsonObject networkOf(String networkMac) {
        for (JsonElement site : sites) {
            for (JsonElement gateway : site.getAsJsonObject().getAsJsonArray("gateways")) {
                for (JsonElement network : gateway.getAsJsonObject().getAsJsonArray("networks")) {
                    if (network.getAsJsonObject().get("networkMac").getAsString().equalsIgnoreCase(networkMac)) {
                        return network.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- replies and parsing

    private static JsonObject sitesData(JsonArray sites) {
        JsonObject data = new JsonObject();
        data.add("sites", sites);
        return data;
    }

    private static Reply ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("returnStatus", true);
        envelope.add("data", data);
        envelope.add("errorList", new JsonArray());
        return new Reply(200, envelope);
    }

    private static Reply fail(String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("returnStatus", false);
        envelope.add("data", JsonNull.INSTANCE);
        JsonArray errorList = new JsonArray();
        errorList.add(message);
        envelope.add("errorList", errorList);
        return new Reply(400, envelope);
    }

    private static Reply replacementFail(int code, boolean errorData, String message) {
        Reply reply = fail(message);
        JsonObject data = new JsonObject();
        data.addProperty("errorCodeEnumsValue", code);
        data.addProperty("errorData", errorData);
        ((JsonObject) reply.body).add("data", data);
        return reply;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            try {
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The seed: -Dcloud.seed=<file>, else stubs/servers/cloud-seed.json in the working folder or
     * one above it.
     */
    private static Path seedPath() {
        if (System.getProperty("cloud.seed") != null) return Paths.get(System.getProperty("cloud.seed"));
        for (Path folder = Paths.get("").toAbsolutePath(); folder != null; folder = folder.getParent()) {
            if (Files.exists(folder.resolve(SEED_FILE))) return folder.resolve(SEED_FILE);
        }
        return Paths.get(SEED_FILE);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
