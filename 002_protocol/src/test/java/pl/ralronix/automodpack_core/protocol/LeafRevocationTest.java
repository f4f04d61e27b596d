/*
 * Tests LeafRevocation.check against a loopback HTTP server that serves DER CRLs from SERVED,
 * looked up by request path. All of them are signed by one test CA, which is made before any test
 * runs. The static helpers keys, certificate and crl are also what OneCrlTest uses to make its
 * certificates. presented is the chain that check receives; the tests show that a chain holding
 * only the leaf gives UNKNOWN. The second test depends on the process-wide FetchCache keeping what
 * its first check stored.
 */
package pl.ralronix.automodpack_core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import amp_libs.org.bouncycastle.asn1.x500.X500Name;
import amp_libs.org.bouncycastle.asn1.x509.CRLDistPoint;
import amp_libs.org.bouncycastle.asn1.x509.CRLReason;
import amp_libs.org.bouncycastle.asn1.x509.DistributionPoint;
import amp_libs.org.bouncycastle.asn1.x509.DistributionPointName;
import amp_libs.org.bouncycastle.asn1.x509.Extension;
import amp_libs.org.bouncycastle.asn1.x509.GeneralName;
import amp_libs.org.bouncycastle.asn1.x509.GeneralNames;
import amp_libs.org.bouncycastle.cert.X509v2CRLBuilder;
import amp_libs.org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import amp_libs.org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import amp_libs.org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.ralronix.automodpack_core.protocol.LeafRevocation.Status;
import pl.ralronix.automodpack_core.utils.FetchCache;

/** Also makes a test CA's certificates and CRLs, with the relocated BouncyCastle, for OneCrlTest. */
class LeafRevocationTest {

	/**
	 * certificate and crl both use this as the issuer name, whichever key signs, so every
	 * certificate and list made here claims the same issuer.
	 */
	static final String CA = "CN=Test CA";
	/**
	 * Maps a request path to a response body. A path with no entry gets a 404 with no body, which
	 * is how /missing.crl fails.
	 */
	private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static KeyPair ca;
	/**
	 * Just the CA certificate, serial 1, signed with its own key.
	 */
	private static X509Certificate[] presented;

	/**
	 * A new EC pair on each call, so no two certificates share a key unless the same pair is
	 * passed in.
	 */
	static KeyPair keys() throws Exception {
		return KeyPairGenerator.getInstance("EC").generateKeyPair();
	}

	/** Valid for a day, with {@code crlUrl} as its cRLDistributionPoint unless that is null. */
	static X509Certificate certificate(final String subject, final KeyPair subjectKeys, final KeyPair signer, final long serial, final String crlUrl) throws Exception {
		// notBefore is now and notAfter is 86400 seconds, one day, later.
		final var builder = new JcaX509v3CertificateBuilder(new X500Name(CA), BigInteger.valueOf(serial), new Date(),
				Date.from(Instant.now().plusSeconds(86400)), new X500Name(subject), subjectKeys.getPublic());
		// Without a URL the extension is left out; the first test expects such a leaf to check as
		// GOOD.
		if (crlUrl != null) {
			final var name = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
			// The extension is non-critical and holds one distribution point whose full name is
			// the URL.
			builder.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(name), null, null)}));
		}
		// The signer's private key signs, so a leaf made with ca should verify against the key in
		// presented.
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())));
	}

	/** A DER CRL issued {@code age} seconds ago that revokes the given serials. */
	static byte[] crl(final KeyPair signer, final long age, final long... revoked) throws Exception {
		// Each entry's revocation date equals the issue date. For example, ages 60 and 600 give
		// lists whose thisUpdate differ by 540 seconds, so the 600 one is the older.
		final var issued = Date.from(Instant.now().minusSeconds(age));
		// nextUpdate is a day from now whatever the age, so every list made here is still current.
		final var builder = new X509v2CRLBuilder(new X500Name(CA), issued).setNextUpdate(Date.from(Instant.now().plusSeconds(86400)));
		for (final long serial : revoked) {
			builder.addCRLEntry(BigInteger.valueOf(serial), issued, CRLReason.keyCompromise);
		}
		return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())).getEncoded();
	}

	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system choose a free port on loopback, and url reads back the one
		// chosen.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			final byte[] body = SERVED.get(exchange.getRequestURI().getPath());
			// A length of -1 tells the server that no body follows; for a 200 the exact byte count
			// is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		ca = keys();
		presented = new X509Certificate[] {certificate(CA, ca, ca, 1, null)};
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String url(final String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Each leaf gets new keys but is signed by ca, so only the serial tells leaves apart in a
	 * list.
	 */
	private static X509Certificate leaf(final long serial, final String crlUrl) throws Exception {
		return certificate("CN=leaf", keys(), ca, serial, crlUrl);
	}

	@Test
	void judgesTheLeafByTheListAtItsDistributionPointFromItsIssuer() throws Exception {
		// Both lists are issued 60 seconds ago. good.crl revokes only serial 99, so serial 7 is
		// not on it.
		SERVED.put("/good.crl", crl(ca, 60, 99));
		SERVED.put("/revoked.crl", crl(ca, 60, 7));
		final var revoked = leaf(7, url("/revoked.crl"));
		assertEquals(Status.GOOD, LeafRevocation.check(leaf(7, url("/good.crl")), presented).join());
		assertEquals(Status.REVOKED, LeafRevocation.check(revoked, presented).join());
		assertEquals(Status.GOOD, LeafRevocation.check(leaf(7, null), presented).join());
		// The chain given here holds only the revoked leaf, not the CA certificate, and the result
		// is UNKNOWN rather than REVOKED.
		assertEquals(Status.UNKNOWN, LeafRevocation.check(revoked, new X509Certificate[] {revoked}).join());
	}

	@Test
	void aLaterSourceDecidesAnOlderListCannotUndoARevocationAndTheDeadlineBoundsAll() throws Exception {
		// Serial 9 has no distribution point of its own.
		final var leaf = leaf(9, null);
		// The first source answers 404, so the mirror decides. FetchCache stores a body it could
		// parse under the first URL, not the mirror's.
		final var sources = List.of(url("/missing.crl"), url("/mirror.crl"));
		SERVED.put("/mirror.crl", crl(ca, 60, 9));
		assertEquals(Status.REVOKED, LeafRevocation.check(leaf, presented, sources, FetchCache.shared(), LeafRevocation.DEADLINE).join());
		// The mirror now serves a list 600 seconds old that revokes nothing, 540 seconds older
		// than the one that revoked serial 9. The expected result is UNKNOWN, not GOOD.
		SERVED.put("/mirror.crl", crl(ca, 600));
		assertEquals(Status.UNKNOWN, LeafRevocation.check(leaf, presented, sources, FetchCache.shared(), LeafRevocation.DEADLINE).join());

		// This socket listens with a backlog of 1 but never answers, so the request hangs until
		// the 300 ms deadline ends the check.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final var slow = List.of("http://127.0.0.1:" + silent.getLocalPort() + "/slow.crl");
			// The 5-second get bounds the test itself; getting UNKNOWN within it shows that the
			// deadline, not a socket timeout, ended the check.
			assertEquals(Status.UNKNOWN, LeafRevocation.check(leaf, presented, slow, FetchCache.shared(), Duration.ofMillis(300)).get(5, TimeUnit.SECONDS));
		}
	}
}
