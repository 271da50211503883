// Stand-in for ksoap2, which no registry reached here serves (see README): only SOAP 1.1 is written.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapEnvelope(int version) {
    }

}
