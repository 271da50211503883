/*
 * Gives model subclasses one lazily created DataAccessLayer, shared by all of them.
 */
package com.valnoria.adinhirdavat.model.DAL;

public class DataAccess {

    private static DataAccessLayer DAL;

    protected static DataAccessLayer getDAL(){
        if (DAL == null)
            DAL = new DataAccessLayer();
        return DAL;
    }

}
