/*
 * The broker address and queue name come from the classpath. Try-with-resources closes the channel
 * and then the connection, even when the assertion fails.
 */
package test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

/**
 * Sends one message to the queue that server.properties names, on its RabbitMQ, and reads it back.
 */
public class MqTest {

	@Test
	public void send() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = MqTest.class.getResourceAsStream("/server.properties")) {
			properties.load(in);
		}
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(properties.getProperty("mq.host"));
		factory.setPort(Integer.parseInt(properties.getProperty("mq.port")));
		String queue = properties.getProperty("mq.queue");
		try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
			// Declaring the queue before publishing makes sure it exists. It is declared
			// non-durable, non-exclusive and without auto-delete.
			channel.queueDeclare(queue, false, false, false, null);
			// The empty exchange name is the default exchange, which routes straight to the queue
			// whose name equals the routing key.
			channel.basicPublish("", queue, null, "MqTest".getBytes(StandardCharsets.UTF_8));
			// With autoAck true the message is removed as it is read, and basicGet returns null
			// when nothing is waiting.
			Assert.assertNotNull(channel.basicGet(queue, true));
		}
	}
}
