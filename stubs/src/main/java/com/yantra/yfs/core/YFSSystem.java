/* Stand-in for the host's com.yantra.yfs.core.YFSSystem: the host's properties, read from the host folder's yfs.properties. */
package com.yantra.yfs.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import standin.Host;

public class YFSSystem {

	public static Properties getProperties() {
		Properties props = new Properties();
		File file = new File(Host.folder(), "yfs.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return props;
	}

	public static String getProperty(String name) {
		return getProperties().getProperty(name);
	}
}
