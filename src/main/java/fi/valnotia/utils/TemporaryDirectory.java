package fi.valnotia.utils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.file.PathUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class combining the functionality of {@link Files#createTempDirectory(String, FileAttribute[])} and
 * auto-cleaning of the temporary directory after use.
 */
public class TemporaryDirectory implements Closeable {

	private static final Logger LOG = LoggerFactory.getLogger(TemporaryDirectory.class);

	private final Path tmpDir;

	/**
	 * Creates a temporary directory.
	 * @param prefix an optional prefix to the temporary directory name,
	 *               or <code>null</code> to utilize the name of {@link TemporaryDirectory}.
	 * @throws IOException if an I/O failure occurs creating the temporary directory
	 */
	public TemporaryDirectory(String prefix) throws IOException{
		// A null prefix falls back to the simple class name. The directory is created under the
		// platform's default temporary directory.
		tmpDir = Files.createTempDirectory(prefix == null ? TemporaryDirectory.class.getSimpleName() : prefix);
	}

	/**
	 * Creates a temporary directory.
	 * @throws IOException if an I/O failure occurs creating the temporary directory
	 */
	public TemporaryDirectory() throws IOException {
		this(null);
	}

	/**
	 * Deletes all files and directories that exist within the temporary directory, and the directory itself.
	 */
	@Override
	public void close() {
		try {
			// Deletes the contents recursively, then the directory itself.
			PathUtils.deleteDirectory(getPath());
		} catch (IOException e) {
			// The IOException is logged rather than rethrown, so a failed cleanup never makes
			// close() throw it. Leftover files are reported only through the log.
			LOG.error("Failed to delete temporary directory: {}", getPath(), e);
		}
	}

	/**
	 * Retrieves the temporary directory {@link Path}.
	 * @return the temporary {@link Path}
	 */
	public Path getPath() {
		return tmpDir;
	}

	/**
	 * Resolves the given filename (or relative {@link Path}) to an absolute {@link Path} located within the the
	 * temporary directory. The returned {@link Path} may not exist.
	 * @param fileName the file name, or relative path to resolve within the temporary directory
	 * @return an absolute, normalized {@link Path}
	 * @throws IllegalArgumentException if the resolved path is not within the temporary directory, such as in the case
	 * of using a relative path filename with parent links, such as "../my/other/file.txt"
	 */
	public Path resolve(final String fileName) {
		// The path is normalized before the containment check so that ".." segments cannot escape.
		// For example, "a/../../x" normalizes to a sibling of the directory and is rejected. An
		// absolute fileName replaces the base path entirely and passes only if it lies inside the
		// directory.
		final Path resolved = getPath().resolve(fileName).normalize();
		// Path.startsWith compares whole name elements, so a sibling such as "<tmpDir>x" does not
		// count as inside.
		if (resolved.startsWith(getPath())) {
			return resolved;
		}
		throw new IllegalArgumentException(("Resolved path %s is not within the temporary directory %s").formatted(resolved, getPath()));
	}

	/**
	 * Creates a file with the provided content, within the temporary directory. The file name may also contain a path,
	 * but any parent paths referenced in the filename must result in an absolute, normalized {@link Path} that is
	 * located within the temporary directory. It is not possible to write files outside the temporary directory using
	 * this method, e.g. by using a name like "../../file.txt".
	 * @param content the stream of content to be copied into the file
	 * @param name a file name (such as "file.txt") or a relative file path (such as "my/other/file.txt"), within the
	 *             temporary directory. Copy options should be declared separately using the <code>options</code>
	 *             argument.
	 * @param options the options controlling how the file is copied or moved
	 * @return the newly created file path
	 * @throws IllegalArgumentException if the resulting path is not within the temporary directory
	 * @throws IOException if an I/O failure occurs writing the file
	 */
	public Path createFile(final InputStream content, final String name, final CopyOption... options) throws IOException {
		final Path resolvedFilePath = resolve(name);
		// The stream is closed here even when the copy fails. If resolve throws first, the stream
		// is not closed by this method.
		try (InputStream is = content) {
			// Without REPLACE_EXISTING, copying onto an existing file fails. Missing parent
			// directories are not created, so "sub/file.txt" needs "sub" to exist first.
			Files.copy(is, resolvedFilePath, options);
		}
		return resolvedFilePath;
	}

	/**
	 * Creates a file with the provided content, within the temporary directory. The file name may also contain a path,
	 * but any parent paths referenced in the filename must result in an absolute, normalized {@link Path} that is
	 * located within the temporary directory. It is not possible to write files outside the temporary directory using
	 * this method, e.g. by using a name like "../../file.txt".
	 * @param content the content data stream to be copied into the file
	 * @param name a file name (such as "file.txt") or a relative file path (such as "my/other/file.txt"), within the
	 *             temporary directory. Copy options should be declared separately using the "options" parameter.
	 * @param options the options controlling how the file is copied or moved
	 * @return the newly created file path
	 * @throws IllegalArgumentException if the resulting path is not within the temporary directory
	 * @throws IOException if an I/O failure occurs writing the file
	 */
	public Path createFile(final byte[] content, final String name, final CopyOption... options) throws IOException{
		return createFile(new ByteArrayInputStream(content), name, options);
	}

}
