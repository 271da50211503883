// Stand-in for ksoap2 (see README): writes a value of a class mapped on an envelope.
package org.ksoap2.serialization;

public interface Marshal {

    String writeInstance(Object value);

}
