// Stand-in for the JTS EJB home interface (com.newgen, the maker's library): only its class literal is used.
package com.newgen.omni.jts.txn;

public interface NGOClientServiceHandlerHome
{
}
