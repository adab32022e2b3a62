/*
 * Replacement for the installers' web API, which cannot be had here: a small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the "installer-*" calls of the
 * app's web service class from state it keeps in memory. Orders and the tracker model start from the
 * data files beside it (orders.json, devicemodel.json). The confirmation code that the real API
 * sends by SMS is printed on the console instead.
 *
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apiserver.ApiServer -Dexec.args=8080
 * The app then uses it with the system property vtk.host=http://127.0.0.1:8080/api/index.php
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's installer calls as JSON over HTTP, bound to the loopback address only, from
 * state held in memory. Every request goes through atende, which parses a POST body, then runs
 * responde under this object's monitor; responde picks the handler by the last path segment. Apart
 * from installer-devicemodel, each call needs an app_instance that installer-register has already
 * stored, and installer-confirm only succeeds with the latest code from register or resend. The
 * synchronized getters use the same monitor, so a test running alongside reads the state between
 * requests, never partway through one.
 */
public class ApiServer {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by app_instance. The stored object is the one that later calls change in place:
     * confirm sets its status and putinstaller overwrites its fields.
     */
    private final Map<String, JsonObject> installers = new LinkedHashMap<>();
    /**
     * Only the latest code per instance is kept. A resend overwrites it, so an earlier code no
     * longer confirms.
     */
    private final Map<String, String> codigos = new LinkedHashMap<>();
    /**
     * Keyed by the idinstallerorder string. Insertion order is kept, file order first, so
     * installer-getorders lists orders in that order.
     */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> testes = new ArrayList<>();
    private final List<JsonObject> fotos = new ArrayList<>();
    private final JsonObject deviceModel;
    /**
     * Increases only when registra meets an app_instance it has not seen before.
     */
    private int proximoIdInstaller = 1;

    /**
     * Port 0 takes a free port. The data files are read from dataDir.
     */
    public ApiServer(int port, String dataDir) throws IOException {
        // Each entry needs idinstallerorder, or the constructor throws. When an id appears twice,
        // the later entry replaces the earlier one but keeps the earlier position.
        for (JsonElement order : JsonParser.parseString(le(dataDir, "orders.json")).getAsJsonArray()) {
            orders.put(order.getAsJsonObject().get("idinstallerorder").getAsString(), order.getAsJsonObject());
        }
        deviceModel = JsonParser.parseString(le(dataDir, "devicemodel.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context catches every path, since dispatch looks only at the last segment.
        server.createContext("/", this::atende);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        // The data directory is relative to the working directory, so this must run from the
        // project root. A non-numeric argument throws NumberFormatException.
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/server");
        System.out.println("API em " + api.getUrl());
    }

    public String getUrl() {
        // Reads the port actually bound, so a server created with port 0 reports the port it was
        // given.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject installer(String appInstance) {
        return installers.get(appInstance);
    }

    /**
     * The last code "sent by SMS" to this app instance.
     */
    public synchronized String codigo(String appInstance) {
        return codigos.get(appInstance);
    }

    public synchronized JsonObject order(String id) {
        return orders.get(id);
    }

    public synchronized List<JsonObject> testes() {
        // Returns a copy, so requests that arrive later don't change the caller's list. The
        // JsonObjects inside are still shared.
        return new ArrayList<>(testes);
    }

    public synchronized List<JsonObject> fotos() {
        return new ArrayList<>(fotos);
    }

    private static String le(String dir, String nome) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dir, nome)), StandardCharsets.UTF_8);
    }

    private static String agora() {
        // Fixed-width, zero-padded fields make string order match time order, which ordersDe
        // relies on when it compares with compareTo.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void atende(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        // For example, /api/index.php/installer-confirm gives "installer-confirm".
        String chamada = caminho.substring(caminho.lastIndexOf('/') + 1);
        Resposta resposta;
        try {
            // Other methods get an empty body, so app_instance is "" and every call except
            // installer-devicemodel answers 404. A POST body that is not a JSON object throws, and
            // the exception becomes a 400.
            JsonObject corpo = "POST".equals(troca.getRequestMethod())
                    ? JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            // Only dispatch is locked. Parsing and writing the response happen outside the lock.
            synchronized (this) {
                resposta = responde(chamada, corpo);
            }
        } catch (RuntimeException e) {
            resposta = new Resposta(400, erro("pedido invalido: " + e.getMessage()));
        }
        byte[] bytes = resposta.corpo.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The body is encoded first, so its exact byte length can be sent with the headers.
        troca.sendResponseHeaders(resposta.status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Resposta responde(String chamada, JsonObject corpo) {
        // Answered before any app_instance check, so it needs no registration.
        if (chamada.equals("installer-devicemodel")) {
            JsonObject data = new JsonObject();
            data.add("data", deviceModel);
            return new Resposta(200, data);
        }
        String appInstance = texto(corpo, "app_instance");
        if (chamada.equals("installer-register")) {
            return registra(appInstance, corpo);
        }
        // registra refuses an empty app_instance, so "" never becomes a key and a missing
        // app_instance always ends here.
        JsonObject installer = installers.get(appInstance);
        if (installer == null) {
            return new Resposta(404, erro("instalador desconhecido"));
        }
        switch (chamada) {
            case "installer-resend":
                enviaCodigo(appInstance, installer);
                return new Resposta(200, campos(installer, "name"));
            case "installer-confirm":
                // A plain string comparison: "4217" does not match the stored "004217".
                if (!texto(corpo, "code").equals(codigos.get(appInstance))) {
                    return new Resposta(400, erro("codigo incorreto"));
                }
                installer.addProperty("status", "C");
                return new Resposta(200, campos(installer, "idinstaller", "profile_picture"));
            case "installer-putinstaller":
                // A field missing from the body becomes "", so leaving out email clears it.
                for (String campo : new String[]{"name", "email", "mobile_phone", "profile_picture"}) {
                    installer.addProperty(campo, texto(corpo, campo));
                }
                return new Resposta(200, campos(installer, "idinstaller", "name"));
            case "installer-getorders":
                // If last_updated is missing, "" is used, and any non-empty timestamp compares
                // greater, so every visible order comes back.
                return new Resposta(200, ordersDe(installer, texto(corpo, "last_updated")));
            case "installer-getorderitems": {
                JsonObject order = orders.get(texto(corpo, "idinstallerorder"));
                return order == null ? new Resposta(404, erro("ordem desconhecida"))
                        : new Resposta(200, order.getAsJsonArray("itens"));
            }
            case "installer-putorder":
                return new Resposta(200, gravaOrder(installer, corpo));
            case "installer-putinstallertest":
                testes.add(corpo);
                return new Resposta(200, campos(installer, "idinstaller"));
            case "installer-putorderitemphoto":
                fotos.add(corpo);
                return new Resposta(200, campos(installer, "idinstaller"));
            default:
                return new Resposta(404, erro("chamada desconhecida: " + chamada));
        }
    }

    /**
     * A new app instance gets the next id; one already known keeps its id and takes the new data.
     */
    private Resposta registra(String appInstance, JsonObject corpo) {
        // Keeps "" out of installers, which the 404 check in responde depends on.
        if (appInstance.isEmpty()) {
            return new Resposta(400, erro("app_instance vazio"));
        }
        JsonObject installer = installers.get(appInstance);
        if (installer == null) {
            installer = new JsonObject();
            installer.addProperty("idinstaller", String.valueOf(proximoIdInstaller++));
            installer.addProperty("profile_picture", "");
            installers.put(appInstance, installer);
        }
        // A repeated registration overwrites these five fields, and any field missing from the
        // body becomes "".
        for (String campo : new String[]{"name", "email", "mobile_phone", "country_code", "country_area_code"}) {
            installer.addProperty(campo, texto(corpo, campo));
        }
        // Registering again puts a confirmed installer back to unconfirmed and sends a new code.
        installer.addProperty("status", "N");
        enviaCodigo(appInstance, installer);
        return new Resposta(200, campos(installer, "name", "idinstaller", "profile_picture"));
    }

    private void enviaCodigo(String appInstance, JsonObject installer) {
        // nextInt gives 0 to 999999, padded to six digits, so 4217 becomes "004217".
        String codigo = String.format("%06d", random.nextInt(1000000));
        codigos.put(appInstance, codigo);
        System.out.println("SMS para +" + texto(installer, "country_area_code") + " " + texto(installer, "mobile_phone")
                + ": codigo de confirmacao " + codigo);
    }

    /**
     * The installer's own orders and the public ones ("P") changed after lastUpdated.
     */
    private JsonArray ordersDe(JsonObject installer, String lastUpdated) {
        JsonArray lista = new JsonArray();
        for (JsonObject order : orders.values()) {
            // An order is visible if it carries this installer's id or has status "P".
            boolean visivel = texto(order, "idinstaller").equals(texto(installer, "idinstaller"))
                    || texto(order, "status").equals("P");
            // A strict comparison: an order stamped exactly at lastUpdated is left out.
            if (visivel && texto(order, "last_updated").compareTo(lastUpdated) > 0) {
                lista.add(order);
            }
        }
        return lista;
    }

    /**
     * Merges the order by id, stamped now; a public order taken by an installer becomes theirs.
     */
    private JsonObject gravaOrder(JsonObject installer, JsonObject recebida) {
        String id = texto(recebida, "idinstallerorder");
        // Fields in the body overwrite stored ones, and fields the body leaves out keep their
        // stored values. A body without an id is stored under "".
        JsonObject order = orders.containsKey(id) ? orders.get(id) : new JsonObject();
        for (Map.Entry<String, JsonElement> campo : recebida.entrySet()) {
            order.add(campo.getKey(), campo.getValue());
        }
        // app_instance arrives in every body. Removing it keeps it out of the stored order.
        order.remove("app_instance");
        // Fills idinstaller only when it is empty, so an order that already has an installer keeps
        // it unless the body sets a new one.
        if (texto(order, "idinstaller").isEmpty()) {
            order.addProperty("idinstaller", texto(installer, "idinstaller"));
        }
        // Stamped after the merge, so a last_updated sent by the client is replaced and the order
        // shows up in later getorders calls.
        order.addProperty("last_updated", agora());
        orders.put(id, order);
        return order;
    }

    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        // A missing field or JSON null gives "", and numbers come back as text. A nested object
        // throws, which atende reports as a 400.
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    /**
     * Every listed name appears in the copy, as "" when the source lacks it.
     */
    private static JsonObject campos(JsonObject origem, String... nomes) {
        JsonObject copia = new JsonObject();
        for (String nome : nomes) {
            copia.addProperty(nome, texto(origem, nome));
        }
        return copia;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("error", mensagem);
        return erro;
    }

    private static class Resposta {
        final int status;
        final JsonElement corpo;

        Resposta(int status, JsonElement corpo) {
            this.status = status;
            this.corpo = corpo;
        }
    }
}
