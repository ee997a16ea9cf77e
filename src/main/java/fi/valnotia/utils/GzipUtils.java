/*
 * Compresses text, byte arrays or streams to gzip bytes in memory and decompresses gzip bytes back
 * to text; null input gives null and IOExceptions are rethrown as UncheckedIOException.
 */
package fi.valnotia.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ReaderInputStream;

public class GzipUtils {

	private GzipUtils() {
	}

	public static byte[] zip(String text, Charset charset) {
		if(text == null) {
			return null;
		}

		// Encodes the text with charset while streaming it, so unzip with the same charset
		// restores it.
		try (InputStream in = ReaderInputStream.builder().setCharset(charset).setCharSequence(text).get()) {
			return zip(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] zip(byte[] data) {
		if(data == null) {
			return null;
		}

		return zip(new ByteArrayInputStream(data));
	}

	/**
	 * Reads the input to its end but doesn't close it. The try block must finish before
	 * toByteArray, because closing the gzip stream writes its trailer.
	 */
	public static byte[] zip(InputStream input) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			IOUtils.copy(input, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static String unzip(final byte[] data, final Charset charset) {
		if (data == null) {
			return null;
		}

		try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return IOUtils.toString(zip, charset);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
