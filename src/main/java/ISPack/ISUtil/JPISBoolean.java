package ISPack.ISUtil;

/**
 * A boolean that another thread can set, such as the status of a replication.
 */
public class JPISBoolean
{
	private volatile boolean m_bValue;

	public JPISBoolean(boolean bValue)
	{
		m_bValue = bValue;
	}

	public boolean getValue()
	{
		return m_bValue;
	}

	public void setValue(boolean bValue)
	{
		m_bValue = bValue;
	}
}
