// Stand-in for the archetype's MyBatisConfig: only the defaults that Init replaces.
package com.example.demo.config;

public class MyBatisConfig {

	public static final String DB_NAME = "publish_db";
	public static final String DB_KEY_PRE = "FenqileDB";
}
