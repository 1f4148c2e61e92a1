package de.dravozo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds either a byte array or an open stream; the stream is read completely on the first
 * getContent call and is replaced by the bytes.
 */
public class ContentStream {
    
    private final String contentType;
    private byte[] content;
    private InputStream contentStream;
    
    /**
     * Generate a ContentStream with content and specific type.
     * 
     * @param content The content of the stream
     * @param contentType The content type
     * @throws IllegalArgumentException Some of the arguments is null.
     */
    public ContentStream (byte[] content, String contentType) 
        throws IllegalArgumentException {
        if (content==null) {
            throw new IllegalArgumentException("The content can not be empty");            
        }
        if (contentType == null) {
            throw new IllegalArgumentException("The content type can not be empty");
        }
        // Cloning the array keeps later changes in the caller's array out of this object.
        this.content = content.clone();
        this.contentType = contentType;
        this.contentStream = null;
    }
    
    /**
     * Generate a ContentStream with contentStream and specific type. 
     * This ContentStream HAS TO BE KEPT OPEN, it will be read on demand.
     * 
     * @param contentStream The contentStream of the stream. Can not be null.
     * @param contentType The content type. Can not be null.
     * @throws IllegalArgumentException Some of the arguments is null.
     */
    public ContentStream (InputStream contentStream, String contentType) 
        throws IllegalArgumentException {
        if (contentStream==null) {
            throw new IllegalArgumentException("The content stream can not be empty");            
        }
        if (contentType==null) {
            throw new IllegalArgumentException("The content type can not be empty");
        }

        // content stays null until getContent drains the stream, so getLength reports -1 until
        // then.
        this.content=null;
        this.contentType=contentType;
        this.contentStream=contentStream;
    }
    
    /**
     * Return the content type of the content stream.
     * 
     * @return The content type.
     */
    public String getType () {
        return this.contentType;
    }
    
    /**
     * Get the content of the stream as a byte array.
     * 
     * @return The content, may be null
     */
    public byte[] getContent () {
        // Reads all bytes from the stream, closes it and caches them. On an IOException null is
        // returned; any bytes already read are lost and content stays null.
        if ((content==null)){
            try {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len;
                while ((len = contentStream.read(buf)) >= 0) {
                    baos.write(buf, 0, len);
                }

                content = baos.toByteArray();
                try {
                    // A failure to close is ignored because the bytes are already cached.
                    contentStream.close();
                } catch (Exception ex) {
                }
                contentStream = null;
            } catch (IOException e) {
                //content not readable
                try {
                    contentStream.close();
                } catch (Exception ex) {
                }
                return null;
            }
        } 
        
        return content;
    }

    /**
     * Get the content stream of the pushed data.
     * 
     * @return The content stream, may be null.
     */
    public InputStream getContentStream () {
        // Once the content is cached, each call returns a new stream over the same bytes. Before
        // that, the one live stream is returned and it can be consumed only once.
        if (content!=null) {
            return new ByteArrayInputStream(content);
        } else {
            return contentStream;
        }
    }
    
    /**
     * Get the content length if available.
     * 
     * @return The length, -1 if not available.
     */
    public int getLength () {
        if (content!=null) {
            return content.length;
        } else {
            return -1;
        }
    }
}
