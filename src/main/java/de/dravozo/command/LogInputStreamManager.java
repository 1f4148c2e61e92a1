/*
 * Wraps an input stream so that, when FINEST logging is enabled at construction, every byte read
 * through getInputStream is also copied into a buffer. flushToLogger later writes that buffered
 * text to the logger and empties the buffer.
 */
package de.dravozo.command;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.input.TeeInputStream;

public class LogInputStreamManager {

	private static Logger logger;
	private InputStream inputStream;
	private ByteArrayOutputStream loggingByteArrayOutputStream;


	public LogInputStreamManager(InputStream inputStream){
		logger = Logger.getLogger(LogInputStreamManager.class.getName());
		this.inputStream = inputStream;
		
		// The level is checked once here, so enabling FINEST after construction does not add the
		// tee, and flushToLogger then logs nothing.
		if(logger.isLoggable(Level.FINEST)){
			this.loggingByteArrayOutputStream = new ByteArrayOutputStream();
			// Only reads made through the stream returned by getInputStream are copied into the
			// buffer.
			this.inputStream = new TeeInputStream(inputStream, loggingByteArrayOutputStream);
		}
	
	}
	
	public InputStream getInputStream(){
		return inputStream;
	}
	
	public void flushToLogger(){
		if(logger.isLoggable(Level.FINEST) && loggingByteArrayOutputStream != null){
			String msg = loggingByteArrayOutputStream.toString();
			
			logHelper(msg);
			
			// Clearing the buffer makes the next flush log only the bytes read since this one.
			loggingByteArrayOutputStream.reset();
		}
	}
	
	private void logHelper(String string){
		if(string == null){
			throw new IllegalArgumentException("Paramter string must not be null!");
		}
		
		// Splits the text after each '>' while "Match" remains, so "<a><Match>" logs "<a>", then
		// "<Match>", then the empty remainder.
		while(string.contains("Match") && string.contains(">")){
			
			int indexNew = string.indexOf(">") + 1;
			
			String substring = string.substring(0, indexNew);
			
			logger.log(Level.FINEST, substring);
			
			string = string.substring(indexNew);
		}
		logger.log(Level.FINEST, string);
	}
	
}
