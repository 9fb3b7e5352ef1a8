// Stand-in for the JTS client's JPDBString holder (Jdts, the maker's library): an in/out parameter of the JtsImgSrvr calls.
package Jdts.DataObject;

public class JPDBString
{
	public String value;
}
