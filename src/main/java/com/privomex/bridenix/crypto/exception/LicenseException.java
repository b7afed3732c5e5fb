package com.privomex.bridenix.crypto.exception;

/**
 * A checked exception raised when a license check fails, carrying an optional message.
 */
public final class LicenseException extends Exception {

	private static final long serialVersionUID = 1517853855212830895L;
	public LicenseException(){}
	
	public LicenseException(String msg){
		super(msg);
	}
}
