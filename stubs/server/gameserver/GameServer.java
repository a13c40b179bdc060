/*
 * Stand-in for the game's server, which can't be reached here. An HTTPS server on 127.0.0.1:443
 * answers each endpoint that the app posts to, from state in memory that whoever starts it seeds.
 * stubs/hosts points the app's fixed hosts at this machine, and the build's target/stub-server.p12
 * is both its key and the app's trust store.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public static class Account {
        public final int idusu;
        public final String email;
        final String pass;
        public final String nick;
        public String idfb;
        public String idGoogle;

        Account(int idusu, String email, String pass, String nick) {
            this.idusu = idusu;
            this.email = email;
            this.pass = pass;
            this.nick = nick;
        }
    }

    static class Game {
        final String nombre;
        final int estado;
        final int dia;
        /** idusu to empire name. */
        final Map<Integer, String> empires = new HashMap<>();

        Game(String nombre, int estado, int dia) {
            this.nombre = nombre;
            this.estado = estado;
            this.dia = dia;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Game> games = new LinkedHashMap<>();
    /** Session key to idusu. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Push token to idusu. */
    public final Map<String, Integer> pushTokens = new HashMap<>();
    /** The path of each request, in order. */
    public final List<String> requests = new ArrayList<>();
    private HttpsServer server;

    /** Listens on 127.0.0.1:443 with the key store that the trust store settings name. */
    public static GameServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        GameServer game = new GameServer();
        game.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        game.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        game.server.createContext("/", game::handle);
        game.server.start();
        return game;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int addAccount(String email, String pass, String nick) {
        Account account = new Account(accounts.size() + 1, email, pass, nick);
        accounts.put(account.idusu, account);
        return account.idusu;
    }

    public synchronized void addGame(int id, String nombre, int estado, int dia) {
        games.put(id, new Game(nombre, estado, dia));
    }

    public synchronized void addEmpire(int idpartida, int idusu, String nombre) {
        games.get(idpartida).empires.put(idusu, nombre);
    }

    /** Opens a new session for the user and returns its key. */
    public synchronized String openSession(int idusu) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, idusu);
        return key;
    }

    public synchronized String empire(int idpartida, int idusu) {
        return games.get(idpartida).empires.get(idusu);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            reply = answer(path, form);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/app/login.php":
                for (Account account : accounts.values()) {
                    if (account.email != null && account.email.equals(form.get("email")) && account.pass.equals(form.get("pass"))) {
                        return signedIn(account);
                    }
                }
                return error(1, "Email o contraseña incorrectos");
            case "/app/login_fb.php":
            case "/app/login_google.php":
                return linkedLogin(path.contains("_fb"), form);
        }
        Integer idusu = sessions.get(form.get("key"));
        if (idusu == null || !String.valueOf(idusu).equals(form.get("idusu"))) {
            return error(3, "Sesión no válida");
        }
        JSONObject ok = new JSONObject().put("error", 0);
        switch (path) {
            case "/app/partidas.php":
                JSONArray partidas = new JSONArray();
                for (Map.Entry<Integer, Game> entry : games.entrySet()) {
                    Game game = entry.getValue();
                    partidas.put(new JSONObject().put("id", entry.getKey()).put("nombre", game.nombre)
                            .put("estado", game.estado).put("dia", game.dia)
                            .put("registrado", game.empires.containsKey(idusu) ? 1 : 0));
                }
                return ok.put("partidas", partidas);
            case "/app/registro_imperio.php":
                int idpartida = Integer.parseInt(form.get("idpartida"));
                Game game = games.get(idpartida);
                if (game == null) {
                    return error(4, "La partida no existe");
                }
                if (game.empires.containsKey(idusu)) {
                    return error(5, "Ya tienes un imperio en esta partida");
                }
                game.empires.put(idusu, form.get("nombre"));
                return ok.put("idpartida", idpartida);
            case "/app/register_reg_id.php":
                pushTokens.put(form.get("gcm_reg_id"), idusu);
                return ok;
            case "/app/logout.php":
                sessions.remove(form.get("key"));
                pushTokens.remove(form.get("gcm_reg_id"));
                return ok;
            case "/app/asociar_google.php":
                accounts.get(idusu).idGoogle = form.get("id_google");
                return ok;
        }
        return null;
    }

    /** Facebook or Google sign-in: the account linked to that id, made on first use. */
    private JSONObject linkedLogin(boolean facebook, Map<String, String> form) throws JSONException {
        String token = form.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(2, "Token de acceso vacío");
        }
        String linkedId = form.get(facebook ? "idfb" : "id_google");
        for (Account account : accounts.values()) {
            if (linkedId.equals(facebook ? account.idfb : account.idGoogle)) {
                return signedIn(account);
            }
        }
        String email = form.get("email");
        Account account = accounts.get(addAccount(email, UUID.randomUUID().toString(),
                email == null ? "Jugador" + linkedId : email.split("@")[0]));
        if (facebook) {
            account.idfb = linkedId;
        } else {
            account.idGoogle = linkedId;
        }
        return signedIn(account);
    }

    private JSONObject signedIn(Account account) throws JSONException {
        return new JSONObject().put("error", 0).put("idusu", account.idusu)
                .put("key", openSession(account.idusu)).put("nick", account.nick);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("error", code).put("msg", msg);
    }
}
