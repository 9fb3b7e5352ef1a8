// Stand-in for the JTS client's JPDBShort holder (Jdts, the maker's library): an in/out parameter of the JtsImgSrvr calls.
package Jdts.DataObject;

public class JPDBShort
{
	public short value;
}
