/*
 * Checks the app licence for the current login by sending user identity, a device type and the
 * IMEI to the service. It then reads the colon-separated reply.
 */
package com.valnoria.adinhirdavat.model;

import com.valnoria.adinhirdavat.model.DAL.DataAccess;

public class Licence extends DataAccess {

    public Boolean Status = false;
    public String Message = "";

    public static Licence Check(String IMEI) {
        Licence lic = new Licence();
        // Requires Session.Current to be filled in for the active login type. For a salesman
        // login, both usersId and customerId take the salesman's Id.
        int usersType = Session.Current.LoginType.getNumericType();
        int usersId = (Session.Current.LoginType == Session.LoginType.Customer) ? Session.Current.Customer.Users.Id : Session.Current.Salesman.Id;
        int deviceType = 1;
        int customerId = (Session.Current.LoginType == Session.LoginType.Customer) ? Session.Current.Customer.Id : Session.Current.Salesman.Id;

        String sResponse = getDAL().checkLicence(usersType, usersId, deviceType, IMEI, customerId);
        // A first part equal to "success" sets Status. Otherwise the second part becomes Message:
        // for example "error: timeout" gives the Message " timeout", with a leading space.
        String[] split = sResponse.split(":");

        if(split[0].compareTo("success") == 0){
            lic.Status = true;
        }else{
            lic.Message = split[1];
        }

        return lic;
    }

}
