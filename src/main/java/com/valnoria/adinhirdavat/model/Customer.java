/*
 * Represents a customer account built from the JSON text that the customer-login web call returns,
 * and orders customers by name, code or city. Login goes through the shared data-access layer
 * inherited from DataAccess.
 */
package com.valnoria.adinhirdavat.model;

import com.valnoria.adinhirdavat.model.DAL.DataAccess;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Comparator;

public class Customer extends DataAccess implements Serializable, Comparable<Customer> {

    public int Id;
    public String Code;
    public String Name;
    public String City;
    public Users Users;

    /**
     * Sends the three credentials through the shared DataAccessLayer and maps the reply onto this
     * class with Gson. Any exception while parsing is swallowed and leaves the result null, so
     * callers must check for null before use.
     */
    public static Customer Login(String code, String userCode, String password)
    {
        String response = getDAL().getCustomerLogin(code, userCode, password);
        Customer customer = null;
        try{
            Gson gson = new Gson();
            customer = gson.fromJson(response, Customer.class);
        }
        catch (Exception ex){

        }
        return customer;
    }

    @Override
    public int compareTo(Customer customer) {
        return Comparators.NAME.compare(this, customer);
    }

    /**
     * Each comparator compares one string field with String.compareTo, so ordering is
     * case-sensitive. A null field on the first customer throws NullPointerException.
     */
    public static class Comparators {

        public static Comparator<Customer> NAME = new Comparator<Customer>() {
            public int compare(Customer one, Customer other) {
                return one.Name.compareTo(other.Name);
            }
        };

        public static Comparator<Customer> CODE = new Comparator<Customer>() {
            public int compare(Customer one, Customer other) {
                return one.Code.compareTo(other.Code);
            }
        };

        public static Comparator<Customer> CITY = new Comparator<Customer>() {
            public int compare(Customer one, Customer other) {
                return one.City.compareTo(other.City);
            }
        };

    }
}
