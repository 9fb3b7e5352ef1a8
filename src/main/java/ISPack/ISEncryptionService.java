package ISPack;

public interface ISEncryptionService
{

	    /**
	     * Encrypts the specified file.
	     * 
	     * @param pathToFile The location of the file to encrypt. 
	     * @param fileName The name of the file
	     * @throws Exception 
	     */
	    public abstract void encryptDoc(String pathToFile, String fileName) throws Exception;
	    
	    /**
	     * Decrypts the specified file.
	     * 
	     * @param pathToFile The location of the file to decrypt. 
	     * @param fileName The name of the file
	     * @throws Exception 
	     */
	    public abstract void decryptDoc(String pathToFile, String fileName) throws Exception;

	
}
