/*
 * Tests OneCrl's compact format and its Mozilla record format against three leaves of one test CA,
 * with serials 1 to 3. CERTIFICATES[0] is matched by issuer and serial, [1] by key hash, and [2]
 * by neither. bySerial and byKey hold those match values as quoted JSON fragments, which each test
 * pastes into its records.
 */
package pl.ralronix.automodpack_core.protocol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OneCrlTest {

	private static final X509Certificate[] CERTIFICATES = new X509Certificate[3];
	private static String bySerial;
	private static String byKey;

	@BeforeAll
	static void certificates() throws Exception {
		final var ca = LeafRevocationTest.keys();
		for (int serial = 0; serial < CERTIFICATES.length; serial++) {
			// Each serial is the index plus one, and each leaf gets its own key pair, so the key
			// hash of [1] matches no other leaf.
			CERTIFICATES[serial] = LeafRevocationTest.certificate("CN=leaf", LeafRevocationTest.keys(), ca, serial + 1, null);
		}
		final var encoder = Base64.getEncoder();
		// These are the Base64 of the DER issuer name and of the serial's two's-complement bytes,
		// in the order an 'is' pair is written.
		bySerial = "'" + encoder.encodeToString(CERTIFICATES[0].getIssuerX500Principal().getEncoded()) + "', '"
				+ encoder.encodeToString(CERTIFICATES[0].getSerialNumber().toByteArray()) + "'";
		// This is the Base64 of the SHA-256 of the whole encoded public key, the
		// SubjectPublicKeyInfo.
		byKey = "'" + encoder.encodeToString(MessageDigest.getInstance("SHA-256").digest(CERTIFICATES[1].getPublicKey().getEncoded())) + "'";
	}

	private static OneCrl.Blocklist mozilla(final String records) {
		return OneCrl.parseMozilla(("{'data': [" + records + "]}").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void theCompactFormAndTheBundledSnapshotBlockByIssuerAndSerialOrByKey() throws Exception {
		final var list = OneCrl.parseCompact(JsonParser.parseString("{'is': [[" + bySerial + "]], 'spki': [" + byKey + "]}").getAsJsonObject());
		assertTrue(list.blocks(CERTIFICATES[0]));
		assertTrue(list.blocks(CERTIFICATES[1]));
		assertFalse(list.blocks(CERTIFICATES[2]));
		// The bundled snapshot, read through the static blocks, does not list a freshly made test
		// leaf.
		assertFalse(OneCrl.blocks(CERTIFICATES[2]));
	}

	@Test
	void mozillaRecordsMergeOnlyWhenEnabledAndUsable() throws Exception {
		// Turns "'I', 'S'" into "'I', 'serialNumber': 'S'", so the issuer becomes the issuerName
		// value and the serial its own field.
		final var serial = bySerial.replaceFirst("', '", "', 'serialNumber': '");
		final var fetched = mozilla("{'enabled': false, 'issuerName': " + serial + "}, {'pubKeyHash': " + byKey + "}");
		assertTrue(fetched.blocks(CERTIFICATES[1]));
		// The disabled record is skipped, while the key record, which has no enabled field,
		// counts.
		assertFalse(fetched.blocks(CERTIFICATES[0]));
		assertNull(OneCrl.parseMozilla("{}".getBytes(StandardCharsets.UTF_8)));
		// Ten thousand records make parseMozilla give null for the whole list.
		assertNull(mozilla(String.join(",", Collections.nCopies(10000, "{'pubKeyHash': " + byKey + "}"))));
		// A record with neither an issuer nor a key gives null for the whole list, even beside a
		// usable disabled record.
		assertNull(mozilla("{'enabled': false, 'pubKeyHash': " + byKey + "}, {'other': 1}"));

		// After union, the issuer record and the earlier key record both block.
		final var merged = mozilla("{'issuerName': " + serial + "}").union(fetched);
		assertTrue(merged.blocks(CERTIFICATES[0]));
		assertTrue(merged.blocks(CERTIFICATES[1]));
	}
}
