/*
 * Turns a freshly generated project skeleton into a named application, editing files relative to
 * the working directory. The static block must finish first: it loads archetype.properties, builds
 * the four module directory names from appName, and reads the redis and mq snippet resources. main
 * then renames top-level entries that start with the appName marker and writes appName into the
 * root pom.xml. After that it asks questions on the console that edit files under the impl module.
 * The impl pom.xml and server.properties carry redis and mq markers, which are filled with
 * snippets on request and blanked at the end.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

import tool.archetype.util.MyFileUtils;
import tool.archetype.util.PropertiesUtils;

/**
 * 重命名新工程文件夹
 */
public class Init {

	/**
	 * Answers are compared ignoring case, so both "Y" and "y" confirm a prompt, and any other
	 * token counts as no.
	 */
	private final static String TrueCommand = "Y";
	private final static String FenqileCommonVersion = "1.2.2";

	/**
	 * Marker text looked for at the start of top-level entry names and anywhere in the root
	 * pom.xml.
	 */
	private final static String AppNamePlaceHolder = "${appName}";
	private final static String PomName = "pom.xml";

	/**
	 * Keys for the four module directories; initNewDirNames maps each to the trimmed appName plus
	 * a suffix, so appName "order" and impl give "order-impl".
	 */
	enum DirType {
		consumer, dao, impl, service
	}

	// archetype default key
	private static String DeFaultMyBatisConfigDBName = "publish_db";
	/**
	 * Default texts the console steps search for: the key prefix in MyBatisConfig.java and the
	 * zookeeper node in server.properties; every occurrence is replaced with what the user types.
	 */
	private static String DeFaultDbPreKey = "FenqileDB";
	private static String DeFaultDbNode = "/fql/db/evansdb";

	/**
	 * These fragments use "/" separators, which Java takes on every platform, and begin with one,
	 * so derived paths are relative to the working directory.
	 */
	private static String SrcMainJava = "/src/main/java/";
	private static String SrcMainResource = "/src/main/resources";
	private static String SrcTestJava = "/src/test/java";

	private static String RedisProxyDependency;
	private static String ImplPom;
	/**
	 * Markers in the impl pom and server.properties where the redis and mq snippets go; because
	 * they are XML comments, a leftover marker does not break the pom.
	 */
	private static String RedisPlaceHolder = "<!-- ${redis} -->";
	private static String MqPlaceHolder = "<!-- ${mq} -->";

	private static String MqTestSrcPath;
	private static String MqTestDesPath;
	private static String RedisTestSrcPath;
	private static String RedisTestDesPath;

	private static Map<DirType, String> NewDirNames = new HashMap<Init.DirType, String>();
	/**
	 * initArcheTypeConstant replaces this map with the one it reads, so the empty map assigned
	 * here is never used once the static block has run.
	 */
	private static Map<String, String> ArchetypeConstant = new HashMap<String, String>();

	private static String MybatisConfigPath;
	private static String ServerPropertiesPath;
	private static String PackDir;
	private static String RedisProperty;
	private static String MqDependency;
	private static String MqProperty;

	static {
		// Order matters: the properties must be loaded before the directory names are built, and
		// both must exist before the paths below are derived.
		try {
			initArcheTypeConstant();
			initNewDirNames();
			// Dots become slashes so the package can be joined into a path, e.g.
			// "a.b.c" gives "a/b/c"; it depends on initArcheTypeConstant and initNewDirNames
			// having run first.
			PackDir = StringUtils.replace(ArchetypeConstant.get("package").trim(), ".", "/");
			// Example: appName "order" and package "com.x" give
			// "order-impl/src/main/java/com/x/config/MyBatisConfig.java".
			MybatisConfigPath = NewDirNames.get(DirType.impl) + SrcMainJava + PackDir + "/config/MyBatisConfig.java";
			ServerPropertiesPath = NewDirNames.get(DirType.impl) + SrcMainResource + "/server.properties";

			ImplPom = NewDirNames.get(DirType.impl) + "/" + PomName;
			// Snippets are read from class-path resources named relative to Init's package, once,
			// when the class loads.
			RedisProxyDependency = IOUtils.toString(Init.class.getResource("redisDependency.txt"), "UTF-8");

			RedisProperty = IOUtils.toString(Init.class.getResource("redisProperty.txt"), "UTF-8");
			MqDependency = IOUtils.toString(Init.class.getResource("mqDependency.txt"), "UTF-8");
			MqProperty = IOUtils.toString(Init.class.getResource("mqProperty.txt"), "UTF-8");

			MqTestSrcPath = "MqTest.java";
			MqTestDesPath = NewDirNames.get(DirType.impl) + SrcTestJava + "/test/" + "MqTest.java";
			
			RedisTestSrcPath = "RedisTest.java";
			RedisTestDesPath = NewDirNames.get(DirType.impl) + SrcTestJava + "/test/" + "RedisTest.java";

		} catch (Exception e) {
			// Any failure here, such as a missing appName or package key or a missing resource,
			// stops the class from loading, so main never runs.
			throw new ExceptionInInitializerError(e);
		}

	}

	private static void initNewDirNames() {
		NewDirNames.put(DirType.consumer, ArchetypeConstant.get("appName").trim() + "-consumer");
		NewDirNames.put(DirType.dao, ArchetypeConstant.get("appName").trim() + "-dao");
		NewDirNames.put(DirType.impl, ArchetypeConstant.get("appName").trim() + "-impl");
		NewDirNames.put(DirType.service, ArchetypeConstant.get("appName").trim() + "-service");

	}

	/**
	 * Renaming comes first because the later prompts edit files inside the renamed
	 * "<appName>-impl" directory.
	 */
	public static void main(String[] args) throws IOException, DocumentException {
		System.out.println("App初始化...");
		renameDir();
		replacePom();
		consoleIn();
	}

	private static void initArcheTypeConstant() throws FileNotFoundException {
		ArchetypeConstant = PropertiesUtils.readProperty("archetype.properties");
	}

	private static void renameDir() throws IOException {

		String appName = ArchetypeConstant.get("appName").trim();

		File root = new File(".");
		File[] files = root.listFiles();

		// Only entries whose names start with the marker are renamed; for example,
		// "${appName}-dao" with appName "order" becomes "order-dao" in the working directory, and
		// all other entries stay as they are.
		for (File file : files) {
			String origFileName = file.getName();
			if (origFileName.startsWith(AppNamePlaceHolder)) {
				String newDirName = StringUtils.replace(origFileName, AppNamePlaceHolder, appName);
				file.renameTo(new File(newDirName));
			}
		}
	}

	/**
	 * Only the root pom.xml is rewritten here; the appName value is trimmed, as in renameDir.
	 */
	private static void replacePom() throws IOException {

		File pomFile = new File(PomName);
		String pomContent = FileUtils.readFileToString(pomFile);
		String newPomContent = StringUtils.replace(pomContent, AppNamePlaceHolder, ArchetypeConstant.get("appName").trim());
		FileUtils.writeStringToFile(pomFile, newPomContent);
	}

	private static void consoleIn() throws IOException, DocumentException {
		System.out.println("  将引导进行自动配置，配置完可能会导致骨架的demo由于数据配置等问题运行失败.Y/N");
		Scanner sc = new Scanner(System.in);

		// Scanner.next reads one whitespace-delimited token, so no answer can be empty or contain
		// spaces. Declining here skips all five steps, but the markers are still cleared below.
		if (TrueCommand.equalsIgnoreCase(sc.next())) {
			System.out.println("1、请设置该app的db名,demo实例默认是(" + DeFaultMyBatisConfigDBName + ")");
			String dbName = sc.next();
			// This step runs before setDbKeyPre on the same MyBatisConfig.java, so if the new db
			// name contains the default key-prefix text, setDbKeyPre will replace that text as
			// well.
			setDbName(dbName);

			System.out.println("2、由于采用配置中心配置数据库，需要配置数据库在zookeeper中的节点路径,不同数据库实例在zookeeper注册的节点不一样，所以需要业务自行配置，默认值是()");
			String dbZkNode = sc.next();
			setZkDbNode(dbZkNode);
			System.out.println("3、由于需要解析zookeeper 的db 节点的内容，也就是上一步设置的节点对应的内容，需要设置DB_KEY_PRE,默认值是()");
			String dbKeyPre = sc.next();
			setDbKeyPre(dbKeyPre);

			System.out.println("4、您的工程是否需要引入redis配置,如果需要将为您自动配置好redis相关配置 Y/N");
			String needRedis = sc.next();
			if (needRedis.equalsIgnoreCase(TrueCommand)) {
				setRedisProxy();
			} else {
				System.out.println("配置结束。");
			}
			System.out.println("5、您的工程是否需要引入mq配置,如果需要将为您自动配置好mq相关配置 Y/N");
			String needMq = sc.next();
			if (needMq.equalsIgnoreCase(TrueCommand)) {
				setMqUtils();
			} else {
				System.out.println("配置结束");
			}
		}

		// This runs whatever the answers were and replaces both markers in both files with empty
		// text.
		clearPlaceHolder();
		System.out.println("设置完成");
		sc.close();
	}

	private static void setDbName(String dbName) throws IOException {
		System.out.println("Setting db " + dbName);
		File myBatisConfigFile = new File(MybatisConfigPath);
		String myBatisConfigContent = FileUtils.readFileToString(myBatisConfigFile);
		// Every occurrence of the default db name is replaced, not only the first, so the name
		// must not also appear as part of unrelated text in the file.
		String newMyBatisConfigContent = StringUtils.replace(myBatisConfigContent, DeFaultMyBatisConfigDBName, dbName);
		FileUtils.writeStringToFile(myBatisConfigFile, newMyBatisConfigContent);
	}

	private static void setDbKeyPre(String dbKeyPre) throws IOException {
		System.out.println("Setting DB_KEY_PRE" + dbKeyPre);
		File myBatisConfigFile = new File(MybatisConfigPath);
		System.out.println(myBatisConfigFile.getAbsolutePath());
		String myBatisConfigContent = FileUtils.readFileToString(myBatisConfigFile);
		// setDbName has already rewritten this file, so this reads the updated content and writes
		// it back.
		String newMyBatisConfigContent = StringUtils.replace(myBatisConfigContent, DeFaultDbPreKey, dbKeyPre);
		FileUtils.writeStringToFile(myBatisConfigFile, newMyBatisConfigContent);
	}

	private static void setZkDbNode(String zkDbNode) throws IOException {
		System.out.println("Setting zkDbNode" + zkDbNode);
		File zkPropertiesFile = new File(ServerPropertiesPath);
		System.out.println(zkPropertiesFile.getAbsolutePath());
		String zkPropertiesContent = FileUtils.readFileToString(zkPropertiesFile);
		String newZkPropertiesContent = StringUtils.replace(zkPropertiesContent, DeFaultDbNode, zkDbNode);
		FileUtils.writeStringToFile(zkPropertiesFile, newZkPropertiesContent);
	}

	/**
	 * Adds the dependency to the impl pom and the property block to server.properties, then copies
	 * RedisTest.java into the impl test sources; setMqUtils follows the same three steps for mq.
	 */
	private static void setRedisProxy() throws IOException {
		writeRedisDependency();
		writeRedisProperty();
		addRedisTest();
	}

	private static void writeRedisDependency() throws IOException {
		System.out.println("Setting redisProxy");
		File implPomFile = new File(ImplPom);
		MyFileUtils.replacePlaceHolder(implPomFile, RedisPlaceHolder, RedisProxyDependency);
	}

	private static void writeRedisProperty() throws IOException {
		File serverPropertiesFile = new File(ServerPropertiesPath);
		MyFileUtils.replacePlaceHolder(serverPropertiesFile, RedisPlaceHolder, RedisProperty);
	}

	private static void setMqUtils() throws IOException {
		writeMqDependency();
		writeMqProperty();
		addMqTest();
	}

	private static void writeMqDependency() throws IOException {
		System.out.println("Setting mqUtil");
		File implPomFile = new File(ImplPom);
		MyFileUtils.replacePlaceHolder(implPomFile, MqPlaceHolder, MqDependency);
	}

	private static void writeMqProperty() throws IOException {
		File serverPropertiesFile = new File(ServerPropertiesPath);
		MyFileUtils.replacePlaceHolder(serverPropertiesFile, MqPlaceHolder, MqProperty);
	}

	private static void addMqTest() throws IOException {
		// copyInputStreamToFile creates any missing parent directories of the target, such as
		// src/test/java/test under the impl module.
		FileUtils.copyInputStreamToFile(Init.class.getResourceAsStream(MqTestSrcPath), new File(MqTestDesPath));
	}
	
	private static void addRedisTest() throws IOException{
		FileUtils.copyInputStreamToFile(Init.class.getResourceAsStream(RedisTestSrcPath), new File(RedisTestDesPath));
	}

	/**
	 * The impl pom and server.properties must already exist under the renamed impl directory,
	 * because each call reads and rewrites one of them.
	 */
	private static void clearPlaceHolder() throws IOException {
		MyFileUtils.replacePlaceHolder(new File(ImplPom), RedisPlaceHolder, "");
		MyFileUtils.replacePlaceHolder(new File(ServerPropertiesPath), RedisPlaceHolder, "");
		MyFileUtils.replacePlaceHolder(new File(ImplPom), MqPlaceHolder, "");
		MyFileUtils.replacePlaceHolder(new File(ServerPropertiesPath), MqPlaceHolder, "");
	}

}
