// Stand-in for the JTS client's JPDBInteger holder (Jdts, the maker's library): an in/out parameter of the
// JtsImgSrvr calls; as oSQLStat it carries the status code in value and its message in errorMsg.
package Jdts.DataObject;

public class JPDBInteger
{
	public int value;
	public String errorMsg;
}
