/*
 * Checks a round trip to Redis, with its host and port read from the classpath.
 */
package test;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Sets and gets one key on the Redis that server.properties names.
 */
public class RedisTest {

	@Test
	public void setAndGet() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = RedisTest.class.getResourceAsStream("/server.properties")) {
			properties.load(in);
		}
		// Integer.parseInt throws if redis.port is absent, so the test fails before connecting.
		// Try-with-resources closes the client.
		try (Jedis jedis = new Jedis(properties.getProperty("redis.host"), Integer.parseInt(properties.getProperty("redis.port")))) {
			jedis.set("RedisTest", "ok");
			Assert.assertEquals("ok", jedis.get("RedisTest"));
		}
	}
}
