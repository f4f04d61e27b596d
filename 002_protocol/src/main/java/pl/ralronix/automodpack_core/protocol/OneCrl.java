package pl.ralronix.automodpack_core.protocol;

import amp_libs.org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import pl.ralronix.automodpack_core.GlobalVariables;
import pl.ralronix.automodpack_core.utils.FetchCache;

/**
 * Blocks certificates listed in Mozilla's OneCRL.
 *
 * <p>Two layers, both decided locally:
 * <ul>
 *   <li>The snapshot bundled at {@code /onecrl.json}, in a compact form: {@code is} holds
 *       {@code [issuer, serial]} base64 pairs and {@code spki} holds base64 SPKI hashes.</li>
 *   <li>Refreshed in the background from Mozilla security-state and merged on top at runtime. Only
 *       records not marked {@code enabled == false} are merged.</li>
 * </ul>
 *
 * <p>A certificate is blocked when its SPKI hash matches or its (issuer, serial) matches.
 */
public final class OneCrl {

	static final String SOURCE_URL = "https://firefox.settings.services.mozilla.com/v1/buckets/security-state/collections/onecrl/records?_limit=10000";
	// A reply with this many records may have been cut off and is rejected.
	private static final int FETCH_PAGE_LIMIT = 10000;
	private static final String SNAPSHOT_RESOURCE = "/onecrl.json";

	/**
	 * Resolved at class initialisation. A missing or unreadable resource throws here and makes
	 * OneCrl unusable.
	 */
	private static final Blocklist SNAPSHOT = loadBundledSnapshot();
	/**
	 * Volatile because the refresh thread publishes a new Blocklist that the checking threads
	 * read.
	 */
	private static volatile Blocklist live = SNAPSHOT;

	private OneCrl() {
	}

	/** Begins the background refresh. The bundled snapshot stays active on any failure. */
	public static void startRefresh() {
		// A null result or a failed future leaves live untouched. thenAccept does not run on
		// exceptional completion.
		FetchCache.shared().get(List.of(SOURCE_URL), OneCrl::parseMozilla, Duration.ofMinutes(2))
				.thenAccept(fetched -> {
					if (fetched != null) {
						// The merge starts from SNAPSHOT, not from live, so each refresh replaces
						// the previous fetched set while bundled entries are never dropped.
						live = SNAPSHOT.union(fetched);
					}
				});
	}

	/**
	 * Whether the currently known list revokes this certificate. A match failure fails closed: a
	 * security check that cannot run is treated as a block.
	 */
	static boolean blocks(X509Certificate certificate) {
		try {
			return live.blocks(certificate);
		} catch (final Exception matchFailed) {
			GlobalVariables.LOGGER.warn("OneCRL match failed; treating the certificate as blocked", matchFailed);
			return true;
		}
	}

	/**
	 * Parses Mozilla's record list. Returns null when nothing usable is in it (no {@code data}, a full
	 * page, or every record skipped), so a garbage reply can never wipe the snapshot. Entries with
	 * {@code enabled == false} are skipped.
	 */
	static Blocklist parseMozilla(byte[] body) {
		final var data = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
		// A reply with 10000 or more records may be truncated, so it is dropped instead of being
		// merged as partial.
		if (data == null || data.size() >= FETCH_PAGE_LIMIT) {
			return null;
		}
		final Set<String> issuerSerial = new HashSet<>();
		final Set<String> spkiHex = new HashSet<>();
		for (final JsonElement element : data) {
			if (!element.isJsonObject()) {
				continue;
			}
			final var record = element.getAsJsonObject();
			// Records without "enabled" count as enabled. A non-boolean value throws, which fails
			// the whole parse.
			if (record.has("enabled") && !record.get("enabled").getAsBoolean()) {
				continue; // disabled upstream
			}
			if (record.has("issuerName") && record.has("serialNumber")) {
				issuerSerial.add(issuerSerialKey(b64(record.get("issuerName").getAsString()),
						b64(record.get("serialNumber").getAsString())));
			}
			if (record.has("pubKeyHash")) {
				spkiHex.add(HexFormat.of().formatHex(b64(record.get("pubKeyHash").getAsString())));
			}
		}
		if (issuerSerial.isEmpty() && spkiHex.isEmpty()) {
			return null; // a schema change must not empty the list
		}
		// Immutable copies let the shared Blocklist be read concurrently without locking.
		return new Blocklist(Set.copyOf(issuerSerial), Set.copyOf(spkiHex));
	}

	static Blocklist loadBundledSnapshot() {
		try (final InputStream raw = OneCrl.class.getResourceAsStream(SNAPSHOT_RESOURCE)) {
			if (raw == null) {
				throw new IllegalStateException("Missing OneCRL snapshot " + SNAPSHOT_RESOURCE);
			}
			try (final InputStreamReader reader = new InputStreamReader(raw, StandardCharsets.UTF_8)) {
				return parseCompact(JsonParser.parseReader(reader).getAsJsonObject());
			}
		} catch (final IOException unreadable) {
			throw new IllegalStateException("Failed to read OneCRL snapshot", unreadable);
		}
	}

	static Blocklist parseCompact(JsonObject root) {
		final Set<String> issuerSerial = new HashSet<>();
		// A missing "is" or "spki" array, or a short pair, throws during class initialisation.
		for (final JsonElement pair : root.getAsJsonArray("is")) {
			final var entry = pair.getAsJsonArray();
			issuerSerial.add(issuerSerialKey(b64(entry.get(0).getAsString()), b64(entry.get(1).getAsString())));
		}
		final Set<String> spkiHex = new HashSet<>();
		for (final JsonElement hash : root.getAsJsonArray("spki")) {
			spkiHex.add(HexFormat.of().formatHex(b64(hash.getAsString())));
		}
		return new Blocklist(Set.copyOf(issuerSerial), Set.copyOf(spkiHex));
	}

	static String issuerSerialKey(X509Certificate certificate) throws CertificateEncodingException {
		try {
			// The serial comes from BigInteger.toByteArray, which is two's-complement and can
			// carry a leading 00 byte. The key holds exactly those bytes.
			return issuerSerialKey(new JcaX509CertificateHolder(certificate).getIssuer().getEncoded(),
					certificate.getSerialNumber().toByteArray());
		} catch (final IOException encodingFailed) {
			throw new CertificateEncodingException("Cannot encode certificate issuer", encodingFailed);
		}
	}

	/** The issuer DER and serial bytes as hex, joined by {@code |}. */
	static String issuerSerialKey(byte[] issuerDer, byte[] serial) {
		// For issuer bytes 30 00 and serial 01, the key is "3000|01". Both the bundled and fetched
		// entries and the certificate side must build it the same way, or nothing matches.
		return HexFormat.of().formatHex(issuerDer) + "|" + HexFormat.of().formatHex(serial);
	}

	private static String spkiHex(X509Certificate certificate) {
		final var spki = certificate.getPublicKey().getEncoded();
		if (spki == null) {
			return "";
		}
		try {
			// The SHA-256 digest of the DER SPKI, as lower-case hex, is compared with the decoded
			// pubKeyHash entries.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(spki));
		} catch (final NoSuchAlgorithmException impossible) {
			throw new IllegalStateException("SHA-256 is unavailable", impossible);
		}
	}

	/** Decodes standard base64, adding any missing padding. */
	private static byte[] b64(String value) {
		// For a 6-character value, missing is (4 - 2) % 4 = 2, so "==" is appended. For a length
		// that is already a multiple of 4, missing is 0.
		final int missing = (4 - value.length() % 4) % 4;
		return Base64.getDecoder().decode(missing == 0 ? value : value + "=".repeat(missing));
	}

	record Blocklist(Set<String> issuerSerial, Set<String> spkiHex) {

		boolean blocks(X509Certificate certificate) throws CertificateEncodingException {
			return spkiHex.contains(OneCrl.spkiHex(certificate))
					|| issuerSerial.contains(OneCrl.issuerSerialKey(certificate));
		}

		Blocklist union(Blocklist other) {
			final Set<String> issuers = new HashSet<>(issuerSerial);
			issuers.addAll(other.issuerSerial);
			final Set<String> spki = new HashSet<>(spkiHex);
			spki.addAll(other.spkiHex);
			return new Blocklist(Set.copyOf(issuers), Set.copyOf(spki));
		}
	}
}
