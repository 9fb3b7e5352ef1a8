// Stand-in for the JTS client's JtsImgSrvr (Jdts, the maker's library): the transaction server connection.
package Jdts.Client;

public class JtsImgSrvr
{
}
