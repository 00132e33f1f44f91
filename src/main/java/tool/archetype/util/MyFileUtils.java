/*
 * Replaces a placeholder text throughout one file in place, reading and rewriting it as UTF-8.
 */
package tool.archetype.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

// 对文件的操作
public class MyFileUtils {

	public static void replacePlaceHolder(File file, String placeHolder, String content) throws IOException 
	{
		System.out.println(file.getAbsolutePath());
		String fileContent=FileUtils.readFileToString(file,"UTF-8");
		// Every occurrence is swapped; a null or empty placeholder leaves the text unchanged.
		String newFileContent=StringUtils.replace(fileContent,placeHolder,content);
		FileUtils.writeStringToFile(file,newFileContent,"UTF-8");
	}
}
