package com.galravan.wp3.t3_3.ntua.priveletsservice;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Set;

import org.json.simple.JSONObject;

public class TrapezoidalMembershipFunction {
    
    // method to convert received sensed values to fuzzy values
    public JSONObject fuzzyValues(JSONObject data, JSONObject conf){
        
        // initializations     
        ValuesHandler vh = new ValuesHandler(); // call isInteger and isDouble methods defined in ValuesHandler class
        Boolean validValues = false; // validValues is Initially not considered true

        Random r = new SecureRandom(); // use SecureRandom to produce random numbers uniformly distributed on the interval [0, 1)
        Integer decimalDigits=0;

        // get data fields that will be converted to fuzzy values based on the server side configuration file
        JSONObject confData = (JSONObject) conf.get("data");
        // get all the field names from data field of configuration file in a Set
        Set<String> setConfDataKeys = confData.keySet();
        // return a list of the field names
        String[] confDataKeys = setConfDataKeys.toArray(new String[0]);

        // for each configured data field we process the received value
        for (int i = 0; i<confDataKeys.length;i++){                    
            // get the privacy parameters of each confData field that server-side configuration file contains
            JSONObject privacy = (JSONObject) confData.get(confDataKeys[i]);
            // get privacy level of each confData field
            String level = privacy.get("privacy_level").toString();
            // if the privacy of the respective field is low, medium or high
            if(!(level.equals("private")) && !(level.equals("public"))){
                // check if the data is present and numeric
                validValues = data.get(confDataKeys[i]) != null && (vh.isInteger(data.get(confDataKeys[i]).toString()) || vh.isDouble(data.get(confDataKeys[i]).toString()));
                if(validValues){
                    // the fuzzy value will be defined based on the configured range
                    String value = data.get(confDataKeys[i]).toString();
                    System.out.println("Value: " + value);            
                    Double confRange = Double.parseDouble((String) privacy.get("range"));
                    Double realValue = new Double(data.get(confDataKeys[i]).toString());
                    Double max = confRange*realValue;
                    Double fuzzyValue = 0.0;
                    String fuzzy = "";
                    if(level.equals("medium")){
                        //Random generates uniformly distributed doubles from [-4,4[
                        Double random = 8*r.nextDouble()-4;
                        System.out.println("Random: " + random);
                        if(random < -3){
                            Double difference = -1*(max/5)*(random+5);
                            fuzzyValue = realValue + difference;                          
                        }else if(random >= -3 && random < -1 ){
                            Double difference = -1*(max/10)*(random+7);
                            fuzzyValue = realValue + difference;
                        }else if(random >= -1 && random < 0 ){
                            Double difference = -1*(max/5)*(random+4);
                            fuzzyValue = realValue + difference;
                        }else if(random >= 0 && random < 1 ){
                            Double difference = max/5*(random+1);
                            fuzzyValue = realValue + difference;
                        }else if(random >= 1 && random < 3){
                            Double difference = max/10*(random+3);
                            fuzzyValue = realValue + difference;                            
                        }else{
                            Double difference = (max/5)*random;
                            fuzzyValue = realValue + difference;
                        }
                    }else if(level.equals("low")){
                        //Random generates uniformly distributed doubles from [-3,3[
                        Double random = 6*r.nextDouble()-3;
                        System.out.println("Random: " + random);
                        if(random < -1){
                            Double difference = -1*(max/10)*(random+3);
                            fuzzyValue = realValue + difference;
                        }else if(random >= -1 && random < 0){
                            Double difference = -1*(max/5)*(random+2);
                            fuzzyValue = realValue + difference;
                        }else if(random >= 0 && random < 2){
                            Double difference = max/10*random;
                            fuzzyValue = realValue + difference;
                        }else{
                            Double difference = max/5*(random-1);
                            fuzzyValue = realValue + difference;
                        }
                        
                    }else if(level.equals("high")){
                        //Random generates uniformly distributed doubles from [-3,3[
                        Double random = 6*r.nextDouble()-3;
                        System.out.println("Random: " + random);
                        if(random < -2){
                            Double difference = -1*(max/5)*(random+6);
                            fuzzyValue = realValue + difference;
                        }else if(random >= -2 && random < 0){
                            Double difference = -1*(max/10)*(random+10);
                            fuzzyValue = realValue + difference;
                        }else if(random >= 0 && random < 1){
                            Double difference = max/5*(random+3);
                            fuzzyValue = realValue + difference;
                        }else{
                            Double difference = max/10*(random+7);
                            fuzzyValue = realValue + difference;
                        }
                    }       
                    String[] pieces = value.split("\\."); // get fragments separated by the "." character
                    if(pieces.length == 2){ // real number case
                        decimalDigits = pieces[1].length(); // get decimal digit
                        Double coef = Math.pow(10,decimalDigits); // set coefficient
                        fuzzyValue = (Math.round(fuzzyValue * coef))/coef; // round to the same number of decimal digits
                        fuzzy = fuzzyValue.toString();
                    }else if(pieces.length == 1){ // integer case
                        fuzzyValue = (double) Math.round(fuzzyValue); // round double to closest long
                        fuzzy = String.valueOf(fuzzyValue.longValue()); // write the whole number without a "." or an exponent
                    }
                    // update the field in the json object with the new value
                    data.put(confDataKeys[i], fuzzy);
                }else{ // message for not handled results that will not converted to fuzzy values
                    System.out.println("Value must be an Integer or a Double\n");
                    data.remove(confDataKeys[i]); // remove non-numeric values from the output
                }
                
            }else if(level.equals("private")){ // the field is private
                data.remove(confDataKeys[i]); // remove private results from the output
            }
        }
        
        System.out.println(data + "\n");       
        return data;
        
    }
    
}
