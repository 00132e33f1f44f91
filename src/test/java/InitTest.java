/*
 * Each test copies the stub project into a fresh temporary folder and starts Init in a child JVM
 * inside it. It feeds the answers on standard input, requires exit code 0 and then checks the
 * generated folders, poms, properties and sources.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Init as its users do: in its own process, in a copy of stubs/archetype-project, with the
 * answers on standard input.
 */
public class InitTest {

	/**
	 * Gives each test its own directory, which is deleted afterwards, so the tests never see each
	 * other's generated files.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File standIn() throws IOException {
		// The relative path resolves against the working directory of the test JVM.
		FileUtils.copyDirectory(new File("stubs/archetype-project"), temp.getRoot());
		return temp.getRoot();
	}

	private void runInit(File dir, String answers) throws Exception {
		// The running JVM's java binary and classpath let the child find Init. Merging stderr into
		// stdout leaves one stream to drain.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "Init").directory(dir).redirectErrorStream(true).start();
		// Closing stdin after writing ends the input, so any prompt beyond the given answers reads
		// end-of-stream instead of blocking.
		try (OutputStream in = process.getOutputStream()) {
			in.write(answers.getBytes(StandardCharsets.UTF_8));
		}
		// Draining all output before waitFor keeps the child from stalling on a full pipe. The
		// text becomes the failure message on a nonzero exit.
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
	}

	private static String read(File dir, String path) throws IOException {
		return FileUtils.readFileToString(new File(dir, path), StandardCharsets.UTF_8);
	}

	@Test
	public void otherAnswerRenamesFoldersFillsPomAndOnlyClearsPlaceholders() throws Exception {
		File dir = standIn();
		// The trailing space after demo must be dropped, since every check looks for folders named
		// demo-.
		FileUtils.writeStringToFile(new File(dir, "archetype.properties"), "appName=demo \npackage=com.example.demo\n",
				StandardCharsets.UTF_8);
		// A single answer that is not Y, followed by end of input, must keep the publish_db
		// default and add no Redis or MQ parts.
		runInit(dir, "x\n");

		for (String module : new String[] { "consumer", "dao", "impl", "service" }) {
			assertTrue(module, new File(dir, "demo-" + module + "/pom.xml").isFile());
		}
		String pom = read(dir, "pom.xml");
		assertTrue(pom, pom.contains("<module>demo-impl</module>"));
		assertFalse(pom, pom.contains("${appName}"));

		assertTrue(read(dir, "demo-impl/src/main/java/com/example/demo/config/MyBatisConfig.java").contains("publish_db"));
		String implPom = read(dir, "demo-impl/pom.xml");
		assertFalse(implPom, implPom.contains("${") || implPom.contains("jedis"));
		String properties = read(dir, "demo-impl/src/main/resources/server.properties");
		assertFalse(properties, properties.contains("${") || properties.contains("redis"));
		assertFalse(new File(dir, "demo-impl/src/test").exists());
	}

	@Test
	public void yesConfiguresDbRedisAndMq() throws Exception {
		File dir = standIn();
		// The answers are Y for the database, then its name, path and key prefix, then Y for Redis
		// and Y for MQ. The demo name and package come from the copied stub.
		runInit(dir, "Y\nshop_db\n/zk/db/shop\nShopDB\nY\nY\n");

		String config = read(dir, "demo-impl/src/main/java/com/example/demo/config/MyBatisConfig.java");
		assertTrue(config, config.contains("\"shop_db\"") && config.contains("\"ShopDB\""));
		String properties = read(dir, "demo-impl/src/main/resources/server.properties");
		assertTrue(properties, properties.contains("=/zk/db/shop") && properties.contains("redis.host=localhost")
				&& properties.contains("mq.host=localhost"));
		String implPom = read(dir, "demo-impl/pom.xml");
		assertTrue(implPom, implPom.contains("<artifactId>jedis</artifactId>") && implPom.contains("<artifactId>amqp-client</artifactId>"));
		// No ${ placeholder may remain in either file once every option is chosen.
		assertFalse(properties + implPom, (properties + implPom).contains("${"));
		// Both resource tests must be placed under the impl module's src/test tree.
		assertTrue(new File(dir, "demo-impl/src/test/java/test/RedisTest.java").isFile());
		assertTrue(new File(dir, "demo-impl/src/test/java/test/MqTest.java").isFile());
	}
}
