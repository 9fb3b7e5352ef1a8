package ISPack;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * The Image Server's loggers when the log4j API is bridged by the application server (JBoss's
 * BridgeRepository): the loggers and the repository come from the log4j 1.x LogManager in use.
 */
public class ISLogManager
{
	private ISLogManager(){}

	public static Logger getLogger(String strLoggerName)
	{
		return LogManager.getLogger(strLoggerName);
	}

	public static LoggerRepository getLoggerRepository()
	{
		return LogManager.getLoggerRepository();
	}
}
