package com.galravan.wp3.t3_3.ntua.priveletsservice;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConvertDataFromStringToJsonAndReadConfFile {
    
    public JSONObject[] formInputForTrapezoidalMembershipFunction(String body) throws IOException, ParseException{
        
        JSONObject[] input = new JSONObject[2]; // create the 2 JSONObjects that are needed each time for the TrapezoidalMembershipFunction to operate
        
        // parse the json object received as a String from the application layer
        JSONParser parser = new JSONParser();
        input[0] = (JSONObject) parser.parse(body);     

        // get the first file system root
        File[] roots = File.listRoots();
        // we define the directory where the json configuration file is located
        File dirPriveletsService = new File(roots[0],"PriveletsService");
        // we define json configuration file
        File confFile = new File(dirPriveletsService, "PriveletsService_configuration.json");
        // and we load the json configuration file
        FileReader configFile = new FileReader(confFile);
        try {
            // we parse and save the json configuration file object
            input[1] = (JSONObject) parser.parse(configFile);
        } catch (ParseException ex) {
            Logger.getLogger(Servlets.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            configFile.close(); // close the json configuration file
        }
        
        return input; // return the input with the 2 JSONObjects
        
    }
    
}
