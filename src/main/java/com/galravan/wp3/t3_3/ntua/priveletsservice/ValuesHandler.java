package com.galravan.wp3.t3_3.ntua.priveletsservice;

public class ValuesHandler {
    
    // check if the text of a received value is an integer
    public boolean isInteger(String value){
        try {
            Integer.parseInt(value); // try to read the text as an integer
            return true;
        } catch (NumberFormatException ex) {
            return false; // the text is not an integer
        }
    }
    
    // check if the text of a received value is a double
    public boolean isDouble(String value){
        try {
            Double.parseDouble(value); // try to read the text as a double
            return true;
        } catch (NumberFormatException ex) {
            return false; // the text is not a double
        }
    }
    
}
