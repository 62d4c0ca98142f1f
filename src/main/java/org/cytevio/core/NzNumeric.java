package org.cytevio.core;

/**
 * Decodes numerics held as up to four 32-bit words, most significant first, with each word stored
 * little-endian.
 */
public class NzNumeric {
	// Numerics are stored as a sequence of NUMERIC_DIGIT's
    public	static final int	MAX_NUMERIC_DIGIT_COUNT	= 4;
    public	static final int	NUMERIC_DIGIT_SIZE		= 4;	// in bytes 
    public	static final int	NUMERIC_MAX_PRECISION	= 38;

	// Constants
	public static final long	HI32_MASK				= 0xFFFFFFFF00000000L;

    /**
     * Calculates the number of 4 byte parts used for the numeric based on the precision
     * @param  precision precision of the decimal value
     * @return number of elements in the representation of precision
     */
    public static int getNumParts(int precision)
	{
		// There is no three-word form, so precision 19 and above uses four words.
		int numParts = MAX_NUMERIC_DIGIT_COUNT;
		if( precision <= 9 )
		{
			numParts = 1;
		}
		else if( precision <= 18 )
		{
			numParts = 2;
		}
		return numParts;
	}

    /**
     * Formats the given byte array as a string representation of a decimal
     * @param  numericValue byte array 
     * @param  precision precision of the decimal value
     * @param  scale scale 
     * @param  numParts indicates the width of the word representation
     * @return a string representation of a decimal
     * 
     * Conversion uses 128 bit integer arithmetic.
     */
	public static String decodeNumeric(byte value[], int precision, int scale, int numParts) 
	{
		int numDataParts = getNumParts(precision);
		long dataParts[] = new long[MAX_NUMERIC_DIGIT_COUNT];

		for (int i = 0; i < numDataParts; i++)
		{
			// Example: precision 5, scale 2 and bytes C7 CF FF FF give 0xFFFFCFC7, which is
			// -12345, printed "-123.45".
			dataParts[i] = NzTypes.uint32ByteArrAsInt64(value, i * NUMERIC_DIGIT_SIZE);
		}

		// Check the sign(bit 31 of the first word) and use it to
		// determine the filler
		long filler = ((dataParts[0] & 0xFFFFFFFF80000000L)) != 0 ? 0xFFFFFFFFFFFFFFFFL : 0L; 

		// Create a temp array to right-align the data parts in the 128 bit representation
		long tempParts[] = new long[MAX_NUMERIC_DIGIT_COUNT];
		int nIndex = 0;
		int i = 0;

		// Pad the leading words with the sign filler
		for (i = 0; i < MAX_NUMERIC_DIGIT_COUNT - numParts; i++)
		{
			tempParts[nIndex++] = filler;
		}

		// Move the data loaded from the data buffer into the remaining words
		for (i = 0; nIndex < MAX_NUMERIC_DIGIT_COUNT;)
		{
			tempParts[nIndex++] = dataParts[i++];
		}

		// Copy tempParts into dataParts
		System.arraycopy(tempParts, 0, dataParts, 0, MAX_NUMERIC_DIGIT_COUNT);
		StringBuffer decimalString = new StringBuffer(NUMERIC_MAX_PRECISION);

		// Check if the number is negative and negate the number
		boolean isNegative = isNegative(dataParts);
		// Negating the most negative 128-bit value overflows, and the result is then null.
		if( isNegative && negate_128(dataParts) )
		{
			return null;
		}

		int[] digits = new int[NUMERIC_MAX_PRECISION];
		int temp = 0;   // holds the remainder of divide by 10
		int idx = 0;

		// Extract the decimal digits, least significant first
		for (i = 0; i <= NUMERIC_MAX_PRECISION - 1; i++ )
		{
			temp = div10_128(dataParts, dataParts);
			digits[NUMERIC_MAX_PRECISION - i - 1] = temp;
		}

		// Zeros are stripped only left of the units digit: 5 at scale 2 keeps "005" and prints
		// "0.05".
		boolean stripping = true;
		for (i = 0; i <= NUMERIC_MAX_PRECISION - 1; i++ )
		{
			// Skip leading zeros or those to the left of the .
			if( i < (NUMERIC_MAX_PRECISION - scale - 1) && 
				stripping && digits[i] == 0)
			{
				continue;
			}
			stripping = false;
			decimalString.append( (char)( digits[i] + '0') );
		}

		int endOfAd = decimalString.length();

		// Construct a new StringBuffer based on the length of the previous
		// StringBuffer, with space for the sign and the dot.
		StringBuffer resultString = new StringBuffer(endOfAd + 2);

		// If negative, append the beginning notation
		if (isNegative)
		{
			resultString.append('-');
		}

		// If scale is not 0, then there are decimal places
		if ( scale != 0)
		{
			int lenWholeNumber = endOfAd - scale;

			resultString.append(decimalString.substring(0, lenWholeNumber));

			resultString.append('.');

			resultString.append(decimalString.substring(lenWholeNumber, lenWholeNumber+scale));
		}
		else
		{
			resultString.append(decimalString);
		}

		return resultString.toString();
	}

	/**
	 * Divide the 128 bit value in dividend by 10, store the quotient in quotient
	 * and return the remainder. dividend and quotient may be the same array.
	 */
    static int div10_128(long dividend[], long quotient[])
	{
		int normRem = 0;
		long tmp;

		tmp = 0;
		for (int i = 0; i < MAX_NUMERIC_DIGIT_COUNT; i++)
		{
			// The carried remainder is below 10, so tmp stays under 10·2^32 and each quotient fits
			// in 32 bits.
			tmp = dividend[i] + ((long)normRem << 32);		
			if(tmp != 0)
			{
				quotient[i] = tmp / 10;		
				normRem = (int)(tmp % 10);	
			}
			else
			{
				quotient[i] = 0;
				normRem = 0;
			}
		}
		return normRem;
	}


	// True if the sign bit of the top word is set
	static boolean isNegative( long quad[] )
	{
		// The int cast tests bit 31 only and ignores the upper half of the long, such as the
		// all-ones filler.
		return ((int)quad[0] & 0x80000000) != 0;
	}

	/**
	 * Negate a 128 bit value.
	 */
    static boolean negate_128(long quad[])
	{
		for (int i = 0; i < MAX_NUMERIC_DIGIT_COUNT; i++)
		{
			quad[i] = (~(int)quad[i]) & 0xFFFFFFFFL;
		}

		return inc_128(quad);
	}

	/**
	 * Increment a 128 bit value by 1.
	 */
	static boolean inc_128(long quad[])
	{
		int i = MAX_NUMERIC_DIGIT_COUNT;
		int j = 1;
		long tmp;
		boolean neg = isNegative( quad );

		// Carry runs from the least significant word, index 3, upward and stops at the first word
		// that does not pass 32 bits.
		while (i != 0 && j != 0)
		{
			i--;
			tmp = quad[i] + 1;
			j = ((tmp & HI32_MASK) != 0) ? 1 : 0;
			quad[i] = tmp & 0xFFFFFFFFL;
		}

		// Overflow only occurs if positive to negative, or
		// negative to positive.

		if (!neg)
		{
			// True means a non-negative value wrapped to negative; a negative input never reports
			// overflow.
			return isNegative(quad);
		}
		else
		{
			return false;
		}
	}

}
