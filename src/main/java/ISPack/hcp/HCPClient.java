/*
 * Maps directory and object operations onto HTTP requests sent through one HCPHttpClient to a base
 * endpoint that always ends in "/rest". Each public operation checks its arguments, builds a
 * request with createRequest, and hands it with the stored credentials to execute, passing true
 * for the reads (get and both listings) and false for put, delete and retention updates.
 * createRequest either appends the directory to the endpoint path, when the name passes
 * validateDirectoryName, or puts it at the front of the resource path. The endpoint field must be
 * set before any request is built, which the constructor guarantees; shutdown releases the shared
 * HTTP client.
 */
package ISPack.hcp;

import ISPack.CImageServer;
import ISPack.hcp.http.HCPHttpClient;
import ISPack.hcp.http.HCPHttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Provides API functions for managing and uploading data.
 */
public class HCPClient {

	/** The configuration options for this client. */
	protected final HCPClientConfiguration clientConfiguration;
	
	/** The base endpoint to make all requests to this service against. */
    protected URI endpoint;

    /** The low level HTTP client */
    protected final HCPHttpClient client;
    
    /** The credentials for authenticating with the HCP server. */
    private HCPCredentials hcpCredentials;
    
    /**
     * Constructs a new client with the default client configuration.
     *
     * @param hcpCredentials
     *            The credentials to use when making requests to the
     *            HCP service, as well as for authenticating requests.
     * @param endPoint
     *            The endpoint to send requests to.
     */
	public HCPClient(HCPCredentials hcpCredentials, String endPoint)
	{
        // Delegates with a freshly built default configuration, so each client made this way gets
        // its own configuration object.
        this(hcpCredentials, new HCPClientConfiguration(), endPoint);
    }
	
    /**
     * Constructs a new client with the given client configuration.
     *
     * @param hcpCredentials
     *            The credentials to use when making requests to the
     *            HCP service, as well as for authenticating requests.
     * @param clientConfiguration
     *            The configuration to use when making requests to
     *            the HCP service.
     * @param endPoint
     *            The endpoint to send requests to.
     */
	public HCPClient(HCPCredentials hcpCredentials, HCPClientConfiguration clientConfiguration, String endPoint) {
		this.clientConfiguration = clientConfiguration;
		// The HTTP client is built from the same configuration object that setEndpoint later
		// reads.
		this.client = new HCPHttpClient(clientConfiguration);
		this.hcpCredentials = hcpCredentials;
        // Must run after clientConfiguration is assigned, because setEndpoint reads the configured
        // protocol when the given endpoint has no scheme.
        setEndpoint(endPoint);
    }
	
    /**
     * Fetches one object and returns it with its directory and object names set from the
     * arguments. Returns null instead of throwing when the server answers 412 or 304, so callers
     * must check for null. Any other HCPException is rethrown.
     */
    public HCPObject getObject(String directoryName, String objectName) throws HCPException 
    {
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName);
    	// Null names are rejected with IllegalArgumentException before any request is built, so no
    	// network call happens.
    	assertParameterNotNull(directoryName, "The directory name parameter must be specified when requesting an object");
    	assertParameterNotNull(objectName, "The objectName parameter must be specified when requesting an object");
    	
    	HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.GET);
    	try
    	{
        	if(CImageServer.DebugLog.isDebugEnabled())
        		CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName  + " : objectName: " + objectName +  " :  before executing HCPHttpClient ");    	
    		HCPResponseHandler responseHandler = client.execute(request, hcpCredentials, true);
        	if(CImageServer.DebugLog.isDebugEnabled())
        		CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName  + " : objectName: " + objectName +  " :  after executing HCPHttpClient ");
    		HCPObject hcpObject = responseHandler.getHCPObject();
    		// The names come from the caller's arguments, not from the response.
    		hcpObject.setDirectoryName(directoryName);
    		hcpObject.setObject(objectName);
    		return hcpObject;
    	}
    	catch (HCPException e)
    	{
        	if(CImageServer.DebugLog.isDebugEnabled())
        		CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName  + " : objectName: " + objectName +  " :  received HCP Exception " , e);
    		// 412 (Precondition Failed) and 304 (Not Modified) are treated as "no object to
    		// return"; every other status reaches the caller.
    		if ((e.getStatusCode() == 412) || (e.getStatusCode() == 304))
    		{
            	if(CImageServer.DebugLog.isDebugEnabled())
            		CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName  + " : objectName: " + objectName +  " :  returning null " );
    			return null;
    		}
    		else throw e;
    	}
    }
    
    /**
     * Uploads a file's content as the object body and declares its length up front. The input
     * stream is closed in the finally block whether or not execute succeeds. A failure to close is
     * only logged at debug level and never replaces an exception from execute.
     */
    public void putObject(String directoryName, String objectName, File file)
    		 throws HCPException
    {
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName);
    	
    	// The stream is opened only after both names pass their checks, so a rejected call leaves
    	// nothing open.
    	InputStream input = null;
    	assertParameterNotNull(directoryName, "The directry name parameter must be specified when uploading an object");
    	assertParameterNotNull(objectName, "The object name must be specified when uploading an object");
    	
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName + " : Creating file input stream");
    	try {
    	
    		input = new HCPRepeatableFileInputStream(file);
    	}catch(FileNotFoundException fnfe) {
    		// A missing file is reported as HCPException, so callers see one exception type for
    		// upload failures.
    		throw new HCPException("Unable to find file to upload", fnfe);
    	}
    	
    	HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.PUT);
    	// Content-Length is read from the file at this moment. For a 2048-byte file the header is
    	// "2048".
    	request.addHeader("Content-Length",String.valueOf(file.length()));
    	// Every upload made through this method carries the fixed retention value "R+100y",
    	// whatever was set before with setRetention.
    	request.addParameter("retention", "R+100y");
    	request.setContent(input);
    	
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName +  " :  before executing HCPHttpClient ");
    	try{
    		client.execute(request, hcpCredentials, false);
    		
        	if(CImageServer.DebugLog.isDebugEnabled())
        		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName +  " :  after executing HCPHttpClient ");
    		
    	}
    	finally {
    		try {
    			// Runs after success or failure of execute; input is never null here because
    			// creation either succeeded or threw before this try.
    			input.close();
    		} catch (Exception e) {
    			if(CImageServer.DebugLog.isDebugEnabled())
    				CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + 
        			" : objectName: " + objectName + " :  Unable to cleanly close input stream: " + e.getMessage(), e);
        	}
    	}
    }
    
/**
 * Same flow as the file upload, but the body is an in-memory byte array and Content-Length is the
 * array length. A 1024-byte array gives "1024". The same fixed retention parameter is added.
 */
public void putObject(String directoryName, String objectName, byte[] streamBytes) 
   		 throws HCPException
{
	if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName);
	
	InputStream input = null;
	assertParameterNotNull(directoryName, "The directry name parameter must be specified when uploading an object");
	assertParameterNotNull(objectName, "The object name must be specified when uploading an object");
	
	if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName + " : Creating file input stream");
	try {
	
		// A null array makes the ByteArrayInputStream constructor throw NullPointerException. The
		// catch wraps it in HCPException, so a null array never reaches the request.
		input = new ByteArrayInputStream(streamBytes);
	}catch(Exception fnfe) {
		throw new HCPException("Unable to covert into InputStream : ", fnfe);
	}
	
	HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.PUT);
	request.addHeader("Content-Length",String.valueOf(streamBytes.length));
	request.addParameter("retention", "R+100y");
	request.setContent(input);
	
	if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName +  " :  before executing HCPHttpClient ");
	try{
		client.execute(request, hcpCredentials, false);
		
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName +  " :  after executing HCPHttpClient ");
		
	}
	finally {
		try {
			// Closing a ByteArrayInputStream has no effect, but the finally keeps the same cleanup
			// order as the file variant.
			input.close();
		} catch (Exception e) {
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + 
			" : objectName: " + objectName + " :  Unable to cleanly close input stream: " + e.getMessage(), e);
    	}
	}
}
    
    /**
     * Deletes one object. Unlike getObject, no status codes are swallowed, so every HCPException
     * from execute reaches the caller.
     */
    public void deleteObject(String directoryName, String objectName)
            throws HCPException 
    {
    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName);
    	assertParameterNotNull(directoryName, "The directory name must be specified when deleting an object");
    	assertParameterNotNull(objectName, "The objectName must be specified when deleting an object");

    	HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.DELETE);

    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName + " :  before executing HCPHttpClient ");
    	
    	// The response handler is not kept; only success or an exception matters here.
    	client.execute(request, hcpCredentials, false);

    	if(CImageServer.DebugLog.isDebugEnabled())
    		CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName + " :  after executing HCPHttpClient ");
    }

    /**
     * Lists the objects in one directory by sending a GET with no object name. The response
     * content is always released in the finally block, after the list has been read.
     */
    public List<String> listObjects(String directoryName) throws HCPException {
    	HCPResponseHandler responseHandler =  null;
    	try {
    		if(CImageServer.DebugLog.isDebugEnabled())
    			CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName);
    		assertParameterNotNull(directoryName, "The directory name parameter must be specified when listing objects in a directory");

    		// A null object name means no object segment. When the directory fails validation, the
    		// resource path becomes "dir/".
    		HCPRequest request = createRequest(directoryName, null, HCPHttpMethodName.GET);
    		if(CImageServer.DebugLog.isDebugEnabled())
    			CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName +  " :  before executing HCPHttpClient ");
    		responseHandler = client.execute(request, hcpCredentials, true);
    		if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName +  " :  after executing HCPHttpClient ");
    		// The list is taken before finally runs, so closing the content afterwards does not
    		// affect the returned value.
    		return responseHandler.getObjects();
    	}
    	finally{
    		// responseHandler stays null if execute or an earlier step threw, so there is nothing
    		// to close.
    		if (responseHandler != null) {
    			responseHandler.closeRespnseContent();
    		}
    	}
    }
    
    /**
     * Lists directories with a GET against the bare base endpoint. With both names null,
     * createRequest takes the invalid-name branch and sets no resource path. Response content is
     * released in finally.
     */
    public List<String> listDirectories() throws HCPException 
    {
    	HCPResponseHandler responseHandler =  null;
    	try {
    		if(CImageServer.DebugLog.isDebugEnabled())
    			CImageServer.DebugLog.debug("HCPClient/listDirectories : ");
    		
    		HCPRequest request = createRequest(null, null, HCPHttpMethodName.GET);
    		
    		if(CImageServer.DebugLog.isDebugEnabled())
    			CImageServer.DebugLog.debug("HCPClient/listDirectories :  :  before executing HCPHttpClient " );
    		
    		responseHandler = client.execute(request, hcpCredentials, true);
    		
    		if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("HCPClient/listDirectories :  :  after executing HCPHttpClient ");
    		
    		return responseHandler.getDirectories();
    	}
    	finally{
    		if (responseHandler != null) {
    			responseHandler.closeRespnseContent();
    		}
    	}
    }    
    
    /**
     * Sends a POST that carries only the given retention value for one object. No argument is
     * null-checked here: a null directory sends the request to the base endpoint with no resource
     * path.
     */
    public void setRetention(String directoryName, String objectName, String retention)
    {    	
    	if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName + " : retention = " + retention);
    	
    	HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.POST);
    	request.addParameter("retention", retention);
    	
    	if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName + " : retention = " + retention +  " :  before executing HCPHttpClient ");
        client.execute(request, hcpCredentials, false);
    	
        if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName + " : retention = " + retention +  " :  after executing HCPHttpClient ");
    }
    
    /**
     * Shared guard for required arguments. It throws the unchecked IllegalArgumentException, so
     * callers need not declare it.
     */
    private void assertParameterNotNull(Object parameterValue,
            String errorMessage) {
    	if (parameterValue == null) {
    		throw new IllegalArgumentException(errorMessage);
    	}
    }
    
    private URI convertToVirtualHostEndpoint(String directoryName)
    {
   		try {
    		return new URI(endpoint.getScheme() + "://" + endpoint.getAuthority() + endpoint.getPath() + "/" + directoryName);
    	}
    	catch (URISyntaxException e) {
    		// HCPException is thrown without a throws clause here, so it is unchecked and also
    		// escapes createRequest and setRetention.
    		throw new HCPException("Can't turn directory name into a URI: " + e.getMessage(), e);
    	}
    }

    /**
     * Chooses where the directory goes. Directory "images" with object "a b.jpg" gives endpoint
     * .../rest/images and the URL-encoded object as resource path. Directory "My_Dir" fails
     * validation, so the base endpoint is kept and the resource path is "My_Dir/" plus the encoded
     * object; the directory itself is not encoded.
     */
    protected HCPRequest createRequest(String directoryName, String objectName, HCPHttpMethodName httpMethod)
    {
    	HCPRequest request = new HCPDefaultRequest();
    	request.setHttpMethod(httpMethod);
    	
    	if (isValidV2DirectoryName(directoryName))
    	{
        	request.setEndpoint(convertToVirtualHostEndpoint(directoryName));
        	request.setResourcePath(HCPUtils.urlEncode(objectName));    		
    	}
    	else
    	{
        	request.setEndpoint(endpoint);
        	
        	if (directoryName != null)
        		request.setResourcePath(directoryName + "/"  + (objectName != null ? HCPUtils.urlEncode(objectName) : ""));
    	}	
    	return request;
    }
    
    /**
     * Turns the validation exceptions into a boolean so createRequest can branch on it. Null is
     * answered false before validation, which would otherwise throw.
     */
    public boolean isValidV2DirectoryName(String directoryName) {
        if (directoryName == null) return false;
        try {
            validateDirectoryName(directoryName);
            return true;
        } 
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Applies the rules in order and throws on the first one broken. "ab" passes every character
     * check but fails the 3 to 63 length rule. "a.-b" fails only the dash-next-to-period rule. The
     * uppercase check compares with toLowerCase, which uses the default locale.
     */
    public void validateDirectoryName(String directoryName) throws IllegalArgumentException {
        if (directoryName == null)
            throw new IllegalArgumentException("Directory name cannot be null");

        //Making sure that the name does not contain uppercase
        if (!directoryName.toLowerCase().equals(directoryName))
            throw new IllegalArgumentException("Directory name should not contain uppercase characters");

        //Making sure that the name does not contain '_'
        if (directoryName.contains("_"))
            throw new IllegalArgumentException("Directory name should not contain '_'");

        //Are there any other disallowed characters
        if (directoryName.contains("!") || directoryName.contains("@") || directoryName.contains("#"))
            throw new IllegalArgumentException("Directory name contains illegal characters");

        //making sure directory name is between 3 and 63 characters long.
        if (directoryName.length() < 3 || directoryName.length() > 63)
            throw new IllegalArgumentException("Directory name should be between 3 and 63 characters long");

        //making sure does not end with '-' or '.' 
        if (directoryName.endsWith("-") || directoryName.endsWith("."))
            throw new IllegalArgumentException("Directory name should not end with '-' or '.'");

        //making sure there are no two adjacent periods
        if (directoryName.contains(".."))
            throw new IllegalArgumentException("Directory name should not contain two adjacent periods");

        //making sure that there are no dashes next to dots
        if (directoryName.contains("-.") || directoryName.contains(".-"))
            throw new IllegalArgumentException("Directory name should not contain dashes next to periods");
    }
    
    public void setEndpoint(String endpoint)
    		throws IllegalArgumentException {
    	
		// The scheme check only looks for "://", so any string containing it is taken as already
		// having a scheme.
		if (!endpoint.contains("://")) {
			endpoint = this.clientConfiguration.getProtocol() + "://" + endpoint;
		}
		
    	try {
    		this.endpoint = new URI(endpoint + "/rest");
    	}
    	catch (URISyntaxException e) {
    		// A malformed address surfaces as IllegalArgumentException wrapping the
    		// URISyntaxException, which matches the declared throws clause.
    		throw new IllegalArgumentException(e);
    	}
    }
    
    /**
     * Releases the shared HTTP client; every operation on this instance goes through that client.
     */
    public void shutdown() {
    	client.shutdown();
    }
}
