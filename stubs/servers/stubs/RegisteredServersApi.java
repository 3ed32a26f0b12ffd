/*
 * Stand-in for the registered-servers API that ServerListActivity.initUnit reads (its real address
 * can't be had here): GET .../registered-servers/<company id> answers the units registered under
 * that id as {"branches": [{"name", "dguardUrl"}]}, or {"error": ...} for an unknown id.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredServersApi extends StandInServer {

    /**
     * Units by company id: unit name to server URL.
     */
    public final Map<String, Map<String, String>> branches = new ConcurrentHashMap<>();

    /**
     * The app's URL for the given company id.
     */
    public String url(String companyId) {
        return "http://" + address() + "/api_mobile/registered-servers/" + companyId;
    }

    public void register(String companyId, String unit, String serverUrl) {
        branches.computeIfAbsent(companyId, id -> new LinkedHashMap<>()).put(unit, serverUrl);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> units = branches.get(path.substring(path.lastIndexOf('/') + 1));
        try {
            JSONObject answer = new JSONObject();
            if (units == null) {
                answer.put("error", "company not found");
            } else {
                List<JSONObject> list = new ArrayList<>();
                for (Map.Entry<String, String> unit : units.entrySet()) {
                    list.add(new JSONObject().put("name", unit.getKey()).put("dguardUrl", unit.getValue()));
                }
                answer.put("branches", new JSONArray(list));
            }
            send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
