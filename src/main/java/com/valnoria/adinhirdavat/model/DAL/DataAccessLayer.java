/*
 * Sends SOAP 1.1 requests to the configured web service with ksoap2 and returns each reply as
 * text. The typed wrappers pass a method name plus matching name and value arrays to CallWSMethod.
 * CallWSMethod builds the request, registers a double marshaller, posts it with the namespace plus
 * the method name as the action, and converts the response to a string. Failures come back as
 * strings starting with "error:" rather than as exceptions, so callers must inspect the returned
 * text.
 */
package com.valnoria.adinhirdavat.model.DAL;

import com.valnoria.adinhirdavat.helper.GlobalSettings;
import com.valnoria.adinhirdavat.helper.MarshalDouble;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class DataAccessLayer {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION = "http://tempuri.org/";
    /**
     * Read once when the class initializes, so later changes to GlobalSettings.LoginServiceUrl do
     * not reach requests.
     */
    private static final String URL = GlobalSettings.LoginServiceUrl;

    public String getSalesmanLogin(String pCode, String pPassword)
    {
        String sReturn;
        try {
            // Parameter names become the element names in the request and are paired with values
            // by array index.
            sReturn = CallWSMethod("GetSalesmanLogin", new String[]{"pCode", "pPassword"}, new Object[]{pCode, pPassword});
        }catch (Exception ex){
            sReturn = String.format("error: %s", ex.getMessage());
        }
        return sReturn;
    }

    public String getCustomerLogin(String pCode, String pUserCode, String pPassword)
    {
        String sReturn;
        try {
            sReturn = CallWSMethod("GetCustomerLogin", new String[]{"pCode", "pUserCode", "pPassword"}, new Object[]{pCode, pUserCode, pPassword});
        }catch (Exception ex){
            sReturn = String.format("error: %s", ex.getMessage());
        }
        return sReturn;
    }

    public String getSession(int userId, int loginType, int terminalNo, int usersId)
    {
        String sReturn;
        try {
            sReturn = CallWSMethod("GetSession", new String[]{"userId", "loginType", "terminalNo", "usersId"}, new Object[]{userId, loginType, terminalNo, usersId});
        }catch (Exception ex){
            sReturn = String.format("error: %s", ex.getMessage());
        }
        return sReturn;
    }

    public String checkLicence(int usersType, int usersId, int deviceType, String IMEI, int customerId){
        String sReturn;
        try {
            // The wire names come from the string array, not from the Java parameter names, so
            // usersType and usersId are sent as userType and userId.
            sReturn = CallWSMethod("LicenceCheck", new String[]{"userType", "userId", "deviceType", "IMEI", "customerId"}, new Object[]{usersType, usersId, deviceType, IMEI, customerId});
        }catch (Exception ex){
            sReturn = String.format("error: %s", ex.getMessage());
        }
        return sReturn;
    }

    /**
     * Returns the response's string form on success, a fixed message when the two arrays differ in
     * length, or "error:" followed by the method name and the exception message.
     */
    public String CallWSMethod(String method, String [] parameterNames, Object [] parameters) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);

            // This check runs before any network work. For example, two names with three values
            // returns the fixed message without calling the service.
            if (parameterNames.length != parameters.length)
                return "Pareamter - Value Match Error";

            for (int i = 0; i < parameterNames.length; i++){
                request.addProperty(parameterNames[i], parameters[i]);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 format the envelope the way an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDouble marshalDouble = new MarshalDouble();
            // Registration happens before the call so the envelope can use the marshaller while
            // serializing the parameters.
            marshalDouble.register(envelope);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);

            // The SOAPAction header is the namespace joined directly with the method name, for
            // example the namespace followed by GetSession.
            aht.call(SOAP_ACTION + method, envelope);
            Object result = envelope.getResponse();

            // A null response makes toString throw, and the catch below turns that into an error
            // string as well.
            return  result.toString();
        } catch (Exception ex) {
            return String.format("error: %s %s", method, ex.getMessage());
        }
    }

    /**
     * Takes the same request path as CallWSMethod but discards the response. Mismatched arrays
     * return early and exceptions are caught, so the caller gets no signal of failure.
     */
    public void CallWSMethodNoReturn(String method, String [] parameterNames, Object [] parameters) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);

            if (parameterNames.length != parameters.length)
                return;

            for (int i = 0; i < parameterNames.length; i++){
                request.addProperty(parameterNames[i], parameters[i]);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDouble marshalDouble = new MarshalDouble();
            marshalDouble.register(envelope);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);

            aht.call(SOAP_ACTION + method, envelope);
            // getResponse still runs, so a fault in the reply raises an exception inside the try.
            envelope.getResponse();

        } catch (Exception ex) {
            String.format("error: %s %s", method, ex.getMessage());
        }
    }

    /**
     * Parameterless form: sends an empty request and, unlike the array form, registers no double
     * marshaller.
     */
    public String CallWSMethod(String method) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);

            aht.call(SOAP_ACTION + method, envelope);
            Object result = envelope.getResponse();

            return  result.toString();
        } catch (Exception ex) {
            return String.format("error: %s %s", method, ex.getMessage());
        }
    }

    /**
     * Parameterless form that discards the reply; any exception is caught and dropped.
     */
    public void CallWSMethodNoReturn(String method) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, method);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);

            aht.call(SOAP_ACTION + method, envelope);
            envelope.getResponse();

        } catch (Exception ex) {
            String.format("error: %s %s", method, ex.getMessage());
        }
    }

}
