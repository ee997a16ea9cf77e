package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class UriUtilsTest {

	@Test
	void readsParametersAndUserInfo() {
		URI uri = URI.create("http://user:pa%3Ass@host/p?xa=0&a=1&b=x%26y#f=z+w");
		assertEquals(Optional.of("1"), UriUtils.getQueryParameter(uri, "a"));
		assertEquals(Optional.of("x&y"), UriUtils.getQueryParameter(uri, "b"));
		assertEquals(Optional.empty(), UriUtils.getQueryParameter(uri, "c"));
		assertEquals(Optional.of("z w"), UriUtils.getFragmentParameter(uri, "f"));
		assertEquals("user", UriUtils.getUserName(uri));
		assertEquals("pa:ss", UriUtils.getPassword(uri));
	}

	@Test
	void createsAndEncodes() throws Exception {
		assertEquals(URI.create("ftp://user:pw@host:2121/dir"), UriUtils.create("ftp", "user", "pw", "host:2121", "/dir"));
		assertEquals(URI.create("ftp://host/dir"), UriUtils.create("ftp", null, null, "host", "/dir"));
		assertEquals("a%20b+c%26", UriUtils.encode("a b+c&"));
	}
}
