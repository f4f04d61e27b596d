package pl.ralronix.automodpack_core.protocol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OneCrlTest {

	private static X509Certificate bySerial;
	private static X509Certificate byKey;
	private static X509Certificate unlisted;
	private static String issuer;
	private static String serial;
	private static String keyHash;

	@BeforeAll
	static void certificates() throws Exception {
		final KeyPair ca = TestPki.keys();
		bySerial = TestPki.certificate("CN=a", TestPki.keys().getPublic(), ca.getPrivate(), 300, null);
		byKey = TestPki.certificate("CN=b", TestPki.keys().getPublic(), ca.getPrivate(), 301, null);
		unlisted = TestPki.certificate("CN=c", TestPki.keys().getPublic(), ca.getPrivate(), 302, null);
		issuer = Base64.getEncoder().encodeToString(bySerial.getIssuerX500Principal().getEncoded());
		serial = Base64.getEncoder().encodeToString(bySerial.getSerialNumber().toByteArray());
		keyHash = Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(byKey.getPublicKey().getEncoded()));
	}

	private static OneCrl.Blocklist mozilla(final String records) {
		return OneCrl.parseMozilla(("{\"data\": [" + records + "]}").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void theCompactFormBlocksByIssuerAndSerialOrByKey() throws Exception {
		final var list = OneCrl.parseCompact(JsonParser.parseString(
				"{\"is\": [[\"" + issuer + "\", \"" + serial + "\"]], \"spki\": [\"" + keyHash + "\"]}").getAsJsonObject());
		assertTrue(list.blocks(bySerial));
		assertTrue(list.blocks(byKey));
		assertFalse(list.blocks(unlisted));
	}

	@Test
	void mozillaRecordsMergeOnlyWhenEnabledAndUsable() throws Exception {
		final var fetched = mozilla("{\"enabled\": false, \"issuerName\": \"" + issuer + "\", \"serialNumber\": \"" + serial + "\"},"
				+ "{\"pubKeyHash\": \"" + keyHash + "\"}");
		assertTrue(fetched.blocks(byKey));
		assertFalse(fetched.blocks(bySerial));
		assertNull(OneCrl.parseMozilla("{}".getBytes(StandardCharsets.UTF_8)));
		assertNull(mozilla(String.join(",", Collections.nCopies(10000, "{\"pubKeyHash\": \"" + keyHash + "\"}"))));
		assertNull(mozilla("{\"enabled\": false, \"pubKeyHash\": \"" + keyHash + "\"}, {\"other\": 1}"));

		final var merged = mozilla("{\"issuerName\": \"" + issuer + "\", \"serialNumber\": \"" + serial + "\"}").union(fetched);
		assertTrue(merged.blocks(bySerial));
		assertTrue(merged.blocks(byKey));
	}

	@Test
	void theBundledSnapshotLoads() {
		assertFalse(OneCrl.blocks(unlisted));
	}
}
