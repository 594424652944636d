package com.fenrovio.mauth;

import java.util.Random;

/**
 * A simple random ID generator
 * 
 * 
 */
public final class RandomIdGenerator {
	
	/**
	 * Characters an id is made of: digits and lowercase letters.
	 * @return char[]
	 */
    private static final char[] alphabet = new char[36];
    static {
        // Indices 0 to 9 hold '0' to '9' and indices 10 to 35 hold 'a' to 'z'. Index 10 is 'a' and
        // index 35 is 'z'.
        for ( int i = 0 ; i < 10 ; i++ ) {
            alphabet[i] = (char)('0'+i);
        }
        for ( int i = 10 ; i < 36 ; i++ ) {
            alphabet[i] = (char)('a'+i-10);
        }
    }
    
    /**
     * Randomizer for the result string
     * @return Random
     */
    private final Random random;
    /**
     * Result character array
     * @return char[]
     */
    private final char[] buffer;
    
    public RandomIdGenerator() {
        super();
        random = new Random();
        buffer = new char[32];
    }
    
    /**
     * Generate a random id.
     */
    public final String generate() {
        // Each call draws 32 characters uniformly from the 36. The buffer is shared, so one
        // instance should not be used by several threads at once.
        for ( int i = 0 ; i < buffer.length ; i++ ) {
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String( buffer );
    }
    
}
