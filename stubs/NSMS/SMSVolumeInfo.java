// Stand-in for the SMS client's SMSVolumeInfo (NSMS, the maker's library): one entry of an SMS volume (label) list.
package NSMS;

public class SMSVolumeInfo
{
	public String label;
}
