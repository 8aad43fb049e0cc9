/*
 * Feeds 100.00 into three fields set to low, medium and high privacy with range 1, and checks how
 * far each fuzzed value moves. The absolute changes must lie in the bands 0 to 40, 20 to 80 and 60
 * to 100, each widened by 0.005 for rounding.
 */
package com.galravan.wp3.t3_3.ntua.priveletsservice;

import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class TrapezoidalMembershipFunctionTest {

    @Test
    public void changeStaysWithinTheBoundsOfEachLevel() throws Exception {
        JSONObject conf = (JSONObject) new JSONParser().parse("{\"data\":{"
                + "\"low\":{\"privacy_level\":\"low\",\"range\":\"1\"},"
                + "\"medium\":{\"privacy_level\":\"medium\",\"range\":\"1\"},"
                + "\"high\":{\"privacy_level\":\"high\",\"range\":\"1\"}}}");
        double max = 100.0; // range x value
        double rounding = 0.005; // the answer is rounded to the two decimals sent
        // The same input is repeated 2000 times so that many varied outputs are checked.
        for (int i = 0; i < 2000; i++) {
            // A fresh object is parsed each pass because fuzzyValues replaces data with its
            // result.
            JSONObject data = (JSONObject) new JSONParser().parse("{\"low\":\"100.00\",\"medium\":\"100.00\",\"high\":\"100.00\"}");
            data = new TrapezoidalMembershipFunction().fuzzyValues(data, conf);
            double low = Math.abs(Double.parseDouble(data.get("low").toString()) - 100);
            double medium = Math.abs(Double.parseDouble(data.get("medium").toString()) - 100);
            double high = Math.abs(Double.parseDouble(data.get("high").toString()) - 100);
            assertTrue("low " + low, low < 0.4 * max + rounding);
            // For example, a medium change of 15 fails, because it is below 20 - 0.005.
            assertTrue("medium " + medium, medium >= 0.2 * max - rounding && medium < 0.8 * max + rounding);
            assertTrue("high " + high, high >= 0.6 * max - rounding && high < max + rounding);
        }
    }
}
