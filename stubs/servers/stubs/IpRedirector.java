/*
 * Stand-in for the IP redirector behind NetworkUtils.executeRequestIpDominio (its real address
 * can't be had here): getipdinamico.php?dominio=<domain> answers "IP: address:port" of the server
 * registered for that domain, and an empty body for an unknown one.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpRedirector extends StandInServer {

    /**
     * address:port by domain.
     */
    public final Map<String, String> domains = new ConcurrentHashMap<>();

    /**
     * The value of the app's URL_REDIRECIONADOR that points at this redirector.
     */
    public String urlRedirecionador() {
        return address() + "/ip";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/getipdinamico.php")) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        String address = domains.get(String.valueOf(query(exchange).get("dominio")));
        send(exchange, 200, "text/plain", address == null ? "" : "IP: " + address);
    }
}
