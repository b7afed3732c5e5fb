/*
 * Supplies the two RSA operations used by license checking through the BC provider, which the
 * caller must register first. One is block-wise decryption with a public key; the other is
 * SHA1WithRSA verification of a Base64-encoded signature.
 */
package com.privomex.bridenix.crypto;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

import com.bridenix.common.Base64Codec;

public abstract class RsaUtils {
	
	private static String rsaAlgorithm = "RSA";
	private static String providerName = "BC";
	private static String signAlgorithm = "SHA1WithRSA";
	
	/**
	 * RSA解密
	 * <br/>用于解密License文件
	 */
	public static byte[] decrypt(byte[] input, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(rsaAlgorithm, providerName);  
	    cipher.init(Cipher.DECRYPT_MODE, key);  
	    int blockSize = cipher.getBlockSize();  
	    //输出流
	    ByteArrayOutputStream bout = new ByteArrayOutputStream(); 
	    int j = 0;  
	    // Decrypts block-sized slices, each with its own doFinal. For a 256-byte block and 512
	    // input bytes, j runs 0 and 1. Each slice asks for a full block, so the input length is
	    // expected to be a multiple of it.
	    while (input.length - j * blockSize > 0) {  
	        //解密指定长度数据后输出  
	        bout.write(cipher.doFinal(input, j * blockSize, blockSize));  
	        j++;  
	    }
		return bout.toByteArray();
	}
	
	/**
	 * 签名验证
	 * @throws Exception 签名校验异常
	 */
	public static boolean verifySignature(byte[] buffer, String signDataString, PublicKey publicKey) throws Exception {
		Signature signEngine = Signature.getInstance(signAlgorithm, providerName);
		signEngine.initVerify(publicKey);
		signEngine.update(buffer);
		return signEngine.verify(Base64Codec.decode(signDataString.getBytes()));
	}
}
