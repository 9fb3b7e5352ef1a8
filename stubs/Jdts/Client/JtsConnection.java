// Stand-in for the JTS client's JtsConnection (Jdts, the maker's library): a JNDI connection to the transaction server
// that a caller opens once and hands to the _MT calls.
package Jdts.Client;

import com.newgen.omni.jts.txn.NGOClientServiceHandlerHome;

public class JtsConnection
{
	public static NGOClientServiceHandlerHome clientServiceHandlerHome;
}
