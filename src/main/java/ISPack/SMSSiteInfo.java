package ISPack;

/**
 * The SMS address and port of a site, as IS.ini gives them for a cabinet.
 */
public class SMSSiteInfo
{
	public String SMSIPAddress;
	public String Port;

	public SMSSiteInfo(String SMSIPAddress, String Port)
	{
		this.SMSIPAddress = SMSIPAddress;
		this.Port = Port;
	}
}
