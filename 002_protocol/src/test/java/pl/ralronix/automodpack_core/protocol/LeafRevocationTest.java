package pl.ralronix.automodpack_core.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.ralronix.automodpack_core.protocol.LeafRevocation.Status;
import pl.ralronix.automodpack_core.utils.FetchCache;

class LeafRevocationTest {

	private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static KeyPair ca;
	private static X509Certificate caCertificate;

	@BeforeAll
	static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			if (path.equals("/slow.crl")) {
				try {
					Thread.sleep(2000);
				} catch (final InterruptedException ignored) {
					Thread.currentThread().interrupt();
				}
			}
			final byte[] body = SERVED.get(path);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		ca = TestPki.keys();
		caCertificate = TestPki.certificate(TestPki.CA, ca.getPublic(), ca.getPrivate(), 1, null);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String url(final String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static X509Certificate leaf(final long serial, final String crlUrl) throws Exception {
		return TestPki.certificate("CN=leaf", TestPki.keys().getPublic(), ca.getPrivate(), serial, crlUrl);
	}

	private static Status check(final X509Certificate leaf, final X509Certificate... presented) {
		return LeafRevocation.check(leaf, presented).join();
	}

	@Test
	void judgesTheLeafByTheListAtItsDistributionPoint() throws Exception {
		SERVED.put("/good.crl", TestPki.crl(ca.getPrivate(), Instant.now().minusSeconds(60), 99));
		SERVED.put("/revoked.crl", TestPki.crl(ca.getPrivate(), Instant.now().minusSeconds(60), 7));
		assertEquals(Status.GOOD, check(leaf(7, url("/good.crl")), caCertificate));
		assertEquals(Status.REVOKED, check(leaf(7, url("/revoked.crl")), caCertificate));
		assertEquals(Status.GOOD, check(leaf(7, null), caCertificate));
	}

	@Test
	void anIssuerThatOnlySharesTheNameIsNotFound() throws Exception {
		final var impostor = TestPki.keys();
		SERVED.put("/impostor.crl", TestPki.crl(impostor.getPrivate(), Instant.now().minusSeconds(60)));
		final var leaf = leaf(8, url("/impostor.crl"));
		assertEquals(Status.UNKNOWN, check(leaf, leaf, TestPki.certificate(TestPki.CA, impostor.getPublic(), impostor.getPrivate(), 1, null)));
	}

	@Test
	void aLaterSourceDecidesAndAnOlderListCannotUndoARevocation() throws Exception {
		final var leaf = leaf(9, null);
		final var sources = List.of(url("/missing.crl"), url("/mirror.crl"));
		SERVED.put("/mirror.crl", TestPki.crl(ca.getPrivate(), Instant.now().minusSeconds(60), 9));
		final var presented = new X509Certificate[] {caCertificate};
		assertEquals(Status.REVOKED, LeafRevocation.check(leaf, presented, sources, FetchCache.shared(), LeafRevocation.DEADLINE).join());
		SERVED.put("/mirror.crl", TestPki.crl(ca.getPrivate(), Instant.now().minusSeconds(600)));
		assertEquals(Status.UNKNOWN, LeafRevocation.check(leaf, presented, sources, FetchCache.shared(), LeafRevocation.DEADLINE).join());
	}

	@Test
	void aSourceThatDoesNotAnswerInTimeIsUnknown() throws Exception {
		final var slow = List.of(url("/slow.crl"));
		assertEquals(Status.UNKNOWN, LeafRevocation.check(leaf(10, null), new X509Certificate[] {caCertificate}, slow, FetchCache.shared(), Duration.ofMillis(300)).join());
	}
}
