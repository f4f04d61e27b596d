package pl.ralronix.automodpack_core.protocol;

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

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;

/** Keys, certificates and CRLs made for the tests with the relocated BouncyCastle builders. */
final class TestPki {

	static final String CA = "CN=Test CA";

	private TestPki() {
	}

	static KeyPair keys() throws Exception {
		return KeyPairGenerator.getInstance("EC").generateKeyPair();
	}

	/** A certificate valid for a day, with a cRLDistributionPoint when {@code crlUrl} is not null. */
	static X509Certificate certificate(final String subject, final PublicKey key, final PrivateKey signer, final long serial, final String crlUrl) throws Exception {
		final var now = Instant.now();
		final var builder = new JcaX509v3CertificateBuilder(new X500Name(CA), BigInteger.valueOf(serial),
				Date.from(now.minusSeconds(3600)), Date.from(now.plusSeconds(86400)), new X500Name(subject), key);
		if (crlUrl != null) {
			final var name = new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl)));
			builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(name, null, null)}));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
	}

	/** A DER CRL of the test CA, issued at {@code thisUpdate}, that revokes the given serials. */
	static byte[] crl(final PrivateKey signer, final Instant thisUpdate, final long... revoked) throws Exception {
		final var builder = new X509v2CRLBuilder(new X500Name(CA), Date.from(thisUpdate));
		builder.setNextUpdate(Date.from(Instant.now().plusSeconds(86400)));
		for (final long serial : revoked) {
			builder.addCRLEntry(BigInteger.valueOf(serial), Date.from(thisUpdate), CRLReason.keyCompromise);
		}
		return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)).getEncoded();
	}
}
