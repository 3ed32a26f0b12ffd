/*
 * Starts the stand-in servers of this folder for a person: the surveillance server (user
 * admin/admin), the registered-servers API with one unit on it, and the IP redirector, which
 * resolves "matriz.example" to the surveillance server.
 */
package stubs;

public class StandIns {

    public static void main(String[] args) throws Exception {
        SurveillanceServer server = new SurveillanceServer();
        server.start();
        RegisteredServersApi api = new RegisteredServersApi();
        api.start();
        api.register("00000000000000", "Matriz", "http://" + server.address());
        IpRedirector redirector = new IpRedirector();
        redirector.start();
        redirector.domains.put("matriz.example", server.address());
        System.out.println("Surveillance server: http://" + server.address() + " (admin/admin)");
        System.out.println("Registered-servers API: " + api.url("00000000000000"));
        System.out.println("IP redirector (URL_REDIRECIONADOR): " + redirector.urlRedirecionador());
        Thread.currentThread().join();
    }
}
