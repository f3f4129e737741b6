/*
 * STAND-IN: reemplazo local de los servicios web centrales de la cadena (PHP/MySQL), que no
 * se pueden usar aqui. Un servidor HTTP pequeño (com.sun.net.httpserver) que contesta las
 * cuatro peticiones POST de gardeRia con arreglos JSON calculados de datos.json y de la
 * peticion; los valores van como cadenas JSON, como los manda el servicio real.
 *
 *   java -cp "target/lib/*" stubs/centrales/ServiciosCentrales.java [puerto] [datos.json]
 */
package centrales;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiciosCentrales {
    private final HttpServer server;
    private final JSONObject datos;

    public ServiciosCentrales(int puerto, String archivoDatos) throws IOException {
        datos = new JSONObject(Files.readString(Path.of(archivoDatos)));
        server = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        // Existencias de ProdId en cada sucursal
        servir("/existencias", p -> {
            JSONArray existencias = new JSONArray();
            for (Object o : filtrar("existencias", e -> e.getString("id_producto").equals(p.get("ProdId")))) {
                JSONObject e = (JSONObject) o;
                String sucursal = e.getString("id_sucursal");
                String nombre = filtrar("sucursales", s -> s.getString("id_sucursal").equals(sucursal))
                        .getJSONObject(0).getString("nombre");
                existencias.put(new JSONObject().put("nombre_sucursal", nombre)
                        .put("existencias", e.getString("existencias")));
            }
            return existencias;
        });
        // Datos de la sucursal SucursalId
        servir("/sucursal", p -> filtrar("sucursales", s -> s.getString("id_sucursal").equals(p.get("SucursalId"))));
        // Productos modificados despues de LastSync
        servir("/productos", p -> filtrar("productos",
                s -> s.getString("fecha_modificacion").compareTo(p.get("LastSync")) > 0));
        // Precios de la sucursal SucursalId
        servir("/precios", p -> filtrar("precios", s -> s.getString("id_sucursal").equals(p.get("SucursalId"))));
        server.start();
    }

    public void detener() {
        server.stop(0);
    }

    private JSONArray filtrar(String lista, Predicate<JSONObject> condicion) {
        JSONArray resultado = new JSONArray();
        for (Object o : datos.getJSONArray(lista)) {
            if (condicion.test((JSONObject) o)) {
                resultado.put(o);
            }
        }
        return resultado;
    }

    private void servir(String ruta, Function<Map<String, String>, JSONArray> respuesta) {
        server.createContext(ruta, exchange -> {
            Map<String, String> parametros = new HashMap<>();
            String cuerpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : cuerpo.split("&")) {
                String[] kv = par.split("=", 2);
                parametros.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] json = respuesta.apply(parametros).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        new ServiciosCentrales(puerto, args.length > 1 ? args[1] : "stubs/centrales/datos.json");
        System.out.println("Servicios centrales (stand-in) en http://localhost:" + puerto + "/");
    }
}
