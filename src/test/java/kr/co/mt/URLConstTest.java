/*
 * Checks URLConst.appendAppIdentifier as a plain JUnit test with no Android runtime: the
 * identifier goes on as a new query or after an existing one, and is not added twice.
 */
package kr.co.mt;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class URLConstTest {
	@Before
	public void setUp() {
		URLConst.APP_VERSION = "ver=1.38"; // as MainActivity sets it from the manifest
	}

	@Test
	public void appendsIdentifierAsQueryOrAfterTheQueryAlreadyThere() {
		for (String page : new String[] { "index.html", "list.php", "view.htm" }) {
			assertEquals("https://m.newsapp.example/" + page + "?dt=android&ver=1.38",
					URLConst.appendAppIdentifier("https://m.newsapp.example/" + page));
		}
		// An existing query gets the identifier after &, so ?id=3 becomes
		// ?id=3&dt=android&ver=1.38.
		assertEquals("https://m.newsapp.example/list.html?id=3&dt=android&ver=1.38",
				URLConst.appendAppIdentifier("https://m.newsapp.example/list.html?id=3"));
	}

	@Test
	public void keepsIdentifiersAlreadyPresent() {
		String full = "https://m.newsapp.example/list.html?dt=android&ver=1.38";
		assertEquals(full, URLConst.appendAppIdentifier(full));
		// A URL holding only dt=android comes back unchanged, without the version being added.
		assertEquals(full, URLConst.appendAppIdentifier("https://m.newsapp.example/list.html?dt=android"));
	}
}
