/*
 * Holds the user id nested in a Customer. Licence sends it as usersId for customer logins.
 */
package com.valnoria.adinhirdavat.model;

public class Users {

    public int Id;
}
