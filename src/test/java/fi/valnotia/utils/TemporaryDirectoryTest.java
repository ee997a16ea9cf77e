package fi.valnotia.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TemporaryDirectoryTest {

	@Test
	void keepsFilesInsideAndDeletesOnClose() throws IOException {
		Path dir;
		try (TemporaryDirectory tmp = new TemporaryDirectory("test")) {
			dir = tmp.getPath();
			Path file = tmp.createFile("content".getBytes(UTF_8), "file.txt");
			assertEquals(dir.resolve("file.txt"), file);
			assertEquals("content", Files.readString(file));
			assertThrows(IllegalArgumentException.class, () -> tmp.createFile(new byte[0], "../x"));
		}
		assertFalse(Files.exists(dir));
	}
}
