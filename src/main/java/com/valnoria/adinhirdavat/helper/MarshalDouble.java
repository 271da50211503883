package com.valnoria.adinhirdavat.helper;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Lets an envelope send Double values, which it does not serialize by itself.
 */
public class MarshalDouble implements Marshal {

    public String writeInstance(Object value) {
        return value.toString();
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(Double.class, this);
    }

}
