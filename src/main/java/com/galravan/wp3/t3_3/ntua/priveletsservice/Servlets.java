package com.galravan.wp3.t3_3.ntua.priveletsservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Servlets {
    
    public Servlets(){
        try {

            // create and configure a jetty server
            QueuedThreadPool threadPool = new QueuedThreadPool(512);
            org.eclipse.jetty.server.Server server = new org.eclipse.jetty.server.Server(threadPool);
            server.manage(threadPool);
            server.setDumpAfterStart(false); //disable debug outputs
            server.setDumpBeforeStop(false);

            // Setup HTTP Configuration
            HttpConfiguration config = new HttpConfiguration();
            config.setSecurePort(8443);
            config.addCustomizer(new ForwardedRequestCustomizer(){ // honour the forwarded headers only from a proxy on this machine
                @Override
                public void customize(Connector connector, HttpConfiguration channelConfig, Request request){
                    if(request.getRemoteInetSocketAddress().getAddress().isLoopbackAddress()){ // the request comes through a local proxy
                        super.customize(connector, channelConfig, request);
                    }
                }
            });
            config.addCustomizer(new SecureRequestCustomizer());
            config.setSendServerVersion(true);
            HttpConnectionFactory http = new HttpConnectionFactory(config);
            ServerConnector httpConnector = new ServerConnector(server, http);
            httpConnector.setPort(8080);
            httpConnector.setIdleTimeout(20000);
            server.addConnector(httpConnector);

            // jetty servlet context handler to server two servlets
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/");
            server.setHandler(context);

            // create for practical use two servlets with servlet paths: /push and /pull
            context.addServlet(new ServletHolder(new PushModel()), "/push");
            context.addServlet(new ServletHolder(new PullModel()),"/pull");
       
            server.start();
            server.join();

        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    class PushModel extends HttpServlet { // servlet using push model communication
        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, FileNotFoundException {
            
            StringBuilder buffer = new StringBuilder(); // initialize the StringBuilder
            BufferedReader reader = request.getReader(); // we will read the json object as a string
            String line;
            while ((line = reader.readLine()) != null) {               
                buffer.append(line); // append the lines of the string to the buffer
            }
            String body = buffer.toString(); // save the string to the variable body
            
            // initializations
            JSONObject[] input = new JSONObject[2];
            
            // we create the input for the trapezoidal function
            try { // the TrapezoidalMembershipFunction also needs the configuration JSONObject read from its file
                input = new ConvertDataFromStringToJsonAndReadConfFile().formInputForTrapezoidalMembershipFunction(body);
            } catch (ParseException ex) {
                Logger.getLogger(Servlets.class.getName()).log(Level.SEVERE, null, ex);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST); // the body is not a valid json object
                return;
            }
            
            // then call the trapezoidal function with the above input and save the output
            JSONObject obj = new TrapezoidalMembershipFunction().fuzzyValues(input[0], input[1]);
             
            // output
            response.setContentType("application/json;charset=utf-8"); // set content type and charset
            response.getWriter().println(obj); // return json object               
            
        }
    }
    
    class PullModel extends HttpServlet { // servlet using pull model communication
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, FileNotFoundException {
            System.out.println("\n");
            
            // initialize the Object in which the requested data will be saved
            // if VE is not allowed to send a new request or authentication is denied, 
            // its value will be replaced with an info message accordingly
            JSONObject input = new JSONObject();
            
            // get the IP that is requesting and search if it is in the followers list
            String ip = request.getRemoteAddr(); // get the ip address of the requesting VE
            System.out.print("the VE with IP address " + ip); // print the message we want to specify in the server console
            String info[] = OntologyManagement.getAuthKeysandGetLastTimeRequest(ip); // search and get the requestKey, the responseKey and the lastTimeRequest
            // if the IP is not found lastTimeRequest = 0
            System.out.println(" requested my data" + "\n"); // print in the console
            Long lastRequest = Long.parseLong(info[2]); // lastTimeRequest as Long
            Long currentTime = System.currentTimeMillis(); // get the current time in milliseconds
            
            // get the requestKey sent by the requesting VE
            String requestKey = request.getParameter("requestKey"); // save the authentication key
            System.out.println("requestKey = " + requestKey + "\n");
            
            String foundRequestKey = info[0];
            System.out.println("foundRequestKey = " + foundRequestKey + "\n");
            
            Boolean auth = false; // initiallize auth = false
            if(requestKey != null && requestKey.equals(foundRequestKey)){ // if it matches the requestKey we know from the followers list
                auth = true; // authentication is successful
            }else{ // the authentication has failed
                input.put("message_from_VE", "authentication failed"); // prepare failure notification in response
                response.setContentType("application/json;charset=utf-8"); // set content type and charset of the notification
                response.getWriter().println(input); // prepare to send the failure notification
            }
            
            if(auth){ // if the authentication is successful proceed to the next steps
                
                // initializations
                JSONParser parser = new JSONParser();
                JSONObject conf = null;
                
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
                    conf = (JSONObject) parser.parse(configFile);
                } catch (ParseException ex) {
                    Logger.getLogger(Servlets.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    configFile.close(); // close the json configuration file
                }
                
                // get the value of the interval_between_requests parameter from the json conf file
                Integer interval = Integer.parseInt(conf.get("interval_between_requests").toString());
                System.out.println("interval = " + interval + " seconds" + "\n"); // print in the console
                
                if(interval != null){ // if interval_between_requests is defined in the server configuration file

                    System.out.println("currentTime = " + currentTime + "\n");
                    System.out.println("lastRequest = " + lastRequest + "\n");
                    
                    if(currentTime - lastRequest >= interval * 1000){ // if this is the first time the requesting VE has sent a request or it has sent a request a time interval ago its request will be granted
                        
                        // we specify the path to the eHealth monitoring data file, which will be served to the VE
                        File pathToDataFile = new File(dirPriveletsService, "Privelets_data_pull.json");
                        // load the data file
                        FileReader dataFile = new FileReader(pathToDataFile);
                        try {
                            // we parse and save the data file object
                            input = (JSONObject) parser.parse(dataFile);
                        } catch (ParseException ex) {
                            Logger.getLogger(Servlets.class.getName()).log(Level.SEVERE, null, ex);
                            throw new ServletException(ex); // the data file can't be served
                        } finally {
                            dataFile.close(); // close the data file
                        }

                        // call the trapezoidal function with the above input and save the output
                        input = new TrapezoidalMembershipFunction().fuzzyValues(input, conf);
                        OntologyManagement.updateLastTimeRequest(ip,currentTime); // the request is granted: update lastTimeRequest of VE with ip Address

                        input.put("responseKey", info[1]); // add the responseKey that the VE compares with the one it has

                        // prepare json response                       
                        response.setContentType("application/json;charset=utf-8"); // set content type and charset
                        response.getWriter().println(input); // return json object
                    }else{ // return info message not allowing access, because VE has recently sent a successfully authenticated request for the same kind of data
                        input.put("message_from_VE", "access denied because you recently sent the same request, please try again in "+ interval + " seconds"); // prepare failure notification in response
                        response.setContentType("application/json;charset=utf-8"); // set content type and charset of the notification
                        response.getWriter().println(input); // prepare to send the failure notification
                    }
                }
                
            }

        }
    }
    
}
