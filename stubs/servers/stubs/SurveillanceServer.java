/*
 * Stand-in for the video-surveillance server that the app drives through its CGI calls (the real
 * server can't be had here). It keeps cameras, layouts, devices, PTZ state, recordings, actions,
 * the alarm and client sessions in memory and computes every answer from them:
 * - CGI names are those of the OEM it is set to (servidor.cgi answers that name);
 * - HTTP basic auth against its users: a wrong one gets 401 with an HTML body; a client with a
 *   live session may call without credentials. The first answer of a session sets its cookie,
 *   every answer carries SessionTimeLeft, and once the session's time is used up the client gets
 *   503 with Retry-After until the lock is over. The logout call (logout:logout, SessaoId: logout)
 *   ends the client's session.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveillanceServer extends StandInServer {

    /**
     * The CGI names that differ from the base names, by OEM; every other name is the base name.
     */
    private static final Map<String, String> OEM_NAMES = new HashMap<>();

    static {
        OEM_NAMES.put("DGuardLite", "camera.cgi=lt_camera.cgi camerasnomes.cgi=lt_camerasnomes.cgi");
        OEM_NAMES.put("Integra", "camera.cgi=getcam.cgi camerasnomes.cgi=getnomescams.cgi controleptz.cgi=controlarptz.cgi"
                + " player/getdiascomimagens.cgi=player/getdiasimg.cgi player/getproxima.cgi=player/getproximg.cgi"
                + " player/getimagem.cgi=player/getimg.cgi getpresetsnames.cgi=getnomepresets.cgi"
                + " getptzfunctions.cgi=getfuncptz.cgi");
        OEM_NAMES.put("SegVideo", "camera.cgi=segcamera.cgi camerasnomes.cgi=segcamerasnomes.cgi"
                + " controleptz.cgi=segcontroleptz.cgi player/getdiascomimagens.cgi=player/seggetdiascomimagens.cgi"
                + " player/getproxima.cgi=player/seggetproxima.cgi player/getimagem.cgi=player/seggetimagem.cgi"
                + " getpresetsnames.cgi=seggetpresetsnames.cgi getptzfunctions.cgi=seggetptzfunctions.cgi");
    }

    private static final List<String> CAMERA_CGIS = Arrays.asList("camera.cgi", "getptzfunctions.cgi",
            "getpresetsnames.cgi", "controleptz.cgi", "player/getdiascomimagens.cgi", "player/getimagem.cgi",
            "player/getproxima.cgi");

    public static class Cam {
        public final String name;
        /** Whitespace-separated PTZ functions (pan tilt zoom preset); empty for a fixed camera. */
        public String ptzFunctions = "";
        public final Map<String, String> presets = new LinkedHashMap<>();
        public int pan;
        public int tilt;
        public int zoom;
        public String preset;
        /** The direction the camera is moving in (esquerda, acima, mais, ...), null when still. */
        public String moving;
        /** The resolution the last live image was asked in, and how many were asked. */
        public String lastResolution;
        public int liveImages;

        public Cam(String name) {
            this.name = name;
        }
    }

    public static class Device {
        public final String name;
        public final String type;
        public String state;

        public Device(String name, String type, String state) {
            this.name = name;
            this.type = type;
            this.state = state;
        }
    }

    private static class Session {
        final String cookie = "SessionId=" + UUID.randomUUID();
        final long start = System.currentTimeMillis();
        Date lastFrame;
    }

    public String oem = "DGuardCenter";
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public int sessionSeconds = 3600;
    public int retryAfterSeconds = 90;
    public boolean alarmEnabled;
    public boolean alarmArmed;
    /** Logo file names (logosmall, logomedium, logolarge); empty for no company info. */
    public final Map<String, String> company = new ConcurrentHashMap<>();
    public final Map<String, Cam> cameras = new LinkedHashMap<>();
    /** Layouts by id: the name, then the ids of its cameras. */
    public final Map<String, List<String>> layouts = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Custom actions by guid (with braces). */
    public final Map<String, String> actions = new LinkedHashMap<>();
    public final List<String> triggeredActions = new CopyOnWriteArrayList<>();
    /** Recordings run from this moment until now. */
    public Date recordingStart = new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
    /** The Cookie header of the last request that carried one. */
    public volatile String lastCookie;
    public volatile int logouts;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /**
     * A server with one user (admin/admin) and a small site: cameras, layouts, devices, actions.
     */
    public SurveillanceServer() {
        users.put("admin", "admin");
        Cam front = new Cam("Entrada");
        front.ptzFunctions = "pan tilt zoom preset";
        front.presets.put("1", "Portão");
        front.presets.put("2", "Calçada");
        front.presets.put("10", "Recepção");
        cameras.put("1", front);
        cameras.put("2", new Cam("Garagem"));
        cameras.put("3", new Cam("Corredor"));
        cameras.put("4", new Cam("Fundos"));
        cameras.put("5", new Cam("Depósito"));
        layouts.put("1", list("Térreo", "1", "2"));
        layouts.put("2", list("Área externa", "1", "4", "5"));
        devices.put("A1", new Device("Porta principal", "Sensor", "OFF"));
        devices.put("A2", new Device("Janela", "Sensor", "ON"));
        devices.put("B1", new Device("Luz do pátio", "Saida", "OFF"));
        devices.put("B2", new Device("Sirene", "Saida", "OFF"));
        actions.put("{3F2504E0-4F89-11D3-9A0C-0305E82C3301}", "Abrir portão");
        actions.put("{7C9E6679-7425-40DE-944B-E07FC1F90AE7}", "Acender luzes");
    }

    private static List<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public boolean hasSession() {
        return !sessions.isEmpty();
    }

    /**
     * The base name of a path under the OEM's names, or null when this OEM has no such CGI.
     */
    private String baseName(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        for (String rename : OEM_NAMES.getOrDefault(oem, "").split(" ")) {
            String[] pair = rename.split("=");
            if (pair.length == 2 && pair[1].equals(name)) {
                return pair[0];
            }
            if (pair.length == 2 && pair[0].equals(name)) {
                return null;
            }
        }
        return name;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            lastCookie = cookie;
        }

        if ("logout".equals(exchange.getRequestHeaders().getFirst("SessaoId"))
                && basic("logout", "logout").equals(authorization)) {
            sessions.remove(client);
            logouts++;
            send(exchange, 200, "text/plain", "OK");
            return;
        }

        Session session = sessions.get(client);
        if (session != null) {
            long used = (System.currentTimeMillis() - session.start) / 1000;
            if (used >= sessionSeconds + retryAfterSeconds) {
                sessions.remove(client);
                session = null;
            } else if (used >= sessionSeconds) {
                exchange.getResponseHeaders().set("Retry-After", String.valueOf(sessionSeconds + retryAfterSeconds - used));
                send(exchange, 503, "text/html", "<html><body>503 Service Unavailable</body></html>");
                return;
            }
        }
        if (authorization != null && !validUser(authorization) || authorization == null && session == null) {
            send(exchange, 401, "text/html", "<html><body><h1>401 Access Denied</h1></body></html>");
            return;
        }
        if (session == null) {
            session = new Session();
            sessions.put(client, session);
            exchange.getResponseHeaders().set("Set-Cookie", session.cookie);
        }
        exchange.getResponseHeaders().set("SessionTimeLeft",
                String.valueOf(sessionSeconds - (System.currentTimeMillis() - session.start) / 1000));

        String cgi = baseName(exchange.getRequestURI().getPath());
        if (cgi == null) {
            send(exchange, 404, "text/html", "<html><body>404 Not Found</body></html>");
            return;
        }
        synchronized (this) {
            answer(exchange, cgi, query(exchange), session);
        }
    }

    private boolean validUser(String authorization) {
        for (Map.Entry<String, String> user : users.entrySet()) {
            if (basic(user.getKey(), user.getValue()).equals(authorization)) {
                return true;
            }
        }
        return false;
    }

    private static String basic(String login, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
    }

    private void answer(HttpExchange exchange, String cgi, Map<String, String> params, Session session) throws IOException {
        Cam cam = cameras.get(String.valueOf(params.get("camera")));
        switch (cgi) {
            case "servidor.cgi":
                text(exchange, oem);
                return;
            case "getAlarmEnabled.cgi":
                text(exchange, String.valueOf(alarmEnabled));
                return;
            case "getAlarmArmed.cgi":
                text(exchange, String.valueOf(alarmArmed));
                return;
            case "setAlarmArmed.cgi":
                if (!"true".equals(params.get("armed")) && !"false".equals(params.get("armed"))) {
                    text(exchange, "ESTADOINVALIDO");
                    return;
                }
                alarmArmed = Boolean.parseBoolean(params.get("armed"));
                text(exchange, "OK");
                return;
            case "getcompanyinfo.cgi":
                text(exchange, company.isEmpty() ? "" : new JSONObject(company).toString());
                return;
            case "camerasnomes.cgi":
                text(exchange, pairs(cameras.keySet()));
                return;
            case "layoutslist.cgi": {
                Map<String, String> names = new LinkedHashMap<>();
                layouts.forEach((id, layout) -> names.put(id, layout.get(0)));
                text(exchange, join(names));
                return;
            }
            case "getcameraslayout.cgi":
                for (List<String> layout : layouts.values()) {
                    if (layout.get(0).equals(params.get("layoutname"))) {
                        text(exchange, pairs(layout.subList(1, layout.size())));
                        return;
                    }
                }
                text(exchange, "LAYOUTINVALIDO");
                return;
            case "getdispositivos.cgi": {
                StringBuilder body = new StringBuilder();
                devices.forEach((id, d) -> body.append(body.length() > 0 ? "&" : "")
                        .append(d.name).append("|{").append(id).append("}|").append(d.type).append("|").append(d.state));
                text(exchange, body.toString());
                return;
            }
            case "setdispositivo.cgi": {
                Device device = devices.get(String.valueOf(params.get("id")));
                String state = params.get("Estado");
                if (device == null) {
                    text(exchange, "IDINVALIDO");
                } else if (!"ON".equals(state) && !"OFF".equals(state)) {
                    text(exchange, "ESTADOINVALIDO");
                } else if ("Sensor".equals(device.type)) {
                    text(exchange, "NAOPERMITIDO");
                } else {
                    device.state = state;
                    text(exchange, "OK");
                }
                return;
            }
            case "customevents/getcustomevents.cgi": {
                List<JSONObject> list = new ArrayList<>();
                try {
                    for (Map.Entry<String, String> action : actions.entrySet()) {
                        list.add(new JSONObject().put("name", action.getValue()).put("guid", action.getKey()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                text(exchange, new JSONArray(list).toString());
                return;
            }
            case "customevents/triggercustomevent.cgi": {
                String guid = "{" + params.get("guid") + "}";
                if (actions.containsKey(guid)) {
                    triggeredActions.add(guid);
                    text(exchange, "OK");
                } else {
                    text(exchange, "reNoActionsFound");
                }
                return;
            }
            default:
        }

        if (company.containsValue(cgi)) {
            image(exchange, cgi.hashCode(), "320x240", new Date());
            return;
        }
        if (cam == null) {
            if (CAMERA_CGIS.contains(cgi)) {
                text(exchange, "CAMERAINDISPONIVEL");
            } else {
                send(exchange, 404, "text/html", "<html><body>404 Not Found</body></html>");
            }
            return;
        }
        switch (cgi) {
            case "camera.cgi":
                cam.lastResolution = params.get("resolucao");
                cam.liveImages++;
                image(exchange, cam.name.hashCode(), cam.lastResolution, new Date());
                return;
            case "getptzfunctions.cgi":
                text(exchange, cam.ptzFunctions);
                return;
            case "getpresetsnames.cgi":
                text(exchange, join(cam.presets));
                return;
            case "controleptz.cgi":
                text(exchange, ptz(cam, params) ? "OK" : "ESTADOINVALIDO");
                return;
            case "player/getdiascomimagens.cgi": {
                SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(recordingStart);
                StringBuilder days = new StringBuilder(day.format(recordingStart));
                String today = day.format(new Date());
                while (!day.format(calendar.getTime()).equals(today)) {
                    calendar.add(Calendar.DATE, 1);
                    days.append("&").append(day.format(calendar.getTime()));
                }
                text(exchange, days.toString());
                return;
            }
            case "player/getimagem.cgi": {
                Date moment = moment(params.get("data"), params.get("hora"));
                if (moment == null) {
                    text(exchange, "ERRO:DATAHORAINVALIDA");
                } else if (moment.before(recordingStart) || moment.after(new Date())) {
                    text(exchange, "NAOHAIMAGENS");
                } else {
                    session.lastFrame = moment;
                    image(exchange, cam.name.hashCode() + moment.hashCode(), params.get("resolucao"), moment);
                }
                return;
            }
            case "player/getproxima.cgi": {
                if (session.lastFrame == null) {
                    text(exchange, "NAOHAIMAGENS");
                    return;
                }
                Date next = new Date(session.lastFrame.getTime() + 1000);
                if (next.after(new Date())) {
                    text(exchange, "FIMDASIMAGENS");
                    return;
                }
                session.lastFrame = next;
                image(exchange, cam.name.hashCode() + next.hashCode(), params.get("resolucao"), next);
                return;
            }
            default:
        }
    }

    /**
     * Applies one controleptz.cgi command: a move starts moving (and steps the position), parar
     * stops, preset goes to a stored preset.
     */
    private static boolean ptz(Cam cam, Map<String, String> params) {
        if ("sim".equals(params.get("parar"))) {
            cam.moving = null;
            return true;
        }
        if (params.containsKey("preset")) {
            if (!cam.presets.containsKey(params.get("preset"))) {
                return false;
            }
            cam.preset = params.get("preset");
            return true;
        }
        String[][] moves = {{"pan", "esquerda", "direita"}, {"tilt", "abaixo", "acima"}, {"zoom", "menos", "mais"}};
        for (String[] move : moves) {
            String value = params.get(move[0]);
            if (value != null && !cam.ptzFunctions.contains(move[0])) {
                return false;
            }
            int step = move[1].equals(value) ? -1 : move[2].equals(value) ? 1 : 0;
            if (step != 0) {
                cam.moving = value;
                cam.preset = null;
                if (move[0].equals("pan")) cam.pan += step;
                if (move[0].equals("tilt")) cam.tilt += step;
                if (move[0].equals("zoom")) cam.zoom += step;
                return true;
            }
        }
        return false;
    }

    /**
     * The moment of data (dd-MM-yyyy) and hora (HH-mm or HH-mm-ss), or null when they don't parse.
     */
    private static Date moment(String data, String hora) {
        if (data == null || hora == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(hora.length() > 5 ? "dd-MM-yyyy HH-mm-ss" : "dd-MM-yyyy HH-mm");
        format.setLenient(false);
        try {
            return format.parse(data + " " + hora);
        } catch (ParseException e) {
            return null;
        }
    }

    private String pairs(Iterable<String> cameraIds) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String id : cameraIds) {
            names.put(id, cameras.get(id).name);
        }
        return join(names);
    }

    private static String join(Map<String, String> pairs) {
        StringBuilder body = new StringBuilder();
        pairs.forEach((key, value) -> body.append(body.length() > 0 ? "&" : "").append(key).append("=").append(value));
        return body.toString();
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/plain; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * A PNG frame of the given resolution (width x height, 320x240 when absent) in a colour of
     * the seed, Last-Modified at the given moment.
     */
    private static void image(HttpExchange exchange, int seed, String resolution, Date moment) throws IOException {
        String[] size = (resolution == null ? "320x240" : resolution).split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(seed & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", http.format(moment));
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
