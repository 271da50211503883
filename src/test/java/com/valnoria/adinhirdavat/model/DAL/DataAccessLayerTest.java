/*
 * Calls DataAccessLayer directly against the SoapStandIn service and checks the strings it
 * returns: calls with and without parameters, a Double argument, a mismatch between name and value
 * counts, and service faults. setUp sets the service address before DataAccess.getDAL is first
 * used.
 */
package com.valnoria.adinhirdavat.model.DAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnoria.adinhirdavat.StandInService;

import org.junit.Before;
import org.junit.Test;

import standin.SoapStandIn;

public class DataAccessLayerTest {

    /**
     * The service builds its session key from loginType, userId and usersId; terminalNo is sent
     * but not kept.
     */
    private static final String[] SESSION_NAMES = {"userId", "loginType", "terminalNo", "usersId"};
    private DataAccessLayer dal;

    @Before
    public void setUp() throws Exception {
        StandInService.use();
        dal = DataAccess.getDAL();
    }

    @Test
    public void callsWithAndWithoutParameters() {
        assertEquals("{\"Id\":3,\"Name\":\"Ayşe Kaya\",\"Code\":\"S10\",\"CustomerType\":false}",
                dal.CallWSMethod("GetSalesmanLogin", new String[]{"pCode", "pPassword"}, new Object[]{"S10", "5678"}));
        // Without parameters no salesman matches, and the service's null answer comes back as the
        // text null.
        assertEquals("null", dal.CallWSMethod("GetSalesmanLogin"));
        // Values map by position to SESSION_NAMES, so 41,1,1,1 gives userId 41, loginType 1 and
        // usersId 1, the key 1:41:1.
        dal.CallWSMethodNoReturn("GetSession", SESSION_NAMES, new Object[]{41, 1, 1, 1});
        assertTrue(SoapStandIn.SESSIONS.containsKey("1:41:1"));
        dal.CallWSMethodNoReturn("GetSession");
    }

    @Test
    public void doubleValuesAreSent() {
        // 5678.0 is written through MarshalDouble as 5678.0, which does not equal the password
        // 5678, so no salesman is found; any serialization failure would have come back as an
        // error string instead.
        assertEquals("null", dal.CallWSMethod("GetSalesmanLogin", new String[]{"pCode", "pPassword"}, new Object[]{"S10", 5678.0}));
    }

    @Test
    public void countMismatchAndFailuresComeBackAsStrings() {
        // One name and two values: the mismatch comes back as this text, not as an exception.
        assertEquals("Pareamter - Value Match Error", dal.CallWSMethod("GetSession", new String[]{"userId"}, new Object[]{42, 1}));
        // Three names for four values: nothing is thrown, and no session for userId 42 is made.
        dal.CallWSMethodNoReturn("GetSession", new String[]{"userId", "loginType", "terminalNo"}, new Object[]{42, 1, 1, 1});
        assertFalse(SoapStandIn.SESSIONS.containsKey("1:42:1"));
        // Integer.parseInt on the service side fails on x, and the fault comes back as error:, the
        // method name and the fault text.
        assertEquals("error: GetSession For input string: \"x\"", dal.CallWSMethod("GetSession", SESSION_NAMES, new Object[]{"x", 1, 1, 1}));
        // An unknown method gives a fault that comes back the same way.
        assertEquals("error: Ping Unknown web method Ping", dal.CallWSMethod("Ping"));
    }

}
