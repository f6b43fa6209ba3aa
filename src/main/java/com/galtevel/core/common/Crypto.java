/*
 * Builds an RSA public key from Base64 modulus and exponent constants, plus two AES-256 key/IV
 * pairs, each cut from a SHA-384 digest. One pair comes from a 32-character random string made per
 * instance, the other from a fixed string constant. The public methods turn text into Base64
 * ciphertext and back with AES/CBC/PKCS7Padding or RSA/ECB/PKCS1Padding, and the RSA private key
 * is rebuilt from CRT constants on every RSA decryption. The AES methods also store the Base64
 * form of the key they used in mAesKey or mWebAesKey, so the two key getters return null until a
 * matching call has run. Cipher failures are printed and leave the result null.
 */
package com.galtevel.core.common;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.EncodingUtils;

public class Crypto{
 	
	/**
	 * Derived from mRandomKey in init, so it differs per instance; text encrypted with the non-web
	 * AES methods decrypts only with that same Crypto instance.
	 */
	private AESKeyPair mAESKeyPair;
	
	private String mRandomKey;
	
	private PublicKey mRSAPublicKey;
	
	/**
	 * Derived from a string constant, so every instance holds the same bytes and any instance can
	 * decrypt what another produced with the web methods.
	 */
	private AESKeyPair mWebAESKeyPair;
    
    /**
     * Set as a side effect of encryptAESToString or decryptAESToString; null before either has
     * run.
     */
    private String mAesKey;
    
    private String mWebAesKey;
	
	private static final String ALGORITHM = "AES";
	
	private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
	
	private static final String RSA_MODULUS = "ner1+eWrqnDcZ6UNp1i31NROAMCXo6W5I0w7+za1XxLAw/vnaL7EqAj8wftOch2as545wGQGd4fp4YyynJ2fvddDzh0vGnhblgkZRSdyAq76VIQmy6TdrpWETBU9VrQBzfSb0OkM6LGtxOiPIZMI3SP8NyIRgaQTfxZXMiJbqdk=";
	
	private static final String RSA_EXPONENT = "AQAB";
	
	private static final String privateExponent = "hE+e9FgIMvAI2xYhkHr2221eRacX5lct/XMcNmkqIZRWyl4/DzX3E0ska2sh2N8RBTmm7ZlhCblorj/yTuKKOXUnXXIpF87c2gLAC0+NUXit2Bjg8erKEOvdBbgOx0lEgqPn32eKv7nKvsNjSN2Pu4q7a3ivQ20fqN5ASzvN5AE=";
	
	private static final String primeExponentP = "1q7LIsUDm4NYz2z95knCvJg9srE8cpCNHkYKStE4qI/TExt3I4/cyNj4omqg79ktn38soniuI6stRoSiZMR1SQ==";
	
	private static final String primeExponentQ = "SRER0A/ptszDVE/4J9VCOFIBvDx5vKxImnEgM5HOMH/9FdWbMop+NJJmW19XoBKm8B7j4+rq5rsR6i1QHbHqAQ==";

	private static final String INVERSEQ = "o3k0ERv5ucBxVGbG3XdJcB1d2gXgFmQNY1k36hT5PURTh0izyb2UZ/dLm4K3FJvOFe8LsvwIJf2NG1IPoKUR0Q==";
	
	private static final String primeP = "2dBEXNlxp0rilaXgC9MgE0HDBMeAdwJzshjNvRuiDHA0ElXwIraZixoQSUCFhUT8CyG3D4lswRshrHjhPVVMmQ==";
	
	private static final String primeQ = "uZqAcqRBKHf2zXe/x51Z6dDKFWowq9Z1EpeP9lXoDNdptly51GXFudWPk3cFJ2Uev1z+XGLlQ+3UE1xrv5BPQQ==";
	
	public Crypto(){
		init();
	}
	
	private void init(){
		// Order matters: generateAESKeyPair reads mRandomKey through getmRandomKey, so the random
		// key must be set first.
		setmRandomKey(generateRandomKey());
		mRSAPublicKey = generatePublicKey();
		mAESKeyPair = generateAESKeyPair();
		mWebAESKeyPair = generateWebAESKeyPair();
	}
	

	private PublicKey generatePublicKey(){
		// Signum 1 makes BigInteger read the decoded bytes as an unsigned magnitude, so a leading
		// byte with its high bit set does not give a negative modulus.
		BigInteger modules = new BigInteger(1, Base64.decode(RSA_MODULUS, Base64.DEFAULT)); 
	    BigInteger exponent = new BigInteger(1, Base64.decode(RSA_EXPONENT, Base64.DEFAULT)); 
	    RSAPublicKeySpec pubks = new RSAPublicKeySpec(modules,exponent);
	    KeyFactory keyFactory;
	    PublicKey publicKey = null;
	    try {
	    	keyFactory = KeyFactory.getInstance("RSA");
	    	publicKey = keyFactory.generatePublic(pubks);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	    // Null if the key factory fails; encryptRSAToString then fails in cipher.init, and that
	    // exception is caught there.
	    return publicKey;
	}
	
	private PrivateKey generatePrivateKey(){
		BigInteger modules = new BigInteger(1, Base64.decode(RSA_MODULUS, Base64.DEFAULT)); 
	    BigInteger exponent = new BigInteger(1, Base64.decode(RSA_EXPONENT, Base64.DEFAULT)); 
	    
	    BigInteger privateExp = new BigInteger(1, Base64.decode(privateExponent, Base64.DEFAULT));
	    BigInteger p = new BigInteger(1, Base64.decode(primeP, Base64.DEFAULT));
	    BigInteger q = new BigInteger(1, Base64.decode(primeQ, Base64.DEFAULT));
	    BigInteger pe = new BigInteger(1, Base64.decode(primeExponentP, Base64.DEFAULT));
	    BigInteger qe = new BigInteger(1, Base64.decode(primeExponentQ, Base64.DEFAULT));
	    BigInteger cof = new BigInteger(1, Base64.decode(INVERSEQ, Base64.DEFAULT));

	    // CRT form, in the spec's order: modulus, public exponent, private exponent, p, q, the two
	    // prime exponents and the CRT coefficient, all decoded the same unsigned way.
	    RSAPrivateCrtKeySpec privks = new RSAPrivateCrtKeySpec(modules,exponent, privateExp, p, q, pe, qe, cof);
	    KeyFactory keyFactory;
	    PrivateKey privateKey = null;
	    try {
	    	keyFactory = KeyFactory.getInstance("RSA");
	    	privateKey = keyFactory.generatePrivate(privks);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	    return privateKey;
	}
	
	private String generateRandomKey(){
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        kgen.init(256); 
        SecretKey skey = kgen.generateKey();
        // A 256-bit key is 32 bytes, whose Base64 text is 44 characters (ceil(32/3)*4 = 44);
        // substring keeps the first 32, so the characters of this string, not the raw key bytes,
        // are what gets hashed later.
        return Base64.encodeToString(skey.getEncoded(), Base64.NO_WRAP).substring(0, 32);
	}
	
	private AESKeyPair generateWebAESKeyPair(){
		byte[] key, iv;
		key = new byte[32];
		iv = new byte[16];
		// SHA-384 gives 48 bytes: bytes 0 to 31 become the 32-byte AES-256 key and bytes 32 to 47
		// become the 16-byte IV, one AES block.
		byte[] result = encryptSHA384("qUZzuhyUaTAsHDhEVyQw820TEXPHrHPO");
		int loop;
		for(loop = 0; loop < 32; loop ++){
			key[loop] = result[loop];
		}
		for(loop = 32; loop < 32+16; loop ++){
			iv[loop-32] = result[loop];
		}
		return new AESKeyPair(key, iv);
	}
	
	private AESKeyPair generateAESKeyPair(){
		byte[] key, iv;
		key = new byte[32];
		iv = new byte[16];
		// Same split as generateWebAESKeyPair, but over the per-instance random string, so this
		// pair changes with every new Crypto.
		byte[] result = encryptSHA384(getmRandomKey());
		int loop;
		for(loop = 0; loop < 32; loop ++){
			key[loop] = result[loop];
		}
		for(loop = 32; loop < 32+16; loop ++){
			iv[loop-32] = result[loop];
		}
		return new AESKeyPair(key, iv);
	}
	
	public String encryptRSAToString(String plainData) {
		byte[] encryptData = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mRSAPublicKey);
			// getBytes uses the platform default charset, while decryptRSAToString reads the
			// result as UTF-8; PKCS1 padding limits the input to the modulus size in bytes minus
			// 11.
			encryptData = cipher.doFinal(plainData.getBytes()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}
	
	public String decryptRSAToString(String encryptedData) {
		byte[] decryptData = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// The private key is rebuilt from the constants on every call rather than cached.
			cipher.init(Cipher.DECRYPT_MODE, generatePrivateKey());
			decryptData = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EncodingUtils.getString(decryptData, "UTF-8");
	}
	
	
	public String getWebAesKey(){
		return mWebAesKey;
	}
	
	public String getAesKey(){
	    return mAesKey;
	}
	
	public String encryptWebAESToString(String plainData) {
		String value = null;
		Cipher ecipher;
		try {
			ecipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec mKey = new SecretKeySpec(mWebAESKeyPair.mKey, ALGORITHM);
		    IvParameterSpec mIV = new IvParameterSpec(mWebAESKeyPair.mIV);
		    ecipher.init(Cipher.ENCRYPT_MODE, mKey, mIV);
			mWebAesKey = Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
            // Key and IV never change for an instance, so the same plaintext always gives the same
            // Base64 text; NO_WRAP output matches the NO_WRAP decode in decryptWebAESToString.
            value = Base64.encodeToString(ecipher.doFinal(plainData.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String encryptAESToString(String plainData) {
		String value = null;
		Cipher ecipher;
		try {
			ecipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec mKey = new SecretKeySpec(mAESKeyPair.mKey, ALGORITHM);
		    IvParameterSpec mIV = new IvParameterSpec(mAESKeyPair.mIV);
		    ecipher.init(Cipher.ENCRYPT_MODE, mKey, mIV);
			mAesKey = Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
            value = Base64.encodeToString(ecipher.doFinal(plainData.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String decryptAESToString(String encryptedData) {
		String value = null;
		Cipher dcipher;
		try {
			dcipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec mKey = new SecretKeySpec(mAESKeyPair.mKey, ALGORITHM);
		    IvParameterSpec mIV = new IvParameterSpec(mAESKeyPair.mIV);
		    dcipher.init(Cipher.DECRYPT_MODE, mKey, mIV);
		    mAesKey = Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
            // A wrong key, damaged data or bad padding makes doFinal throw; the exception is
            // caught, so the method returns null.
            value = EncodingUtils.getString(dcipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String decryptWebAESToString(String encryptedData) {
		String value = null;
		Cipher dcipher;
		try {
			dcipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec mKey = new SecretKeySpec(mWebAESKeyPair.mKey, ALGORITHM);
		    IvParameterSpec mIV = new IvParameterSpec(mWebAESKeyPair.mIV);
		    dcipher.init(Cipher.DECRYPT_MODE, mKey, mIV);
		    mWebAesKey = Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
            value = EncodingUtils.getString(dcipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP)), "UTF-8");
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private byte[] encryptSHA384(String plainData) {
        MessageDigest md = null;
        byte[] data = null;
		try {
			md = MessageDigest.getInstance("SHA-384");
			// Hashes the default-charset bytes of the text and returns the 48-byte digest, or null
			// if SHA-384 is unavailable.
			md.update(plainData.getBytes());
			data = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}

	public String getmRandomKey() {
		return mRandomKey;
	}

	public void setmRandomKey(String mRandomKey) {
		this.mRandomKey = mRandomKey;
	}
	
	/**
	 * Holds the arrays by reference without copying; the cipher methods read mKey and mIV
	 * directly.
	 */
	class AESKeyPair{
		byte[] mKey;
		byte[] mIV;
		AESKeyPair(byte[] key, byte[] IV){
			mKey = key;
			mIV = IV;
		}
	}
}
