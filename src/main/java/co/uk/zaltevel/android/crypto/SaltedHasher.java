package co.uk.zaltevel.android.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SaltedHasher {

    public SaltedHasher() {
        
    }

    /**
     * Hash function that produces a SHA-256 hash of an 8 character random salt, taken from a cryptographically secure pseudorandom number generator, followed by the password provided.
     * 
     * The hash is returned as lowercase hexadecimal, with the salt inserted after the sixth character.
     * 
     * @param password the password to hash
     * @return the salted SHA256 hexadecimal hash of the salt and password provided, with the salt embedded.
     * @throws NoSuchAlgorithmException if SHA-256 is not available
     */
    public String hash(String password) throws NoSuchAlgorithmException {
    	String saltchars = new String("0123456789abcdefghijklmnopqrstuvwxyz");
    	int ncharsin = saltchars.length();
    	String salt = new String();
    	SecureRandom rng = new SecureRandom(); 
    	// Eight iterations, each drawing one of 36 symbols, give an 8-character salt.
    	for (int i=1; i<=8;i++) {
    		salt += saltchars.charAt(rng.nextInt(ncharsin));
    	}
        String s_str = salt + password;
        
        // Create a message digest, MD, to hash the input and salt
        MessageDigest MD = MessageDigest.getInstance("SHA-256");
        MD.reset();
        byte[] bbytes = MD.digest(s_str.getBytes());
        // Width is twice the byte count, so leading zero bytes survive: 32 SHA-256 bytes always
        // give 64 hex digits.
        String formattedsalthash = String.format("%0" + (bbytes.length*2) + "X", new BigInteger(1, bbytes));
        // Result is 72 characters: the first 6 hash digits, the 8 salt characters, then the other
        // 58 digits.
        String dbhash = (new StringBuilder(formattedsalthash).insert(6, salt)).toString().toLowerCase();
        return dbhash;
    }
}
