package pl.ralronix.automodpack_core.protocol;

import amp_libs.org.bouncycastle.asn1.ASN1Integer;
import amp_libs.org.bouncycastle.asn1.x509.CRLDistPoint;
import amp_libs.org.bouncycastle.asn1.x509.DistributionPoint;
import amp_libs.org.bouncycastle.asn1.x509.DistributionPointName;
import amp_libs.org.bouncycastle.asn1.x509.Extension;
import amp_libs.org.bouncycastle.asn1.x509.GeneralName;
import amp_libs.org.bouncycastle.asn1.x509.GeneralNames;
import amp_libs.org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import pl.ralronix.automodpack_core.utils.FetchCache;

/**
 * Revocation of a leaf certificate, read from the CRL published at its cRLDistributionPoint. The CRL
 * is validated against the issuer found in the presented chain with the JDK's PKIX checker.
 *
 * <p>A leaf without a plain-HTTP CRL distribution point is reported {@link Status#GOOD}: there is no
 * list to check against.
 */
final class LeafRevocation {

	enum Status { GOOD, REVOKED, UNKNOWN }

	static final Duration DEADLINE = Duration.ofSeconds(4);

	private static final String HTTP = "http://";

	private LeafRevocation() {
	}

	static CompletableFuture<Status> check(X509Certificate leaf, X509Certificate[] presented) {
		return check(leaf, presented, FetchCache.shared(), DEADLINE);
	}

	/**
	 * Checks {@code leaf} against the CRL at its cRLDistributionPoint, using the plain HTTP URL and the
	 * same URL over HTTPS as sources.
	 */
	static CompletableFuture<Status> check(X509Certificate leaf, X509Certificate[] presented, FetchCache cache, Duration deadline) {
		final String url;
		try {
			url = httpCrlUrl(leaf);
		} catch (IOException | RuntimeException unreadable) { // malformed CRLDistPoint extension, not a missing one
			return CompletableFuture.completedFuture(Status.UNKNOWN);
		}
		if (url == null) { // no plain-HTTP cRLDistributionPoint → nothing to check against
			return CompletableFuture.completedFuture(Status.GOOD);
		}
		return check(leaf, presented, List.of(url, "https://" + url.substring(HTTP.length())), cache, deadline);
	}

	static CompletableFuture<Status> check(X509Certificate leaf, X509Certificate[] presented, List<String> sources, FetchCache cache, Duration deadline) {
		final var issuer = issuer(leaf, presented);
		if (issuer == null) {
			return CompletableFuture.completedFuture(Status.UNKNOWN);
		}
		// The stored CRL is read before fetching so that settled can refuse any fetched list older
		// than what was already seen.
		final var cached = crl(cache.stored(sources.get(0)));
		// A null from settled means "try the next source". If no source settles, the null becomes
		// UNKNOWN, and any exceptional completion also becomes UNKNOWN, so callers never see a
		// failed future.
		return cache.get(sources, body -> settled(leaf, issuer, body, cached), deadline)
				.thenApply(status -> status == null ? Status.UNKNOWN : status)
				.exceptionally(ignored -> Status.UNKNOWN);
	}

	/** The leaf's plain-HTTP cRLDistributionPoint URI, or null if it declares none. */
	static String httpCrlUrl(X509Certificate leaf) throws IOException {
		final var bytes = leaf.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (bytes == null) {
			return null;
		}
		final var crlDp = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(bytes));
		for (final DistributionPoint point : crlDp.getDistributionPoints()) {
			final DistributionPointName dpn = point.getDistributionPoint();
			// Only the fullName form; a nameRelativeToCRLIssuer would need the issuer DN to resolve.
			if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
				continue;
			}
			for (final GeneralName general : GeneralNames.getInstance(dpn.getName()).getNames()) {
				if (general.getTagNo() == GeneralName.uniformResourceIdentifier) {
					final String uri = general.getName().toString();
					// Only plain-HTTP URIs are taken; the scheme is normalised to lower case.
					if (uri.toLowerCase(Locale.ROOT).startsWith(HTTP)) {
						return HTTP + uri.substring(HTTP.length());
					}
				}
			}
		}
		return null;
	}

	private static X509Certificate issuer(X509Certificate leaf, X509Certificate[] presented) {
		if (presented == null) {
			return null;
		}
		for (final var candidate : presented) {
			// The leaf itself is skipped. A candidate is accepted only if its subject matches the
			// leaf's issuer and its key verifies the leaf's signature, so a name match alone is
			// not enough.
			if (candidate != null && !candidate.equals(leaf)
					&& candidate.getSubjectX500Principal().equals(leaf.getIssuerX500Principal())) {
				try {
					leaf.verify(candidate.getPublicKey());
					return candidate;
				} catch (GeneralSecurityException ignored) {
					// subject DN matched but the signature does not; keep looking
				}
			}
		}
		return null;
	}

	/**
	 * Judges a fetched CRL, or returns null to keep trying. A CRL older than the cached one is not
	 * used, so a replayed list cannot undo a revocation.
	 */
	private static Status settled(X509Certificate leaf, X509Certificate issuer, byte[] body, X509CRL cached) {
		final var crl = crl(body);
		if (crl == null || (cached != null && olderThan(crl, cached))) {
			return null;
		}
		final var status = judge(leaf, issuer, crl);
		// UNKNOWN is turned into null so that a list which cannot decide does not stop the next
		// source from being tried.
		return status == Status.UNKNOWN ? null : status;
	}

	private static X509CRL crl(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(body));
		} catch (CRLException | CertificateException notTheRightList) { // not a CRL
			return null;
		}
	}

	/**
	 * True when {@code crl} has an earlier thisUpdate than {@code cached}, or a lower CRL Number when
	 * both carry one.
	 */
	private static boolean olderThan(X509CRL crl, X509CRL cached) {
		// An earlier thisUpdate rejects the list whatever its CRL Number. With an equal or later
		// thisUpdate, only a lower CRL Number on both lists rejects it.
		if (crl.getThisUpdate().before(cached.getThisUpdate())) {
			return true;
		}
		final var number = crlNumber(crl);
		final var cachedNumber = crlNumber(cached);
		return number != null && cachedNumber != null && number.compareTo(cachedNumber) < 0;
	}

	private static BigInteger crlNumber(X509CRL crl) {
		final var bytes = crl.getExtensionValue(Extension.cRLNumber.getId());
		if (bytes == null) {
			return null;
		}
		try {
			return ASN1Integer.getInstance(JcaX509ExtensionUtils.parseExtensionValue(bytes)).getValue();
		} catch (IOException | RuntimeException malformed) {
			return null; // a broken extension; thisUpdate alone decides
		}
	}

	/** Validates the leaf against the issuer with PKIX revocation checking, using only the given CRL. */
	private static Status judge(X509Certificate leaf, X509Certificate issuer, X509CRL crl) {
		try {
			final var validator = CertPathValidator.getInstance("PKIX");
			final var revocation = (PKIXRevocationChecker) validator.getRevocationChecker();
			// The path holds only the leaf, so ONLY_END_ENTITY covers it. NO_FALLBACK keeps the
			// checker from falling back to OCSP, so only the supplied CRL decides.
			revocation.setOptions(EnumSet.of(
					PKIXRevocationChecker.Option.ONLY_END_ENTITY,
					PKIXRevocationChecker.Option.PREFER_CRLS,
					PKIXRevocationChecker.Option.NO_FALLBACK));
			// The found issuer is the sole trust anchor, with no name constraints. Validation
			// therefore also checks the leaf's own signature and validity, and a failure there
			// ends as UNKNOWN, not REVOKED.
			final PKIXParameters parameters = new PKIXParameters(Set.of(new TrustAnchor(issuer, null)));
			parameters.addCertPathChecker(revocation);
			// The fetched CRL reaches the revocation checker only through this collection store.
			parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(crl))));

			final var path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(leaf));
			validator.validate(path, parameters);
			return Status.GOOD;
		} catch (CertPathValidatorException validation) {
			// Only an explicit REVOKED reason counts as revoked. A stale CRL, a wrong signer or an
			// expired leaf all give UNKNOWN.
			return validation.getReason() == CertPathValidatorException.BasicReason.REVOKED
					? Status.REVOKED : Status.UNKNOWN;
		} catch (GeneralSecurityException notValidated) {
			return Status.UNKNOWN;
		}
	}
}
