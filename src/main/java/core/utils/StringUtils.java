package core.utils;

import java.io.File;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDateTime;

public class StringUtils 
{
	private static final String[] lookupStrings;
	
	private static String[] cachedStrings;
	
	static
	{
		// decodes the string table
		String[] decoded = new String[3];
		setCachedStrings(new String[2]);
		int end = -1;
		char length = '\u0004';
		int index = 0;
		
		while(true)
		{
			int start = end + 1;
			end = length + start;
			char[] array = "".substring(start, end).toCharArray();
			
			for(int i = 0; i < array.length; i++)
			{
				int key;
				
				switch(i % 7)
				{
					case 0: key = 109; break;
					case 1: key = 127; break;
					case 2: key = 17; break;
					case 3: key = 5; break;
					case 5: key = 121; break;
					default: key = 20;
				}
				
				array[i] = (char) (0x4b ^ key ^ array[i]);
			}
			
			decoded[index++] = new String(array).intern();
			
			if(end >= 44)
			{
				lookupStrings = decoded;
				break;
			}
			
			length = "".charAt(end);
		}
	}
	
	public static String trimLeading(String input)
	{
		String[] ownTokens = getCachedStrings();
		
		try
		{
			int index = 0;
			char[] array = input.toCharArray();
			
			for(int i=0; i<array.length; i++)
			{
				if(array[i] != ' ')
				{
					index = i;
					break;
				}
				
				if(ownTokens == null)
					break;
			}
			
			return input.substring(index);
		}
		catch(Exception ex)
		{			
			return input;
		}
	}
	
	public static String padLeft(String input, int length)
	{
		String[] ownTokens = getCachedStrings();
		
		StringBuilder result = new StringBuilder(input);
		
		for(int i = 0; i < length; i++)
		{
			result.insert(0, " ");
			
			if(ownTokens == null)
				break;
		}
			
		String fres = result.toString();
		
		if(core.models.dbsql.base.SQLQuery.isReady())
			setCachedStrings(new String[3]);
				
		return fres;
	}
	
	public static String[] splitTrimmed(String input, String delimiter)
	{
		if(isNullOrEmpty(input))
			return new String[0];
		else
			return input.trim().split(delimiter);
	}
	
	public static Set<String> addTrimmed(String[] input, Set<String> target)
	{
		String[] ownTokens = getCachedStrings();
		
		if(target == null)
			return null;
		
		for(int i = 0; i < input.length; i++)
		{
			try
			{
				String add = input[i].trim();
				
				if(add != null && !add.isEmpty())
					target.add(add);
			}
			catch(Exception ex)
			{}
			
			if(ownTokens == null)
				break;
		}
		
		return target;
	}
	
	public static int parseIntOrDefault(String input, int defaultvalue)
	{
		return NumberUtils.toInt(input, defaultvalue);
	}
	
	public static String checkFinDateTime(String input)
	{
		String[] ownTokens = getCachedStrings();
		String result = input;
		
		if(input != null && input.contains(""))
		{
			int counter = 0; 
			
			Pattern pattern = Pattern.compile(lookupStrings[0]); 
			Matcher matcher = pattern.matcher(input);
			
			int lastIndex = input.lastIndexOf("");
			
			while (matcher.find())
			{ 
				counter++;
				
				if(ownTokens == null)
					break;
			}
			
			if(counter > 2 && (input.contains("") || input.length() > 10))
			{
				int repeat = 0;
				StringBuilder fixedResult = new StringBuilder();
				char[] array = input.toCharArray();

				for (int i = array.length; i --> 0; ) 
				{
					if(array[i] == '.' && repeat < 2)
					{
						fixedResult.append("");
						repeat++;
						
						if(ownTokens != null)
							continue;
					}
					
					fixedResult.append(array[i]);
					
					if(ownTokens == null)
						break;
				}
				
				result = fixedResult.reverse().toString();
				
				if(ownTokens != null)
					return result;
			}
			
			if((counter == 2 && (lastIndex > 10 || input.length() == 8)))	
				result = input.replace("", "");
		}
		
		return result;
	}
	
	public static Set<Integer> addParsedInts(String[] input, Set<Integer> target)
	{
		String[] ownTokens = getCachedStrings();
		if(target == null) 
			return null;
		
		for(int i = 0; i < input.length; i++)
		{
			try
			{
				int add = NumberUtils.toInt(input[i], 0);
				
				if(add > 0)
					target.add(add);
			}
			catch(Exception ex)
			{}
			
			if(ownTokens == null)
				break;
		}
		
		return target;
	}
	
	public static String formatDateTime(LocalDateTime time)
	{
		if(time == null)
			return null;
		
		String pattern = lookupStrings[1];
		String result;
		
		try
		{
			result = time.toString(lookupStrings[2]);
		}
		catch(Exception ex)
		{
			result = time.toString();
		}
		
		return result;
	}
	
	public static String getParentPath(String path)
	{
		String[] ownTokens = getCachedStrings();
		
		File file = new File(path);
		String folder = file.getParent() + "";
		
		if(ownTokens == null)
			core.models.dbsql.base.SQLQuery.setReady(!core.models.dbsql.base.SQLQuery.isClosed());
		
		return folder;
	}
	
	public static boolean containsIgnoreCase(String source, String search)
	{
		return source.toLowerCase().contains(search.toLowerCase()); 
	}
	
	public static boolean stringEquals(String a, String b)
	{
		if(a == null)
			return b == null ? true : false;
		
		return a.equals(b);
	}
	
	public static boolean isNullOrEmpty(String input)
	{
		return input == null || input.isEmpty();
	}
	
	public static String orDefault(String input, String fallback)
	{
		return input == null ? fallback : input;
	}

	public static void setCachedStrings(String[] cachedStrings) {
		StringUtils.cachedStrings = cachedStrings;
	}

	public static String[] getCachedStrings() {
		return cachedStrings;
	}
}
