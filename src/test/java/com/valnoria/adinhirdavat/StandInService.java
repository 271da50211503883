package com.valnoria.adinhirdavat;

import com.sun.net.httpserver.HttpServer;
import com.valnoria.adinhirdavat.helper.GlobalSettings;

import java.io.IOException;

import standin.SoapStandIn;

/** Starts the SOAP stand-in once and points the app at it, before DataAccessLayer first loads. */
public class StandInService {

    private static HttpServer server;

    public static synchronized void use() throws IOException {
        if (server == null)
            server = SoapStandIn.start(0);
        GlobalSettings.LoginServiceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/MobileWebService.asmx";
    }

}
