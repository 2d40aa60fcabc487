package com.nornera.android.core.util;

import java.text.Normalizer;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Collection of utility methods used all over the SDK.
 */
public final class Utils
{
    private static final Pattern combiningMarksPattern
	    = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private Utils()
    {
    }

    public static boolean bitMaskContainsFlag(int flagMask, int flag)
    {
        return (flagMask & flag) != 0;
    }

    public static boolean equals(Object o1, Object o2)
    {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Removes accents from characters in a string.
     *
     * @param value String where accents will be ignored
     * @return String without accents
     */
	public static String stripAccents(String value)
	{
		String result = value;
		if(value != null)
        {
            String nfdNormalizedString = Normalizer.normalize(result, Normalizer.Form.NFD);
        	// Decomposing first lets stripping the marks turn "é" into "e". Characters without a
        	// decomposition, such as "ø", are left unchanged.
        	result = combiningMarksPattern.matcher(nfdNormalizedString).replaceAll("");
        }
        
        return result;
	}
    
    /**
     * Generates a random identifier
     *
     * @return Random generated identifier
     */
    public static String generateIdentifier()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Generates a random alphanumeric string
     *
     * @return Random generated alphanumeric string
     */
    public static String generateRandomAlphaNumString(int length)
    {
        StringBuilder randomString = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz1234567890";

        Random rand = new Random();
        while (randomString.length() < length)
        {
            // nextFloat is below 1, so index stays within 0 to 35. A length of zero or less
            // returns an empty string. java.util.Random is not meant for secrets.
            int index = (int) (rand.nextFloat() * chars.length());
            randomString.append(chars.charAt(index));
        }

        return randomString.toString();
    }
}
