package com.bridenix.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Reads the whole file.
	 *
	 * @param filePath
	 *            the file's path
	 * @return the file's bytes
	 * @throws IOException
	 *             if the file can't be read
	 */
	public static byte[] readFileBytes(String filePath) throws IOException {
		return Files.readAllBytes(Paths.get(filePath));
	}
}
