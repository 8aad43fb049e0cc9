package com.galravan.wp3.t3_3.ntua.priveletsservice;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Server {
    
    public static void main(String[] args) throws FileNotFoundException, IOException{
        // server instantiation
        // Servlets class initializes a jetty server setting public push and pull servlets
        new Servlets();
    }

}
