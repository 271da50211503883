/*
 * Represents a salesman account parsed from the salesman-login JSON reply. Through the same shared
 * data-access layer it also fetches a session string.
 */
package com.valnoria.adinhirdavat.model;

import com.valnoria.adinhirdavat.model.DAL.DataAccess;
import com.google.gson.Gson;

import java.io.Serializable;

public class Salesman extends DataAccess implements Serializable {

    public int Id;
    public String Name;
    public String Code;
    public Boolean CustomerType;

    /**
     * Any Gson exception is swallowed and leaves the result null. When the call itself fails, the
     * reply is "error:" text rather than account JSON.
     */
    public static Salesman Login(String code, String password) {
        String response = getDAL().getSalesmanLogin(code, password);
        Salesman salesman = null;
        try {
            Gson gson = new Gson();
            salesman = gson.fromJson(response, Salesman.class);
        } catch (Exception ex) {

        }
        return salesman;
    }

    /**
     * Forwards the four ints to the GetSession service call.
     */
    public static String GetSession(int userId, int loginType, int terminalNo, int usersId) {
        String response = getDAL().getSession(userId, loginType, terminalNo, usersId);
        String session = null;
        try {
            Gson gson = new Gson();
            // The reply is read as a JSON string value, and any parse exception leaves the result
            // null.
            session = gson.fromJson(response, String.class);
        } catch (Exception ex) {

        }
        return session;
    }

}
