/*
 * Writes a string as UTF-8 to a path, creating missing parent directories first.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 文件工具。
 */
public class FileUtil {
	/**
	 * 以 UTF-8 写文件，目录不存在时先创建。
	 */
	public static void writeFile(String path, String content) {
		Path file = Paths.get(path);
		try {
			// A bare file name has no parent, so directory creation is skipped.
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			// Default options create the file or truncate an existing one, so old content is
			// replaced.
			Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
