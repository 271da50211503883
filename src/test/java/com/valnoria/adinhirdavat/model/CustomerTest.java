/*
 * Checks Customer's natural order and its three comparators on customers whose names differ in
 * case and use Turkish letters.
 */
package com.valnoria.adinhirdavat.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomerTest {

    private static Customer customer(String code, String name, String city) {
        Customer customer = new Customer();
        customer.Code = code;
        customer.Name = name;
        customer.City = city;
        return customer;
    }

    private static String codes(List<Customer> customers) {
        StringBuilder codes = new StringBuilder();
        for (Customer customer : customers)
            codes.append(customer.Code).append(' ');
        return codes.toString().trim();
    }

    @Test
    public void sortsByNameCodeAndCity() {
        List<Customer> customers = new ArrayList<>(Arrays.asList(
                customer("C2", "akın", "Bursa"), customer("C3", "Demir", "Ankara"), customer("C1", "Yıldız", "İzmir")));
        // Natural order and NAME both give Demir, Yıldız, akın: upper-case initials come before
        // lower-case, as in String.compareTo, so case is not ignored.
        Collections.sort(customers);
        assertEquals("C3 C1 C2", codes(customers));
        customers.sort(Customer.Comparators.NAME);
        assertEquals("C3 C1 C2", codes(customers));
        // By code: C1, C2, C3.
        customers.sort(Customer.Comparators.CODE);
        assertEquals("C1 C2 C3", codes(customers));
        // By city: Ankara, Bursa, İzmir gives C3 C2 C1, since İ sorts after the ASCII letters.
        customers.sort(Customer.Comparators.CITY);
        assertEquals("C3 C2 C1", codes(customers));
    }

}
