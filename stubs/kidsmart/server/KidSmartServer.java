// Stand-in for the kid-smart cloud (the seat app's own server, which can't be had here): a small
// HTTP server on this machine answering the calls the seat client makes, from a folder of files:
// bind.json (the bound devices, a JSON array) and banner.json (the banners, a JSON array).
//   GET    /smart/v1/bind   the bound list; needs the Access-Sign, Access-UUID and Access-Time headers
//   DELETE /smart/v1/bind   form fields product, sn: unbinds that device (rewrites bind.json)
//   GET    /story/banner    the banners
// Replies are {"errcode":..,"message":..,"data":..}; errcode 0 is success.
package kidsmart.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KidSmartServer implements Runnable {
    public static final int ERR_NONE = 0;
    public static final int ERR_NOT_FOUND = 1;
    public static final int ERR_VERIFY = 7;

    private final File folder;
    private final ServerSocket serverSocket;

    public KidSmartServer(File folder, int port) throws IOException {
        this.folder = folder;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** The address to give the seat client, e.g. "http://127.0.0.1:40123". */
    public String getAddress() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public KidSmartServer start() {
        Thread thread = new Thread(this, "KidSmartServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException | JSONException e) {
                // one connection failed; keep serving
            }
        }
    }

    private void handle(Socket socket) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) return;
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        char[] body = new char[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String path = parts[1];
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        JSONObject reply = answer(parts[0], path, headers, form(new String(body, 0, read)));
        int status = reply == null ? 404 : 200;
        byte[] bytes = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private synchronized JSONObject answer(String method, String path, Map<String, String> headers, Map<String, String> form)
            throws IOException, JSONException {
        if ("/story/banner".equals(path) && "GET".equals(method)) {
            return reply(ERR_NONE, "ok", new JSONObject().put("banner", read("banner.json")));
        }
        if (!"/smart/v1/bind".equals(path)) return null;
        if (!headers.containsKey("access-sign") || !headers.containsKey("access-uuid") || !headers.containsKey("access-time")) {
            return reply(ERR_VERIFY, "signature missing", null);
        }
        JSONArray devices = read("bind.json");
        if ("GET".equals(method)) {
            return reply(ERR_NONE, "ok", devices);
        }
        if ("DELETE".equals(method)) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (!device.optString("sn").equals(form.get("sn"))) kept.put(device);
            }
            if (kept.length() == devices.length()) return reply(ERR_NOT_FOUND, "not bound", null);
            Files.write(new File(folder, "bind.json").toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
            return reply(ERR_NONE, "ok", null);
        }
        return null;
    }

    private JSONArray read(String name) throws IOException, JSONException {
        File file = new File(folder, name);
        return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    private static JSONObject reply(int errcode, String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("errcode", errcode).put("message", message);
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
