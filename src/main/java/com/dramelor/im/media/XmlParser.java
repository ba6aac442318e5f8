/*
 * Parses XML strings into NanoXML element trees; parseCimData first strips a JavaScript assignment
 * wrapper so only the <cim> document remains.
 */
package com.dramelor.im.media;

import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

public class XmlParser {
    public static IXMLElement parseCimData(String cimdata) throws Exception {
        String xmlStr = cimdata.replace("var cimdataXML='", "").replace("</cim>'", "</cim>");
        IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
        parser.setReader(createReader(xmlStr));
        return (IXMLElement) parser.parse();
    }
    
    public static IXMLElement parseXml(String xmlStr) throws Exception {
        IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
        parser.setReader(createReader(xmlStr));
        return (IXMLElement) parser.parse();
    }

    private static IXMLReader createReader(String xmlStr) {
        // Any external entity or DTD the document references is read as an empty string.
        return new StdXMLReader(new StringReader(xmlStr)) {
            @Override
            public Reader openStream(String publicID, String systemID) {
                return new StringReader("");
            }
        };
    }
    
    /**
     * Returns the first element getChildrenNamed reports for tagName, or null when it reports
     * none.
     */
    public static IXMLElement getFirstChild(IXMLElement root, String tagName) {
        Vector list = root.getChildrenNamed(tagName);
        if (list != null && list.size()>0) {
            return (IXMLElement) list.elementAt(0);
        }
        return null;
    }
}
