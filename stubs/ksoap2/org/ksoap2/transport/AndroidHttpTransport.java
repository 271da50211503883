// Stand-in for ksoap2 (see README): posts the envelope to the service over HTTP and reads its answer.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {

    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A SOAP fault comes with status 500, and parse throws its message.
            if (status >= 400 && status != 500)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            try (InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }

}
