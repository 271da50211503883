/*
 * Keeps the current login in static fields and maps each login type to the number sent to the web
 * service.
 */
package com.valnoria.adinhirdavat.model;

public class Session {

    public enum LoginType {

        /**
         * Licence.Check sends these numbers as usersType: 0 for a customer and 1 for a salesman.
         */
        Customer(0), Salesman(1);

        private int type;

        LoginType(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }

    }

    public static class Current {

        public static Customer Customer;
        public static Salesman Salesman;
        public static LoginType LoginType;

    }

}
