// Stand-in for the JTS client's JPDBChar holder (Jdts, the maker's library): an in/out parameter of the JtsImgSrvr calls.
package Jdts.DataObject;

public class JPDBChar
{
	public char value;
}
