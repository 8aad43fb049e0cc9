package com.galravan.wp3.t3_3.ntua.priveletsservice;

public class OntologyPaths {
  
    String prefixrdf = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"; // define rdf prefix
    String prefixowl = "PREFIX owl: <http://www.w3.org/2002/07/owl#>"; // define owl prefix
    String prefixxsd = "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>"; // define xsd prefix  
    String prefixrdfs = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"; // define rdfs prefix
    // define base prefix
    String prefixPath = "PREFIX base: <http://www.semanticweb.org/cosmos/ntua/wp3/privelets#>";
    String propertyPath = "http://www.semanticweb.org/cosmos/ntua/wp3/privelets#";
    
}
