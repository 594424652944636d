/*
 * Checked exception that carries only a message and adds no further state.
 */
package com.fenrovio.mauth;

public final class AuthException extends Exception {
	public AuthException( String message ) {
		super( message );
	}
}
