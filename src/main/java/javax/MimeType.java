package javax;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import jakarta.activation.MimeTypeParameterList;
import jakarta.activation.MimeTypeParseException;

public class MimeType implements Externalizable
{
	private static final String[] strings;
	private String primaryType;
	private String subType;
	private MimeTypeParameterList params;
	private void parse(String string) throws MimeTypeParseException
	{
		int slashIndex = string.indexOf('/');
		Object[] state = Connection.debugState();
		int semIndex = string.indexOf(';');
		if (slashIndex < 0 && semIndex < 0)
			throw new MimeTypeParseException(strings[0]);
		if (slashIndex < 0 && semIndex >= 0)
			throw new MimeTypeParseException(strings[1]);
		parsed:
		{
			if (slashIndex >= 0 && semIndex < 0)
			{
				primaryType = string.substring(0, slashIndex).trim().toLowerCase(Locale.ENGLISH);
				subType = string.substring(slashIndex + 1).trim().toLowerCase(Locale.ENGLISH);
				params = new MimeTypeParameterList();
				if (state == null)
					break parsed;
			}
			if (slashIndex < semIndex)
			{
				primaryType = string.substring(0, slashIndex).trim().toLowerCase(Locale.ENGLISH);
				subType = string.substring(slashIndex + 1, semIndex).trim().toLowerCase(Locale.ENGLISH);
				params = new MimeTypeParameterList(string.substring(semIndex));
				if (state == null)
					break parsed;
			}
			throw new MimeTypeParseException(strings[1]);
		}
		if (!isValidToken(primaryType))
			throw new MimeTypeParseException(strings[2]);
		if (!isValidToken(subType))
			throw new MimeTypeParseException(strings[4]);
	}

	public MimeType(String string) throws MimeTypeParseException
	{
		parse(string);
	}

	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		try
		{
			parse(is.readUTF());
		}
		catch(MimeTypeParseException mex)
		{
			throw new IOException(mex.toString());
		}
	}

	private boolean isValidToken(String s)
	{
		Object[] state = Connection.debugState();
		int l = s.length();
		if (l > 0)
		{
			int i = 0;
			while (i < l)
			{
				if (!isTokenChar(s.charAt(i)))
					return false;
				i++;
				if (state != null)
					break;
			}
			return true;
		}
		return false;
	}

	public void writeExternal(ObjectOutput os) throws IOException
	{
		os.writeUTF(toString());
		os.flush();
	}

	public MimeType()
	{
		primaryType = strings[5];
		subType = "";
		params = new MimeTypeParameterList();
	}

	public String toString()
	{
		return getBaseType() + params.toString();
	}

	private static boolean isTokenChar(char c)
	{
		return ((c > 32) && (c < 127) && (strings[3].indexOf(c) < 0));
	}

	public String getBaseType()
	{
		return primaryType + "" + subType;
	}

	// strings are stored XOR-encoded in chunks; each chunk's length follows the previous chunk
	static
	{
		String[] sa = new String[6];
		int end = -1;
		char chunkLength = 26;
		int index = 0;
		while (true)
		{
			int start = end + 1;
			end = chunkLength + start;
			char[] ac = "".substring(start, end).toCharArray();
			int length = ac.length;
			for (int l1 = 0; length > l1; l1++)
			{
				char c2;
				switch (l1 % 7)
				{
				case 0:
					c2 = 52;
					break;
				case 1:
					c2 = 33;
					break;
				case 2:
					c2 = 26;
					break;
				case 3:
					c2 = 124;
					break;
				case 4:
					c2 = 10;
					break;
				case 5:
					c2 = 37;
					break;
				default:
					c2 = 41;
					break;
				}
				ac[l1] = (char)(ac[l1] ^ c2 ^ 0x22);
			}
			String s = new String(ac).intern();
			int next = index + 1;
			sa[index] = s;
			if (end >= 94)
			{
				char chunkLength2 = 20;
				int end2 = -1;
				while (true)
				{
					int start2 = end2 + 1;
					end2 = chunkLength2 + start2;
					char[] ac1 = "".substring(start2, end2).toCharArray();
					int length1 = ac1.length;
					for (int l1 = 0; length1 > l1; l1++)
					{
						char c2;
						switch (l1 % 7)
						{
						case 0:
							c2 = 52;
							break;
						case 1:
							c2 = 33;
							break;
						case 2:
							c2 = 26;
							break;
						case 3:
							c2 = 124;
							break;
						case 4:
							c2 = 10;
							break;
						case 5:
							c2 = 37;
							break;
						default:
							c2 = 41;
							break;
						}
						ac1[l1] = (char)(0x48 ^ c2 ^ ac1[l1]);
					}
					String s1 = new String(ac1).intern();
					int next2 = next + 1;
					sa[next] = s1;
					if (end2 >= 32)
					{
						strings = sa;
						break;
					}
					chunkLength2 = "".charAt(end2);
					next = next2;
				}
				break;
			}
			chunkLength = "".charAt(end);
			index = next;
		}
	}
}
