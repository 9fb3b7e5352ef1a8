// Stand-in for the JTS client's XMLParser (Jdts, the maker's library): reads tag values out of IS.ini-style XML text.
package Jdts.Parser;

/**
 * Holds a piece of XML text and returns what stands between &lt;Tag&gt; and &lt;/Tag&gt;. The boolean of the
 * constructor and of getValueOf says whether tag names are matched without regard to case; the one-argument forms
 * match without regard to case. An absent tag gives "". getNextValueOf walks through the repeated occurrences of a
 * tag, one per call, in the order of the text.
 */
public class XMLParser
{
	private String m_strXML;
	private boolean m_bIgnoreCase;
	private int m_nNextPos;

	public XMLParser(String XML)
	{
		this(XML, true);
	}

	public XMLParser(String XML, boolean IgnoreCase)
	{
		m_strXML = XML;
		m_bIgnoreCase = IgnoreCase;
		m_nNextPos = 0;
	}

	public String getValueOf(String Tag)
	{
		return getValueOf(Tag, m_bIgnoreCase);
	}

	public String getValueOf(String Tag, boolean IgnoreCase)
	{
		int[] Value = findValue(Tag, 0, IgnoreCase);
		if (Value == null)
		{
			return "";
		}
		return m_strXML.substring(Value[0], Value[1]);
	}

	public int getNoOfFields(String Tag)
	{
		int Count = 0;
		int[] Value = findValue(Tag, 0, m_bIgnoreCase);
		while (Value != null)
		{
			Count++;
			Value = findValue(Tag, Value[2], m_bIgnoreCase);
		}
		return Count;
	}

	public String getNextValueOf(String Tag)
	{
		int[] Value = findValue(Tag, m_nNextPos, m_bIgnoreCase);
		if (Value == null)
		{
			return "";
		}
		m_nNextPos = Value[2];
		return m_strXML.substring(Value[0], Value[1]);
	}

	// {start of the value, end of the value, position after the closing tag} of the first <Tag>..</Tag> at or after
	// From, or null.
	private int[] findValue(String Tag, int From, boolean IgnoreCase)
	{
		String OpenTag = "<" + Tag + ">";
		String CloseTag = "</" + Tag + ">";
		int Open = indexOf(OpenTag, From, IgnoreCase);
		if (Open < 0)
		{
			return null;
		}
		int Start = Open + OpenTag.length();
		int Close = indexOf(CloseTag, Start, IgnoreCase);
		if (Close < 0)
		{
			return null;
		}
		return new int[] { Start, Close, Close + CloseTag.length() };
	}

	private int indexOf(String Str, int From, boolean IgnoreCase)
	{
		for (int i = From; i + Str.length() <= m_strXML.length(); i++)
		{
			if (m_strXML.regionMatches(IgnoreCase, i, Str, 0, Str.length()))
			{
				return i;
			}
		}
		return -1;
	}
}
