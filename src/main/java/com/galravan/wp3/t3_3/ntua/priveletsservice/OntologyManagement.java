package com.galravan.wp3.t3_3.ntua.priveletsservice;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mindswap.pellet.jena.PelletReasonerFactory;

public class OntologyManagement {
  
    public static synchronized String[] getAuthKeysandGetLastTimeRequest(String ip){ // one request at a time reads or rewrites the followers list
        
        String[] info = new String[3];
        
        OntModelSpec s = new OntModelSpec( PelletReasonerFactory.THE_SPEC );
        OntDocumentManager dm = OntDocumentManager.getInstance();
        dm.setFileManager(FileManager.get());
        s.setDocumentManager(dm); 

        OntModel m = ModelFactory.createOntologyModel( s, null );
        
        // get the first file system root
        File[] roots = File.listRoots();
        // we define the directory where the followers_list.owl file is located
        File dirPriveletsService = new File(roots[0],"PriveletsService");
        // we define the followers list
        File followersFile = new File(dirPriveletsService, "followers_list.owl");
        // and we open it for reading
        InputStream in = FileManager.get().open(followersFile.toString());
        m.read(in, null); // we load the apache jena model
        
        OntologyPaths path = new OntologyPaths();
        // query1
        String queryString = path.prefixrdf+path.prefixowl+path.prefixxsd+path.prefixrdfs+path.prefixPath;        
        queryString = queryString + "\n" + "select ?VE where{?VE base:hasVirtualIPAddress \"" + escapeLiteral(ip) + "\"^^xsd:string}";
        // execute query 1
        Query query = QueryFactory.create(queryString);
        QueryExecution qe = QueryExecutionFactory.create(query, m);
        ResultSet results = qe.execSelect();

        if (results.hasNext()){ // if a solution has been found       
            QuerySolution soln = results.nextSolution(); // get the first solution

            Integer indexOfVE = soln.getResource("VE").toString().indexOf("#");
            String VE = soln.getResource("VE").toString().substring(indexOfVE+1); 
            System.out.print(" (" + VE + ")");
        
            // query2
            queryString = path.prefixrdf+path.prefixowl+path.prefixxsd+path.prefixrdfs+path.prefixPath;
            queryString = queryString + "\n" + "select ?index where{base:" + VE + " base:hasRequestKey ?index}";
            // execute query 2
            query = QueryFactory.create(queryString);
            qe = QueryExecutionFactory.create(query, m);
            results = qe.execSelect();
            // get requestKey
            soln = results.nextSolution(); // get the first solution
            Integer indexOfIndex = soln.getLiteral("index").toString().indexOf("^");
            String requestKey = soln.getLiteral("index").toString().substring(0,indexOfIndex);
            info[0]=requestKey;

            // query3
            queryString = path.prefixrdf+path.prefixowl+path.prefixxsd+path.prefixrdfs+path.prefixPath;
            queryString = queryString + "\n" + "select ?index where{base:" + VE + " base:hasResponseKey ?index}";
            // execute query 3
            query = QueryFactory.create(queryString);
            qe = QueryExecutionFactory.create(query, m);
            results = qe.execSelect();
            // get responseKey
            soln = results.nextSolution(); // get the first solution
            indexOfIndex = soln.getLiteral("index").toString().indexOf("^");
            String responseKey = soln.getLiteral("index").toString().substring(0,indexOfIndex);
            info[1]=responseKey;
            
            // query4
            queryString = path.prefixrdf+path.prefixowl+path.prefixxsd+path.prefixrdfs+path.prefixPath;
            queryString = queryString + "\n" + "select ?index where{base:" + VE + " base:hasLastTimeRequest ?index}";
            // execute query 4
            query = QueryFactory.create(queryString);
            qe = QueryExecutionFactory.create(query, m);
            results = qe.execSelect();
            // get lastTimeRequest
            soln = results.nextSolution(); // get the first solution
            indexOfIndex = soln.getLiteral("index").toString().indexOf("^");
            String lastTimeRequest = soln.getLiteral("index").toString().substring(0,indexOfIndex);
            info[2]=lastTimeRequest;
            
        }else{
            info[2]="0"; // 0 means that no previous request has been recorded
        }
        
        return info;
        
        
    }
    
    public static synchronized void updateLastTimeRequest(String ip, Long newTime) throws FileNotFoundException, IOException{
                
        OntModelSpec s = new OntModelSpec( PelletReasonerFactory.THE_SPEC );
        OntDocumentManager dm = OntDocumentManager.getInstance();
        dm.setFileManager(FileManager.get());
        s.setDocumentManager(dm); 

        OntModel m = ModelFactory.createOntologyModel( s, null );
        
        // get the first file system root
        File[] roots = File.listRoots();
        // we define the directory where the followers_list.owl file is located
        File dirPriveletsService = new File(roots[0],"PriveletsService");
        // we define the followers list
        File followersFile = new File(dirPriveletsService, "followers_list.owl");
        // and we open it for reading
        InputStream in = FileManager.get().open(followersFile.toString());
        m.read(in, null); // we load the apache jena model
        
        OntologyPaths path = new OntologyPaths();
        // query1
        String queryString = path.prefixrdf+path.prefixowl+path.prefixxsd+path.prefixrdfs+path.prefixPath;        
        queryString = queryString + "\n" + "select ?VE where{?VE base:hasVirtualIPAddress \"" + escapeLiteral(ip) + "\"^^xsd:string}";
        // execute query 1
        Query query = QueryFactory.create(queryString);
        QueryExecution qe = QueryExecutionFactory.create(query, m);
        ResultSet results = qe.execSelect();

        if (results.hasNext()){ // if a solution has been found
            QuerySolution soln = results.nextSolution(); // get the first solution
            Resource VE = soln.getResource("VE"); // get the (?VE) resource
            // get the hasLastTimeRequest datatype property
            DatatypeProperty prop = m.getDatatypeProperty(path.propertyPath+"hasLastTimeRequest");            
            VE.removeAll(prop); // delete the property and its value
            VE.addLiteral(prop, newTime); // add again the property with the new value
            FileOutputStream out = new FileOutputStream(followersFile,false); // 2nd arg overwrites file
            m.write(out,"RDF/XML"); // and now write the ontology into its file in RDF/XML Format
            out.close();
            // save your work and close 
            m.close();

        }
    }
    
    // escape backslashes and quotes so the value stays inside a SPARQL string literal
    private static String escapeLiteral(String value){
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
}
