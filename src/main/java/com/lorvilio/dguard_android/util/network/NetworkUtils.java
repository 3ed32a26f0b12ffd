/*
 * Builds authenticated HTTP GET requests to a camera server and turns its plain-text replies into
 * strings, key/value maps or localized error messages. A caller passes a generic cgi name.
 * getCgiNameWithSistemaOem translates it through per-system tables into the path that server type
 * serves, getUrl joins that path to the server's address and port, and execute sends the request
 * with Basic credentials. Session state lives in SessionManager and SessionTimeOutUtil and is
 * shared across calls: while the session is empty, each response's Set-Cookie value is stored, and
 * later requests send it back. Bodies equal to a known error token become NetworkException
 * messages through msgTypeError.
 */
package com.lorvilio.dguard_android.util.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;

/**
 * Every member is static, so the cgi tables, splitters and session handling are shared by all
 * callers in the process.
 */
public class NetworkUtils {

    /**
     * Reply tokens the server sends as the whole body in place of data. isSuccessResponse and
     * msgTypeError both test against this same set, so a token added here must be added to both
     * methods.
     */
    private static final String CAMERAINDISPONIVEL = "CAMERAINDISPONIVEL";
    private static final String ERRODATAHORAINVALIDA = "ERRO:DATAHORAINVALIDA";
    private static final String FIMDASIMAGENS = "FIMDASIMAGENS";
    private static final String LPRINDISPONIVEL = "LPRINDISPONIVEL";
    private static final String FRAMEVAZIO = "FRAMEVAZIO";
    private static final String NAOHAIMAGENS = "NAOHAIMAGENS";
    private static final String LAYOUTINVALIDO = "LAYOUTINVALIDO";
    private static final String IDINVALIDO = "IDINVALIDO";
    private static final String ESTADOINVALIDO = "ESTADOINVALIDO";
    private static final String NAOPERMITIDO = "NAOPERMITIDO";
    private static final String ACESSONEGADO = "ACESSONEGADO";
    private static final String ERROR = "ERROR";

    /**
     * Unlike the tokens above, this marker fails a reply when it appears anywhere in the body. The
     * match is case-sensitive, so "<HTML" does not match.
     */
    private static final String ERRO_HTML = "<html";
    /**
     * The order matters. Index 0 is the fallback for unknown system names and for the no-server
     * overload of getCgiNameWithServidor, and indexes 0 to 3 are paired by position with the four
     * tables stored in sistemasOemMap.
     */
    private static ImmutableList<String> nomesSistemasOemList = ImmutableList.of("dguardcenter", "dguardlite", "integra", "segvideo");
    /**
     * Has no trimming or empty-string omission of its own. getCgiNameWithSistemaOem adds both at
     * the call, which builds a new Splitter and leaves this field unchanged.
     */
    private static final Splitter whiteSpaceSplitter = Splitter.on(CharMatcher.WHITESPACE);
    /**
     * With omitEmptyStrings and trimResults, "a=1&&b=2 " yields ["a=1", "b=2"], so doubled or
     * trailing ampersands produce no empty pairs.
     */
    public final static Splitter ampersandSplitter = Splitter.on("&").omitEmptyStrings().trimResults();
    /**
     * Because empty pieces are dropped, "b=" splits to ["b"] and "=x" to ["x"]. parseResponse then
     * discards both as not being exactly two parts.
     */
    public final static Splitter equalSignSplitter = Splitter.on("=").omitEmptyStrings().trimResults();

    /**
     * These four tables start empty and are filled together on the first call to
     * getCgiNameWithSistemaOem. Emptiness of dGuardCenterMap alone serves as the "already
     * initialised" flag.
     */
    public static Map<String, String> dGuardCenterMap = new HashMap<>();
    public static Map<String, String> dGuardLiteMap = new HashMap<>();
    public static Map<String, String> segVideoMap = new HashMap<>();
    public static Map<String, String> integraMap = new HashMap<>();
    /**
     * Maps a lowercase system name from nomesSistemasOemList to its table of generic cgi name to
     * real path.
     */
    public static Map<String, Map<String, String>> sistemasOemMap = new HashMap<>();

    /**
     * Retorna a chamada ao cgi desejado.
     *
     * @param servidor o servidor para ser executado.
     * @param context  para obter Resources.
     * @param params   utilizados para a chamada caso houver.
     * @return Retorna a chamada ao cgi desejado.
     */
    public static String executeRequest(Servidor servidor, Activity context, String cgiBaseName, Map<String, String> params) throws NetworkException{
        return execute(servidor, context, cgiBaseName, params);
    }

    /**
     * Retorna a chamada ao cgi desejado.
     *
     * @param servidor o servidor para ser executado.
     * @param context  para obter Resources.
     * @return Retorna a chamada ao cgi desejado.
     */
    public static String executeRequest(Servidor servidor, Activity context, String cgiBaseName) throws NetworkException{
        // Null params means getUrl appends no query string.
        return execute(servidor, context, cgiBaseName, null);
    }

    /**
     * Executa a chamada ao cgi e retorna a resposta como HashMap.
     *
     * @param servidor o servidor para ser executado.
     * @param context  para obter Resources.
     * @param params   utilizados para a chamada caso houver.
     * @return A resposta do cgi convertida em HashMap, vazio se a resposta for vazia.
     */
    public static HashMap<String, String> executeRequestMap(Servidor servidor, Activity context, String cgiBaseName, Map<String, String> params) throws NetworkException {
        // execute already throws NetworkException for any error-token body, so only a successful
        // body reaches the parser.
        String response = execute(servidor, context, cgiBaseName, params);

        HashMap<String, String> map = parseResponse(response);
        // parseResponse returns null for an empty or separator-only body, so callers always
        // receive a map, possibly empty.
        return map != null ? map : new HashMap<String, String>();
    }

    /**
     * Método que faz a chamada HTTP com autenticação Basic para dados do Servidor.
     *
     * @param servidor o servidor para ser executado.
     * @param context  para obter Resources.
     * @param params   utilizados para a chamada caso houver.
     * @return Retorna a chamada ao cgi desejado.
     */
    private static String execute(Servidor servidor, Activity context, String cgiBaseName, Map<String, String> params) throws NetworkException {
        // Credentials.basic builds the "Basic <base64 of login:senha>" header value sent on every
        // request.
        String authorizationHeaderValue = Credentials.basic(servidor.getLogin(), servidor.getSenha());

        // A new client is created per call, with 10-second connect and read timeouts. These
        // timeouts apply only to this method; executeRequestIpDominio keeps the library defaults.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10L, TimeUnit.SECONDS);
        client.setReadTimeout(10L, TimeUnit.SECONDS);

        // The cgi lookup and URL building run before the try block. Exceptions from them, such as
        // a server with no system name, are not converted into NetworkException.
        String cgi = getCgiNameWithServidor(servidor, cgiBaseName);
        String url = NetworkUtils.getUrl(servidor, cgi, params);
        try {
            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Pragma", "no-cache")
                    .addHeader("User-Agent", "DGuard-Lorvilio-IOS")
                    .addHeader("Authorization", authorizationHeaderValue)
                    .url(url);

            // The cookie is attached only once a session has been stored. The first request of a
            // session therefore goes without one.
            if (!SessionManager.isEmpty()) {
                requestBuilder
                        .addHeader("Cookie", SessionManager.getInstance().getSession());
            }

            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();

            // While no session is held, the Set-Cookie header of this response is stored, so the
            // next request carries it. If the header is absent, what gets stored depends on
            // SessionManager.setSession.
            if (SessionManager.isEmpty()) {
                SessionManager.getInstance().setSession(response.header("Set-Cookie"));
            }

            // The body can be read only once. It is read here, before the header checks, and
            // reused for both the success test and the error message.
            String body = response.body().string();

            // A non-numeric value makes parseInt throw NumberFormatException. That is an
            // IllegalArgumentException, so it lands in the invalid-IP handler below rather than
            // returning the body.
            if (response.header("SessionTimeLeft") != null) {
                SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));
            }

            // On HTTP 503 the Retry-After header is required to be numeric. A missing header
            // passes null to parseInt, which also throws NumberFormatException and ends in the
            // IllegalArgumentException handler.
            if (response.code() == 503) {
                SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));
            }

            // Success is judged only by body content, not by the HTTP status code. For example, a
            // 500 reply with a data body is still returned.
            if (isSuccessResponse(body)) {
                return body;
            } else {
                throw new NetworkException(NetworkUtils.msgTypeError(body, context));
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();

            throw new NetworkException(context.getString(R.string.error_general_network_fail));
        } catch (IOException e) {
            e.printStackTrace();

            throw new NetworkException(context.getString(R.string.error_login_recheck));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

            throw new NetworkException(context.getString(R.string.error_server_connection_ip_invalid));
        } catch (RuntimeException e) {
            e.printStackTrace();

            throw new NetworkException(context.getString(R.string.error_server_connection_ip_invalid));
        }
    }


    /**
     * Método que faz a chamada HTTP com autenticação Basic para pegar IP Dominio do Servidor.
     * <p>
     * serve o getipdinamico.php (URL_REDIRECIONADOR)
     *
     * @param servidor  o servidor para ser executado.
     * @param context   para obter Resources.
     * @param ipCliente utilizados para a chamada caso houver.
     * @return Retorna a chamada ao cgi desejado.
     */
    public static String executeRequestIpDominio(Servidor servidor, Activity context, String cgiBaseName, Map<String, String> ipCliente) throws NetworkException {
        // The server's credentials are sent even though the request goes to the redirector host,
        // not to the server itself.
        String authorizationHeaderValue = Credentials.basic(servidor.getLogin(), servidor.getSenha());

        OkHttpClient client = new OkHttpClient();

        // The path comes from the server's own system table. The host, by contrast, is looked up
        // with cgiBaseName in the default table, so callers pass a table key whose value is a
        // host, such as URL_REDIRECIONADOR, not a cgi path.
        String cgi = getCgiNameWithServidor(servidor, "getipdinamico.php");
        String url = NetworkUtils.getUrlIpDominioServer(getCgiNameWithServidor(cgiBaseName), cgi, ipCliente);

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", "DGuard-Lorvilio-IOS")
                .addHeader("Authorization", authorizationHeaderValue)
                .url(url)
                .build();
        // Unlike execute, this sends no session cookie and does not run isSuccessResponse. Error
        // tokens come back as ordinary strings for the caller to inspect.
        try {

            Response response = client.newCall(request).execute();

            if (SessionManager.isEmpty()) {
                SessionManager.getInstance().setSession(response.header("Set-Cookie"));
            }

            // The same header rules as in execute apply: a non-numeric SessionTimeLeft, or a 503
            // without a numeric Retry-After, ends in the IllegalArgumentException handler.
            if (response.header("SessionTimeLeft") != null) {
                SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));
            }

            if (response.code() == 503) {
                SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));
            }

            return response.body().string();
        } catch (UnknownHostException e) {
            throw new NetworkException(context.getString(R.string.error_general_network_fail));
        } catch (IOException e) {
            throw new NetworkException(context.getString(R.string.error_general_network_fail));
        } catch (IllegalArgumentException e) {
            throw new NetworkException(context.getString(R.string.error_server_connection_ip_invalid));
        } catch (RuntimeException e) {
            e.printStackTrace();

            throw new NetworkException(context.getString(R.string.error_server_connection_ip_invalid));
        }
    }

    /**
     * Parse a String com padrão [CHAVE1]=[VALOR1]&[CHAVE2]=[VALOR2]&... para um HashMap.
     * Na situação onde a String não possui um par chave=valor, desconsideraremos no HashMap.
     *
     * @param responseAsString String a ser executada pelo parser de chaves/valores.
     * @return O Map preenchido, ou null se a String for vazia.
     */
    public static HashMap<String, String> parseResponse(String responseAsString) {
        HashMap<String, String> camerasMap = null;

        // TextUtils.isEmpty treats both null and "" as empty, so either returns null without
        // splitting.
        if (!TextUtils.isEmpty(responseAsString)) {
            List<String> tripa = ampersandSplitter.splitToList(responseAsString);

            // The list can still be empty when the input is only separators or spaces, such as
            // "&&" or "  ". In that case the method also returns null rather than an empty map.
            if (tripa != null && !tripa.isEmpty()) {
                camerasMap = new HashMap<>();
                // Trace for "a=1&b=&c=3=4&d": "a=1" gives [a,1] and is kept, "b=" gives [b],
                // "c=3=4" gives [c,3,4], and "d" gives [d]. Those last three are dropped, so the
                // result is {a=1}. A repeated key keeps its last value.
                for (String pair : tripa) {
                    List<String> splitted = equalSignSplitter.splitToList(pair);
                    if (splitted.size() == 2) {
                        camerasMap.put(splitted.get(0), splitted.get(1));
                    }
                }
            }
        }

        return camerasMap;
    }

    /**
     * Método que gera a URL a partir do IP e Porta do servidor.
     *
     * @param servidor      o servidor para ser executado.
     * @param cgiName       o cgi.
     * @param requestParams utilizados para a chamada caso houver.
     * @return A URL montada com o caminho (path) e os devidos parâmetros.
     */
    public static String getUrl(Servidor servidor, String cgiName, Map<String, String> requestParams) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(String.format("%s:%s", servidor.getEnderecoIp(), servidor.getPorta()));
        // Each "/"-separated segment is appended separately, so "player/getimagem.cgi" becomes two
        // encoded path segments. An empty cgiName, as in logout, adds no path at all.
        for (String s : Splitter.on("/").omitEmptyStrings().trimResults().split(cgiName)) {
            builder.appendPath(s);
        }

        if (requestParams != null) {
            // Query values are percent-encoded by appendQueryParameter, and their order follows
            // the map's iteration order.
            for (String key : requestParams.keySet()) {
                builder.appendQueryParameter(key, requestParams.get(key));
            }
        }

        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * Método que gera a URL a partir do endereço da URL_REDIRECIONADOR.
     *
     * @param urlReadirecionador o valor do IP da URLReaderecionador.
     * @param cgiName            o cgi.
     * @param requestParams      utilizados para a chamada caso houver.
     * @return A URL montada com o caminho (path) e os devidos parâmetros.
     */
    public static String getUrlIpDominioServer(String urlReadirecionador, String cgiName, Map<String, String> requestParams) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(urlReadirecionador)
                .appendPath(cgiName);

        if (requestParams != null) {
            for (String key : requestParams.keySet()) {
                builder.appendQueryParameter(key, requestParams.get(key));
            }
        }

        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * Método que seleciona o DGuardCenter como Default.
     *
     * @param cgiBaseName o cgi.
     * @return o CGI correspondente no DGuardCenter
     */
    public static String getCgiNameWithServidor(String cgiBaseName) {
        // Resolves the name through the first system's table, whatever the current server is.
        return getCgiNameWithSistemaOem(nomesSistemasOemList.get(0), cgiBaseName);
    }

    /**
     * Método que seleciona o CGI para cada Modelo.
     *
     * @param servidor    o modelo do server.
     * @param cgiBaseName o cgi.
     * @return Retorna o CGI Correto para cada modelo
     */
    public static String getCgiNameWithServidor(Servidor servidor, String cgiBaseName) {
        // Delegates with the server's system name, which must contain at least one non-blank word;
        // see getCgiNameWithSistemaOem.
        return getCgiNameWithSistemaOem(servidor.getSistemaOem(), cgiBaseName);
    }

    /**
     * Método que o CGI Correto para cada Modelo.
     *
     * @param sistemasOemStr o modelo do server.
     * @param cgiBaseName    o cgi.
     * @return Retorna o CGI Correto para cada modelo
     */
    public static synchronized String getCgiNameWithSistemaOem(String sistemasOemStr, String cgiBaseName) {
        // Splits on whitespace and keeps the first word, so a name such as "Integra Plus" keys on
        // "integra". An empty or blank name leaves no tokens, and tokens.get(0) then throws
        // IndexOutOfBoundsException.
        List<String> tokens = whiteSpaceSplitter.trimResults().omitEmptyStrings().splitToList(sistemasOemStr);

        String key = tokens.get(0).toLowerCase();

        // Any name not in the list, after lowercasing, falls back to the first system's table
        // instead of failing.
        if (!nomesSistemasOemList.contains(key)) {
            key = nomesSistemasOemList.get(0);
        }

        // The method is synchronized so that two threads cannot both see empty tables and fill or
        // reassign them at the same time.
        if (dGuardCenterMap.isEmpty()) {
            dGuardCenterMap.put("protocolo.cgi", "protocolo.cgi");
            dGuardCenterMap.put("camera.cgi", "camera.cgi");
            dGuardCenterMap.put("camerasnomes.cgi", "camerasnomes.cgi");
            dGuardCenterMap.put("controleptz.cgi", "controleptz.cgi");
            dGuardCenterMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            dGuardCenterMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            dGuardCenterMap.put("player/getdiascomimagens.cgi", "player/getdiascomimagens.cgi");
            dGuardCenterMap.put("player/gethorascomimagens.cgi", "player/gethorascomimagens.cgi");
            dGuardCenterMap.put("player/getminutoscomimagens.cgi", "player/getminutoscomimagens.cgi");
            dGuardCenterMap.put("player/getproxima.cgi", "player/getproxima.cgi");
            dGuardCenterMap.put("player/getimagem.cgi", "player/getimagem.cgi");
            dGuardCenterMap.put("getpresetsnames.cgi", "getpresetsnames.cgi");
            dGuardCenterMap.put("getptzfunctions.cgi", "getptzfunctions.cgi");
            dGuardCenterMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            dGuardCenterMap.put("layoutslist.cgi", "layoutslist.cgi");
            dGuardCenterMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            dGuardCenterMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            dGuardCenterMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            // This entry holds a host, not a cgi path. executeRequestIpDominio uses it as the URL
            // authority.
            dGuardCenterMap.put("URL_REDIRECIONADOR", "www.ip-redirector.example/ip");
            dGuardCenterMap.put("servidor.cgi", "servidor.cgi");
            dGuardCenterMap.put("getipdinamico.php", "getipdinamico.php");
            dGuardCenterMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            dGuardCenterMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            dGuardCenterMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            // Each table is rebuilt fresh here and holds the same 24 keys, so every generic name
            // resolves in every system. Only the values differ, giving the path that server type
            // actually serves.
            dGuardLiteMap = new HashMap<>();
            dGuardLiteMap.put("protocolo.cgi", "protocolo.cgi");
            dGuardLiteMap.put("camera.cgi", "lt_camera.cgi");
            dGuardLiteMap.put("camerasnomes.cgi", "lt_camerasnomes.cgi");
            dGuardLiteMap.put("controleptz.cgi", "controleptz.cgi");
            dGuardLiteMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            dGuardLiteMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            dGuardLiteMap.put("player/getdiascomimagens.cgi", "player/getdiascomimagens.cgi");
            dGuardLiteMap.put("player/gethorascomimagens.cgi", "player/gethorascomimagens.cgi");
            dGuardLiteMap.put("player/getminutoscomimagens.cgi", "player/getminutoscomimagens.cgi");
            dGuardLiteMap.put("player/getproxima.cgi", "player/getproxima.cgi");
            dGuardLiteMap.put("player/getimagem.cgi", "player/getimagem.cgi");
            dGuardLiteMap.put("getpresetsnames.cgi", "getpresetsnames.cgi");
            dGuardLiteMap.put("getptzfunctions.cgi", "getptzfunctions.cgi");
            dGuardLiteMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            dGuardLiteMap.put("layoutslist.cgi", "layoutslist.cgi");
            dGuardLiteMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            dGuardLiteMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            dGuardLiteMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            dGuardLiteMap.put("URL_REDIRECIONADOR", "www.ip-redirector.example/ip");
            dGuardLiteMap.put("servidor.cgi", "servidor.cgi");
            dGuardLiteMap.put("getipdinamico.php", "getipdinamico.php");
            dGuardLiteMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            dGuardLiteMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            dGuardLiteMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            integraMap = new HashMap<>();
            integraMap.put("protocolo.cgi", "protocolo.cgi");
            integraMap.put("camera.cgi", "getcam.cgi");
            integraMap.put("camerasnomes.cgi", "getnomescams.cgi");
            integraMap.put("controleptz.cgi", "controlarptz.cgi");
            integraMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            integraMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            integraMap.put("player/getdiascomimagens.cgi", "player/getdiasimg.cgi");
            integraMap.put("player/gethorascomimagens.cgi", "player/gethorasimg.cgi");
            integraMap.put("player/getminutoscomimagens.cgi", "player/getminimg.cgi");
            integraMap.put("player/getproxima.cgi", "player/getproximg.cgi");
            integraMap.put("player/getimagem.cgi", "player/getimg.cgi");
            integraMap.put("getpresetsnames.cgi", "getnomepresets.cgi");
            integraMap.put("getptzfunctions.cgi", "getfuncptz.cgi");
            integraMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            integraMap.put("layoutslist.cgi", "layoutslist.cgi");
            integraMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            integraMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            integraMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            integraMap.put("URL_REDIRECIONADOR", "www.ip-redirector.example/ip");
            integraMap.put("servidor.cgi", "servidor.cgi");
            integraMap.put("getipdinamico.php", "getipdinamico.php");
            integraMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            integraMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            integraMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            segVideoMap = new HashMap<>();
            segVideoMap.put("protocolo.cgi", "protocolo.cgi");
            segVideoMap.put("camera.cgi", "segcamera.cgi");
            segVideoMap.put("camerasnomes.cgi", "segcamerasnomes.cgi");
            segVideoMap.put("controleptz.cgi", "segcontroleptz.cgi");
            segVideoMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            segVideoMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            segVideoMap.put("player/getdiascomimagens.cgi", "player/seggetdiascomimagens.cgi");
            segVideoMap.put("player/gethorascomimagens.cgi", "player/seggethorascomimagens.cgi");
            segVideoMap.put("player/getminutoscomimagens.cgi", "player/seggetminutoscomimagens.cgi");
            segVideoMap.put("player/getproxima.cgi", "player/seggetproxima.cgi");
            segVideoMap.put("player/getimagem.cgi", "player/seggetimagem.cgi");
            segVideoMap.put("getpresetsnames.cgi", "seggetpresetsnames.cgi");
            segVideoMap.put("getptzfunctions.cgi", "seggetptzfunctions.cgi");
            segVideoMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            segVideoMap.put("layoutslist.cgi", "layoutslist.cgi");
            segVideoMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            segVideoMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            segVideoMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            segVideoMap.put("URL_REDIRECIONADOR", "www.ip-redirector.example/ip");
            segVideoMap.put("servidor.cgi", "servidor.cgi");
            segVideoMap.put("getipdinamico.php", "getipdinamico.php");
            segVideoMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            segVideoMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            segVideoMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            // Pairs each table with the list entry at the same index. Reordering
            // nomesSistemasOemList without changing these lines would send requests to another
            // system's paths.
            sistemasOemMap = new HashMap<>();
            sistemasOemMap.put(nomesSistemasOemList.get(0), dGuardCenterMap);
            sistemasOemMap.put(nomesSistemasOemList.get(1), dGuardLiteMap);
            sistemasOemMap.put(nomesSistemasOemList.get(2), integraMap);
            sistemasOemMap.put(nomesSistemasOemList.get(3), segVideoMap);
        }

        // Returns null when cgiBaseName is not one of the 24 keys. getUrl then fails while
        // splitting the null name.
        return sistemasOemMap.get(key).get(cgiBaseName);
    }

    public static boolean isSuccessResponse(String response) {
        // Each token must match the whole body, ignoring case. A body such as "ACESSONEGADO"
        // followed by a newline therefore counts as success, while any body containing "<html"
        // anywhere fails.
        return !response.equalsIgnoreCase(ACESSONEGADO) &&
                !response.equalsIgnoreCase(ERROR) &&
                !response.equalsIgnoreCase(NAOPERMITIDO) &&
                !response.equalsIgnoreCase(ESTADOINVALIDO) &&
                !response.equalsIgnoreCase(IDINVALIDO) &&
                !response.equalsIgnoreCase(LAYOUTINVALIDO) &&
                !response.equalsIgnoreCase(NAOHAIMAGENS) &&
                !response.equalsIgnoreCase(FRAMEVAZIO) &&
                !response.equalsIgnoreCase(LPRINDISPONIVEL) &&
                !response.equalsIgnoreCase(FIMDASIMAGENS) &&
                !response.equalsIgnoreCase(ERRODATAHORAINVALIDA) &&
                !response.equalsIgnoreCase(CAMERAINDISPONIVEL) &&
                !response.contains(ERRO_HTML);
    }

    /**
     * Método retorna a menssagem de Erro correta.
     *
     * @param response a resposta do request.
     * @param context  para obter Resources.
     * @return A string menssagem de erro de acorda o StatusCode
     */
    public static String msgTypeError(String response, Activity context) {
        // Each branch mirrors one check in isSuccessResponse. The HTML test comes after all the
        // exact matches, and any other body gets the generic communication-crash message.
        if (response.equalsIgnoreCase(ACESSONEGADO)) {
            return context.getString(R.string.lbl_server_user_permission_fail);
        } else if (response.equalsIgnoreCase(NAOPERMITIDO)) {
            return context.getString(R.string.error_general_state_change);
        } else if (response.equalsIgnoreCase(ESTADOINVALIDO)) {
            return context.getString(R.string.lbl_invalid_parameter);
        } else if (response.equalsIgnoreCase(IDINVALIDO)) {
            return context.getString(R.string.lbl_invalid_device);
        } else if (response.equalsIgnoreCase(ERROR)) {
            return context.getString(R.string.error_server_communication_fail);
        } else if (response.equalsIgnoreCase(LAYOUTINVALIDO)) {
            return context.getString(R.string.error_general_layout_invalid);
        } else if (response.equalsIgnoreCase(NAOHAIMAGENS)) {
            return context.getString(R.string.error_cams_images_empty);
        } else if (response.equalsIgnoreCase(FRAMEVAZIO)) {
            return context.getString(R.string.lbl_empty_frame);
        } else if (response.equalsIgnoreCase(LPRINDISPONIVEL)) {
            return context.getString(R.string.error_general_lpr_unavailable);
        } else if (response.equalsIgnoreCase(FIMDASIMAGENS)) {
            return context.getString(R.string.lbl_cams_image_end);
        } else if (response.equalsIgnoreCase(ERRODATAHORAINVALIDA)) {
            return context.getString(R.string.error_general_datetime_invalid);
        } else if (response.equalsIgnoreCase(CAMERAINDISPONIVEL)) {
            return context.getString(R.string.error_cams_unavailable);
        } else if (response.contains(ERRO_HTML)) {
            return context.getString(R.string.error_login_recheck);
        } else {
            return context.getString(R.string.error_server_communication_crash);
        }
    }

    /**
     * Método que verifica se a internet está disponível.
     *
     * @param context O Context do componente que está chamando.
     * @return Retorna true se a conexão estiver disponível.
     */
    public static boolean checkConnection(Activity context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Counts a connection that is still being set up as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Método que limpa os cookies, caso houver algum.
     *
     * @param context para o CookieSyncManager e para o CookieManager.
     */
    public static void clearCookies(Activity context) {
        // Clears the WebView cookie store only. The session cookie that execute sends comes from
        // SessionManager and is not touched here.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public static void logout(Servidor servidor, final Activity context) {


        // Level BODY logs the full request and response, headers included, for this client only.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(httpLoggingInterceptor);

        String url = NetworkUtils.getUrl(servidor, "", null);

        // A fixed logout credential pair and the SessaoId header replace the server's real login,
        // so this request carries no user credentials.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Basic " + new String(new Base64().encode("logout:logout".getBytes())))
                .addHeader("SessaoId", "logout")
                .build();

        // enqueue runs the call on OkHttp's own thread and returns at once, so logout never blocks
        // or reports failure to its caller.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Closing the unread body releases the connection back to the client.
                response.body().close();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }
}
