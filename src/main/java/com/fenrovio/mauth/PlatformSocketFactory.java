package com.fenrovio.mauth;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * A Factory for Apache HTTP stack connections so that we can make SSL connections without
 * requiring user interaction.
 * 
 */
public final class PlatformSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * Construct a new SSL socket factory that trusts what the platform trusts.
	 * 
	 * @param truststore - The keystore to draw certificates from
	 * @throws KeyManagementException 
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 * @throws UnrecoverableKeyException 
	 */
	public PlatformSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {					
		super(truststore);
		// Use the platform's default trust managers to validate server certificates.
		this.sslContext.init(null, null, null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		return this.sslContext.getSocketFactory().createSocket();
	}
	
	@Override
	public final Socket createSocket(final Socket socket, String host, int port, boolean autoClose) throws IOException {
		final SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
