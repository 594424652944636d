/*
 * Certificate trust checker that defers every decision to the platform's default X509 trust
 * manager, which is found once at construction. If no such manager can be obtained, both check
 * methods reject every chain with a CertificateException, and getAcceptedIssuers returns an empty
 * array.
 */
package com.fenrovio.mauth;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {


	private PlatformSocketFactory socketFactory;

	private final X509TrustManager platformManager;

	PlatformTrustManager(PlatformSocketFactory factory) {

		this.socketFactory = factory;
		this.platformManager = platformTrustManager();

	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
			// A null KeyStore makes the factory load the system's default trusted certificates.
			tmf.init( (KeyStore) null );
			// Takes the first X509TrustManager the factory offers and ignores any others.
			for ( TrustManager tm : tmf.getTrustManagers() ) {
				if ( tm instanceof X509TrustManager ) {
					return (X509TrustManager) tm;
				}
			}
		} catch ( GeneralSecurityException e ) { }
		return null;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		if ( this.platformManager == null ) {
			throw new CertificateException( "No X509TrustManager available" );
		}
		this.platformManager.checkClientTrusted( chain, authType );

	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		if ( this.platformManager == null ) {
			throw new CertificateException( "No X509TrustManager available" );
		}
		this.platformManager.checkServerTrusted( chain, authType );

	}

	public X509Certificate[] getAcceptedIssuers() {

		if ( this.platformManager == null ) {
			return new X509Certificate[0];
		}
		return this.platformManager.getAcceptedIssuers();
	}

}
