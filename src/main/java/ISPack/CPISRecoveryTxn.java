package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import Jdts.DataObject.JPDBString;

/**
 * Recovery: rebuilds the catalogue of a site, or of one volume block, from the recovery headers on the storage side.
 */
public class CPISRecoveryTxn implements JPISErrors, JPISConstants
{
	private CPISRecoveryTxn(){}

	protected static void RecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId,
		JPDBString SiteName)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISRecoveryTxn.RecoverSite is not there yet");
	}

	protected static void RecoverVolBlock(String cabinetName, String VolBlkFile) throws JPISException
	{
		throw new UnsupportedOperationException("CPISRecoveryTxn.RecoverVolBlock is not there yet");
	}
}
