/*
 * Tests RsaUtils with one in-memory RSA key pair: decrypting with the public key what the private
 * key encrypted block by block, and checking SHA1withRSA signatures given as Base64 text.
 */
package com.privomex.bridenix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class RsaUtilsTest {

	/** A throwaway key pair, made in memory for RsaUtils alone. */
	private static KeyPair keyPair;

	@BeforeClass
	public static void makeKeys() throws Exception {
		// Must run before the cipher is requested from provider BC.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	@Test
	public void decryptsEveryBlock() throws Exception {
		Cipher cipher = Cipher.getInstance("RSA", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
		// On an encrypting cipher this is one block's plaintext size, so data spans exactly two
		// blocks, each with its own doFinal.
		int plainBlock = cipher.getBlockSize();
		byte[] data = new byte[2 * plainBlock];
		for (int i = 0; i < data.length; i++) {
			// Letters a to z repeat, so data[27] is 'b'.
			data[i] = (byte) ('a' + i % 26);
		}
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		encrypted.write(cipher.doFinal(data, 0, plainBlock));
		encrypted.write(cipher.doFinal(data, plainBlock, plainBlock));

		// The ciphertexts sit back to back, so decrypt must split them per block and join both
		// plaintexts.
		assertArrayEquals(data, RsaUtils.decrypt(encrypted.toByteArray(), keyPair.getPublic()));
	}

	@Test
	public void verifiesOnlyTheSignedData() throws Exception {
		byte[] data = "LICENSETYPE=1".getBytes();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keyPair.getPrivate());
		signer.update(data);
		String signature = Base64.getEncoder().encodeToString(signer.sign());

		assertTrue(RsaUtils.verifySignature(data, signature, keyPair.getPublic()));
		// The same signature over changed data must fail.
		assertFalse(RsaUtils.verifySignature("LICENSETYPE=2".getBytes(), signature, keyPair.getPublic()));
	}
}
