// Stand-in for ksoap2 (see README): writes the request envelope and reads the answer's first value.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Parameters are qualified by the method's namespace, as a .NET service reads them. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object response;
    private final Map<Class<?>, Marshal> marshals = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public void addMapping(Class<?> type, Marshal marshal) {
        marshals.put(type, marshal);
    }

    /**
     * A String with the result's text here, unlike ksoap2, whose getResponse gives a SoapPrimitive
     * or SoapObject.
     */
    public Object getResponse() {
        return response;
    }

    public String toXml() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"")
                .append(ENV).append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body><n:")
                .append(bodyOut.name).append(" xmlns:n=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String tag = (dotNet ? "n:" : "") + bodyOut.names.get(i);
            Object value = bodyOut.values.get(i);
            xml.append('<').append(tag);
            if (value == null) {
                xml.append(" i:nil=\"true\"/>");
                continue;
            }
            Marshal marshal = marshals.get(value.getClass());
            String text;
            if (marshal != null)
                text = marshal.writeInstance(value);
            else if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean)
                text = value.toString();
            else
                throw new IOException("Cannot serialize: " + value);
            xml.append('>').append(escape(text)).append("</").append(tag).append('>');
        }
        return xml.append("</n:").append(bodyOut.name).append("></s:Body></s:Envelope>").toString();
    }

    /** Keeps the first value of the body's element; a SOAP fault throws its faultstring. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        Element answer = firstElement(body);
        // A fault throws here, during the call, unlike ksoap2, which keeps the fault and throws it
        // as a SoapFault from getResponse.
        if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI()))
            throw new IOException(answer.getElementsByTagName("faultstring").item(0).getTextContent());
        Element value = firstElement(answer);
        response = value == null ? null : value.getTextContent();
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element) return (Element) node;
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
