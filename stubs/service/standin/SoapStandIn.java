// Stand-in for the firm's .NET web service MobileWebService.asmx, which can't be had here: a small
// SOAP 1.1 server on 127.0.0.1 that checks logins against accounts.txt beside it, makes sessions and
// always refuses the licence check. Start it from the project's root: java stubs/service/standin/SoapStandIn.java PORT
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapStandIn {

    static final String NAMESPACE = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Sessions made by GetSession, by "loginType:userId:usersId". */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private final List<String[]> accounts = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("SOAP stand-in on http://127.0.0.1:" + args[0] + "/MobileWebService.asmx");
    }

    /** Serves on 127.0.0.1 at port, or at a free port when it is 0. */
    public static HttpServer start(int port) throws IOException {
        SoapStandIn service = new SoapStandIn();
        for (String line : Files.readAllLines(Path.of("stubs/service/standin/accounts.txt")))
            if (!line.isBlank() && !line.startsWith("#"))
                service.accounts.add(line.split("\t"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element method = firstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0));
            String name = method.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!NAMESPACE.equals(method.getNamespaceURI()) || !("\"" + NAMESPACE + name + "\"").equals(action))
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action);
            // As .NET does, parameters outside the service's namespace are not read.
            Map<String, String> p = new HashMap<>();
            for (Node node = method.getFirstChild(); node != null; node = node.getNextSibling())
                if (node instanceof Element && NAMESPACE.equals(node.getNamespaceURI()))
                    p.put(node.getLocalName(), node.getTextContent());
            body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>"
                    + escape(answer(name, p)) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception ex) {
            status = 500;
            // Every error gets faultcode s:Server here, with only the exception message as its
            // faultstring. That includes a SOAPAction header the service does not recognize.
            // ASP.NET web services report a request they cannot dispatch as a soap:Client fault.
            body = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(String.valueOf(ex.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>"
                + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String name, Map<String, String> p) {
        switch (name) {
            case "GetCustomerLogin":
                for (String[] a : accounts)
                    if (a[0].equals("customer") && a[1].equals(p.get("pCode")) && a[2].equals(p.get("pUserCode")) && a[3].equals(p.get("pPassword")))
                        return "{\"Id\":" + a[4] + ",\"Code\":" + quote(a[1]) + ",\"Name\":" + quote(a[5])
                                + ",\"City\":" + quote(a[6]) + ",\"Users\":{\"Id\":" + a[7] + "}}";
                return "null";
            case "GetSalesmanLogin":
                for (String[] a : accounts)
                    if (a[0].equals("salesman") && a[1].equals(p.get("pCode")) && a[2].equals(p.get("pPassword")))
                        return "{\"Id\":" + a[3] + ",\"Name\":" + quote(a[4]) + ",\"Code\":" + quote(a[1]) + ",\"CustomerType\":" + a[5] + "}";
                return "null";
            case "GetSession":
                String session = UUID.randomUUID().toString();
                SESSIONS.put(Integer.parseInt(p.get("loginType")) + ":" + Integer.parseInt(p.get("userId")) + ":"
                        + Integer.parseInt(p.get("usersId")), session);
                return quote(session);
            case "LicenceCheck":
                return "error:Bu cihaz için lisans yok (cihaz " + p.get("IMEI") + ", cihaz tipi " + Integer.parseInt(p.get("deviceType"))
                        + ", kullanıcı tipi " + Integer.parseInt(p.get("userType")) + ", kullanıcı " + Integer.parseInt(p.get("userId"))
                        + ", müşteri " + Integer.parseInt(p.get("customerId")) + ")";
            default:
                throw new IllegalArgumentException("Unknown web method " + name);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element) return (Element) node;
        return null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
