/*
 * Loads a properties file from a path into a string map; read errors are only printed, so the map
 * may come back empty or partial.
 */
package tool.archetype.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtils {

	// 将properties转换成map
	public static Map<String, String> convertToMap(Properties properties)
	{
		Map<String, String> map = new HashMap<>();
		Set<Object> keySet = properties.keySet();

		for(Object key : keySet)
		{
			String keyStr = key.toString();
			// getProperty gives null for a value that is not a String, so such keys may map to
			// null.
			String value = properties.getProperty(keyStr);
			map.put(keyStr, value);
		}

		return map;
	}
	
	public static Map<String, String> readProperty(String fileName) throws FileNotFoundException
	{
		File file = new File(fileName);
		// Opened outside the try, so a missing file throws FileNotFoundException to the caller
		// rather than being printed.
		InputStream inputStream = new FileInputStream(file);
		Properties properties = new Properties();
		try
		{
			properties.load(inputStream);
		} catch(IOException e)
		{
			e.printStackTrace();
		}finally{
			try
			{
				inputStream.close();
			} catch(IOException e)
			{
				e.printStackTrace();
			}	
		}
		return convertToMap(properties);
	}
}
