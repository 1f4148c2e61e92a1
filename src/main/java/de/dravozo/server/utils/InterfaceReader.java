package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;
import de.dravozo.markup.InterfaceFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * This class contains methods to read an interface definition from the file or inputStream
 */

public class InterfaceReader {
    /**
     * Reads an interface definition from a given filename.
     * 
     * @param filename the file to read
     * @return an InterfaceDefinition with the data of the file
     * @throws IOException if an error reading the file occurs
     * @throws IllegalArgumentException if the interface definition is invalid
     */
    public static InterfaceDefinition readInterfaceDefinitionFromFile(String filename) 
                                                throws IOException, IllegalArgumentException {
        InterfaceDefinition interfaceDefinition;
        // The file is opened here and closed in the finally block, even when parsing throws.
        InputStream stream = new FileInputStream(filename); 
        try {
            interfaceDefinition = readInterfaceDefinitionFromStream(stream);
        } finally {
            stream.close();
        }
        return interfaceDefinition;
    }
    
	/**
	 * Reads out an interface definition file
	 * 
	 * @param inputStream the stream to read the interface definition from
	 * @return an InterfaceDefinition with the appropiate data
	 * @throws IOException if an error reading the interfaceDefinition occurs
	 * @throws IllegalArgumentException if an error reading the interfaceDefinition occurs
	 */
    @SuppressWarnings("rawtypes")
	public static InterfaceDefinition readInterfaceDefinitionFromStream(InputStream inputStream)
		throws IOException, IllegalArgumentException
	{
        AbstractInterface[] simpleList = null;
        String comment = null;
        String description = "";
        // If <Profile> has no version attribute, the version defaults to 1.0.
        int serviceMajorVersion = 1;
        int serviceMinorVersion = 0;
        String serviceName = null;
        
		try {

			Vector list = new Vector();
			XMLParser parser = new XMLParser();
            parser.setInput(inputStream);
            int event;
			do	{
				event = parser.nextToken();

					// <Object>, <Function> and <Type> start tags are handed to InterfaceFactory.
					// Once the Profile name is known, every comment is handed over as well instead
					// of being kept here.
					if ((event == XMLParser.START_TAG && (parser.getName().equals("Object") ||
														  parser.getName().equals("Function") ||
														  parser.getName().equals("Type"))) ||
					   (event == XMLParser.COMMENT && serviceName != null)) {
                    list.add(InterfaceFactory.createInterfaceObject(parser));	
				} else if (event == XMLParser.COMMENT && comment == null) {
                    comment = parser.getText();
                } else if (event == XMLParser.START_TAG && parser.getName().equals("Profile")) {
                    String version = parser.getAttribute("version");
                    if (version != null) {
                        try {
                            // The version is split at the first '.'. For example, "2.1" gives
                            // major 2 and minor 1. "2" has no dot, so substring(0, -1) throws, and
                            // "2.1.3" fails parsing "1.3". Both end in IllegalArgumentException.
                            serviceMajorVersion = Integer.parseInt(version.substring(0, version.indexOf('.')));
                            serviceMinorVersion = Integer.parseInt(version.substring(version.indexOf('.') + 1));
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Invalid argument in version " +
                            		"attribute: " + version);
                        }
                    }
                    // A <Profile> must have a non-empty name. A document without any <Profile> is
                    // not rejected, and serviceName stays null.
                    serviceName = parser.getAttribute("name");
                    if (serviceName == null || serviceName.equals(""))
                        throw new IllegalArgumentException("The 'name' attribute in " + 
                            "a Profile must be specified!");
                } else if (event == XMLParser.START_TAG && parser.getName().equals("About") && 
                            parser.nextToken() == XMLParser.TEXT) {
                    description = parser.getText();
                }
			} while (event != XMLParser.END_DOCUMENT);
		
            // The interfaces are copied into an array in document order.
            simpleList = new AbstractInterface[list.size()];
            for (int cnt = 0; cnt < list.size(); cnt++) {
                simpleList[cnt] = (AbstractInterface) list.get(cnt);
            }
		} catch (XMLParserException e) {
			// Only the parser's message is carried over into the IOException; the original
			// exception is not attached as the cause.
			throw new IOException("Error reading interface file: " + e.getMessage());
		}
        return new InterfaceDefinition(simpleList, description, comment, serviceName, serviceMajorVersion, serviceMinorVersion);
	}
}
