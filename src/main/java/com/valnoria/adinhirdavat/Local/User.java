/*
 * Plain holder for one saved login row, passed between DatabaseHandler and LoginActivity, with
 * Password in plain text while in memory.
 */
package com.valnoria.adinhirdavat.Local;

public class User {
    public int Id;
    public String CustomerCode;
    public String UserCode;
    public String Password;
    public String LoginType;

    public User() {
    }

    public User(String customerCode, String userCode, String password, String loginType) {
        CustomerCode = customerCode;
        UserCode = userCode;
        Password = password;
        LoginType = loginType;
    }
}
