// Stand-in for the host's file helper: reads a whole stream as text.
package com.torravio.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class FileHelper {

	public static String readStream(InputStream in) throws IOException {
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

}
