package com.bridenix.common;

public final class Base64Codec {

    // Used to chunk into 76 character blocks
    private static int chunkSize             = 76;
    private static byte[] chunkSeparator     = "\r\n".getBytes();

    private static int byteMask              = 0xFF;
    private static int alphabetSize          = 64;

    private static int bitsPerByte           = 8;
    private static int bitsPerShort          = 16;
    private static int bitsPerTriplet        = 24;
    private static int octetsPerQuad         = 4;

    // The mask used for checking the high-order bit.
    private static int highBitMask           = -128;

    // This is the padding byte. Used to signal that a quad
    // does not have enough information to represent the trailing
    // bits in source triplet.
    private static byte paddingByte          = (byte) '=';

    // Lookup tables used to map a symbol to its numeric equivalent.
    // Symbol table for encoding
    private static byte[] encodeTable;
    // Symbol table for decoding
    private static byte[] decodeTable = new byte[255];

    static {
        /**
         *         ****  These are the symbols used for encoding ****
         *        |
         *   Value     Symbol
         *  ---------|--------------
         *        0       A
         *        1       B
         *        2       C
         *        3       D
         *        4       E
         *        5       F
         *        6       G
         *        7       H
         *        8       I
         *        9       J
         *        10      K
         *        11      L
         *        12      M
         *        13      N
         *        14      O
         *        15      P
         *        16      Q
         *        17      R
         *        18      S
         *        19      T
         *        20      U
         *        21      V
         *        22      W
         *        23      X
         *        24      Y
         *        25      Z
         *        26      a
         *        27      b
         *        28      c
         *        29      d
         *        30      e
         *        31      f
         *        32      g
         *        33      h
         *        34      i
         *        35      j
         *        36      k
         *        37      l
         *        38      m
         *        39      n
         *        40      o
         *        41      p
         *        42      q
         *        43      r
         *        44      s
         *        45      t
         *        46      u
         *        47      v
         *        48      w
         *        49      x
         *        50      y
         *        51      z
         *        52      0
         *        53      1
         *        54      2
         *        55      3
         *        56      4
         *        57      5
         *        58      6
         *        59      7
         *        60      8
         *        61      9
         *        62      +
         *        63      /
         *
         */
        //Build the lookup table for decoding
        for(int i=0; i<255; i++){
            decodeTable[i] = -1;
        }

        //'A' is Base64 value (0)
        int A = (byte)'A';
        //'Z' is Base64 value (25)
        int Z = (byte)'Z';

        //Set decode values for 0-25
        for(int i = Z; i >= A; i--){
            int decodeOffset = i-A;
            decodeTable[i]=(byte)decodeOffset;
        }

        //'a' is Base64 value (26)
        int a = (byte)'a';
        //'z' is Base64 value (51)
        int z = (byte)'z';

        //Set decode values for 26-51
        for(int i = z; i >= a; i--){
            int decodeOffset = i-a;
            decodeTable[i]=(byte)(decodeOffset + 26);
        }

        //'0' is Base64 value (52)
        int zero  = (byte)'0';
        //'9' is Base64 value (61)
        int nine = (byte)'9';

        //Set decode values for 52-61
        for(int i = nine; i >= zero; i--){
            int decodeOffset = i-zero;
            decodeTable[i]=(byte)(decodeOffset + 52);
        }

        // '+' is Base 64 value (62)
        decodeTable[(byte)'+'] = 62;
        // '/' is Base 64 value (63)
        decodeTable[(byte)'/'] = 63;


        //Build the lookup table for encoding
        encodeTable = new byte[alphabetSize];

        //Set encode values for 0-25
        for(int i=0; i<=25; i++){
            encodeTable[i] = (byte)(i+A);
        }

        //Set encode values for 26-51
        for(int i=26, j=0; i<=51; i++, j++){
            encodeTable[i] = (byte)(j+a);
        }

        //Set encode values for 52-61
        for(int i=52, j=0; i<=61; i++, j++){
            encodeTable[i] = (byte)(j+zero);
        }

        // '+' is Base 64 value (62)
        encodeTable[62] = (byte) '+';
        // '/' is Base 64 value (63)
        encodeTable[63] = (byte) '/';
    }

    /**
     * Returns whether or not the <code>octect</code> is in the
     * base 64 alphabet.
     *
     * @param octect The value to test
     * @return <code>true</code> if the value is defined in the
     *         the base 64 alphabet, <code>false</code> otherwise.
     */
    private static boolean isBase64Octet(byte octect){
    	if(octect == paddingByte){
    		return true;
    	}else if(octect >= 0 && decodeTable[octect] != -1){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Tests a given byte array to see if it contains
     * only valid characters within the Base64 alphabet.
     *
     * @param arrayOctect byte array to test
     * @return <code>true</code> if all bytes are valid characters in the Base64
     *          alphabet or if the byte array is empty; false, otherwise
     */
    public static boolean isBase64(byte[] arrayOctect){
    	//shave off whitespace
		byte[] bData = new byte[arrayOctect.length];
		int bDataLen = 0;
		for(int i = 0; i < arrayOctect.length;i++){
			switch(arrayOctect[i]){
				case(0x09):
				case(0x0a):
				case(0x0d):
				case(0x20):
					break;
				default:
					bData[bDataLen++] = arrayOctect[i];
			}
		}
		byte[] newData = new byte[bDataLen];
		System.arraycopy(bData,0,newData,0,bDataLen);
		arrayOctect = newData;
    	
    	
    	int length = arrayOctect.length;
    	if(length == 0){
    		return true;
    	}
		for(int i = 0; i < length; i++){
			if(Base64Codec.isBase64Octet(arrayOctect[i])){
				continue;
			}else{
				return false;
			}
		}
		return true;
	}


	/**
     * Encodes the specified binary data into base64 without chunking.
     * @param binaryData byte array containing binary data
     * @return a byte array containing Base64 characters
     */
    private static byte[] encode(byte[] binaryData){
    	return encodeWithChunking(binaryData, false);
	}
	
	/**
	 * Encodes the specified binary data into base64 with chunking.
	 * @param binaryData byte array containing binary data
	 * @return a byte array containing Base64 characters
	 */
	
	private static byte[] encodeChunked(byte[] binaryData){
		return encodeWithChunking(binaryData, true);
	}

    /**
     * Encodes a Object using the base64 algorithm but
     * does not chunk the output.
     *
     * @param pObject Object to encode:  byte[]
     * @return The <code>byte</code> array containing the
     *         encoded data.
     */
    private Object encodeObject(Object pObject) throws Exception {
        if(!(pObject instanceof byte[])){
        	throw new Exception("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encodeWithChunking(((byte[])pObject), false);
	}
    
	/**
	 * Encodes a byte[] containing
	 * binary data, into a byte[] containing Base64 characters in Unchunked form.
	 * @param pArray a byte array containing binary data
	 * @return A byte array containing only Base64 character data
	 */
    private static byte[] encodeUnchunked(byte[] pArray){
    	return encodeWithChunking(pArray, false);
	} 
    
    /**
     * Encodes a byte[] containing binary data,
     * into a byte[] containing character data in Base64 form.
     * Optionally, a separator can be inserted
     * after each chunkSize character line.
     *
     * @param binaryData a byte array containing binary data
     * @param isChunked  control for
     *                   chunking output
     * @return a byte array containing only Base64 characters
     */
    private static byte[] encodeWithChunking(byte[] binaryData, boolean isChunked){

        int lengthDataBits = binaryData.length * bitsPerByte;
        int fewerThan24bits = (lengthDataBits % bitsPerTriplet);
        int numberTriplets = (lengthDataBits / bitsPerTriplet);
        int nbrChunks = 0;
        int encodedDataLength = 0;

        //determine whether we need to add padding
        if(fewerThan24bits != 0){
        	//add extra quantum
        	encodedDataLength = (numberTriplets + 1) * octetsPerQuad;
        }else{
        	encodedDataLength = (numberTriplets) * octetsPerQuad;
        }

        //determine whether we need to chunk the output
        if(isChunked){
        	nbrChunks = (0 == chunkSeparator.length ? 0 : (int)Math.ceil((float)encodedDataLength/chunkSize));
        	encodedDataLength += (nbrChunks) * (chunkSeparator.length);
        }


        byte encodedData[] = new byte[encodedDataLength];
        byte b1, b2, b3;
        byte val1, val2, val3;

        int encodedIndex = 0;
        int binaryDataIndex = 0;
        int i = 0;
        int nextSeparatorIndex = chunkSize;
        int chunksSoFar = 0;

        for(i=0; i<numberTriplets; i++){
            b1 = binaryData[binaryDataIndex++];
            b2 = binaryData[binaryDataIndex++];
            b3 = binaryData[binaryDataIndex++];

            val1 = (byte)((b1 & highBitMask)==0 ? b1>>2 : (b1>>2) ^ 0xC0);
            val2 = (byte)((b2 & highBitMask)==0 ? b2>>4 : (b2>>4) ^ 0xF0);
            val3 = (byte)((b3 & highBitMask)==0 ? b3>>6 : (b3>>6) ^ 0xFC);

            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[val2 | ((b1<<4) & 0x3F)];
            encodedData[encodedIndex++] = encodeTable[((b2<<2) & 0x3F) | val3];
            encodedData[encodedIndex++] = encodeTable[b3 & 0x3F];

            //Are we at a chunk separator point?
            if(isChunked && (encodedIndex == nextSeparatorIndex)){
            	System.arraycopy(chunkSeparator,0,encodedData,encodedIndex,chunkSeparator.length);
            	chunksSoFar++;
            	nextSeparatorIndex = (chunkSize * (chunksSoFar + 1)) + (chunksSoFar * chunkSeparator.length);
            	encodedIndex += chunkSeparator.length;
            }
        }

        // form final integral triplet, and add padding
        i = binaryDataIndex;

        // Are there 1 byte of bits left over?
        if (fewerThan24bits == bitsPerByte) {
        	b1 = binaryData[i];

        	val2 = (byte)((b1 & 0x03) << 4 );

        	val1 = (byte)((b1 & highBitMask)==0 ? b1>>2 : (b1>>2) ^ 0xC0);

        	encodedData[encodedIndex++] = encodeTable[val1];
        	encodedData[encodedIndex++] = encodeTable[val2];
        	encodedData[encodedIndex++] = paddingByte;
        	encodedData[encodedIndex++] = paddingByte;
        }

        // 2 bytes left over
        else if (fewerThan24bits == bitsPerShort) {
        	b1 = binaryData[i];
        	b2 = binaryData[i + 1];

        	val3 = (byte)((b2 & 0x0F) << 2);
        	val2 = (byte)((b2 & highBitMask)==0 ? b2>>4
        										: (b2>>4) ^ 0xF0);
        	val1 = (byte)((b1 & highBitMask)==0 ? b1>>2
        										: (b1>>2) ^ 0xC0);

        	encodedData[encodedIndex++] = encodeTable[val1];
        	encodedData[encodedIndex++] = encodeTable[val2 | ((b1 & 0x03) << 4)];
        	encodedData[encodedIndex++] = encodeTable[val3];
        	encodedData[encodedIndex++] = paddingByte;
        }

        //Check for the final separator
        if(isChunked && (chunksSoFar < nbrChunks)){
        	System.arraycopy(chunkSeparator,0,encodedData,encodedDataLength - chunkSeparator.length ,chunkSeparator.length);
        }

        return encodedData;
	}

	/**
	 * Decodes Base64 data into octects
	 * @param base64Data Byte array containing Base64 data
	 * @return Array whose size is (3/4) of length of Array.
	 */
	
	public static byte[] decode(byte[] base64Data){
	  
	   //drop characters outside the base64 alphabet
	   base64Data = Base64Codec.discardNonBase64(base64Data);
	   
	   if(base64Data.length == 0){
			return new byte[0];
	   }
	   
	   //pad unpadded input with two or three characters left over to a whole quadruple
	   if(base64Data.length % 4 > 1){
		   byte[] paddedData = java.util.Arrays.copyOf(base64Data, base64Data.length + 4 - base64Data.length % 4);
		   java.util.Arrays.fill(paddedData, base64Data.length, paddedData.length, paddingByte);
		   base64Data = paddedData;
	   }
	   
	   //The number of quadruples of base64 characters
	   int numberQuadruple = (int)(base64Data.length/4);
	   //The index of the current quadruple of base64 characters
       int encodedIndex = 0;
       //The index of the current decoded data
       int dataIndex = 0;

	   //Last nonEquality index
	   int lastNonEqualityIndex = base64Data.length;

	   /*
	    * Find the last slot which is not equality,
	    */
	   do{
		   if(base64Data[lastNonEqualityIndex-1] != paddingByte){
			   break;
		   }
	   }while(--lastNonEqualityIndex != 0);
	   
	   //If we exhausted the entire list, the source packet is bogus
	   if(lastNonEqualityIndex == 0){
		   return new byte[0];
	   }
        
	   //The final number of bytes in our decoded data
	   byte[] decodedData = new byte[lastNonEqualityIndex - numberQuadruple];


	   //for transfer
	   byte b3 = 0;
	   byte b4 = 0;
	   byte d1 = 0;
	   byte d2 = 0;
	   byte d3 = 0;
	   byte d4 = 0;

	   for(int i=0;i<numberQuadruple;i++){

		   encodedIndex = i<<2; //Multiply by 4
		   b3 = base64Data[(encodedIndex)+2];
		   b4 = base64Data[(encodedIndex)+3];
		   
		   d1 = decodeTable[base64Data[(encodedIndex)]];
		   d2 = decodeTable[base64Data[(encodedIndex)+1]];

		   if(b3 == paddingByte){
			   //output 1
			   decodedData[dataIndex] = (byte)(d1<<2 | d2>>4);
		   }else if(b4 == paddingByte){
			   d3 = decodeTable[b3];
			   //output 1, 2
			   decodedData[dataIndex] = (byte)(d1<<2 | d2>>4);
			   decodedData[dataIndex+1] = (byte)(((d2 & 0x0F)<<4) |((d3>>2) & 0x0F));
		   }else{
			   d3 = decodeTable[b3];
			   d4 = decodeTable[b4];
			   //output 1, 2, 3
			   decodedData[dataIndex] = (byte)(d1<<2 | d2>>4);
			   decodedData[dataIndex+1] = (byte)(((d2 & 0x0F)<<4) |((d3>>2) & 0x0F));
			   decodedData[dataIndex+2] = (byte)((d3<<6) | d4);
		   }

		   dataIndex+=3;
	   }

	   return decodedData;
    }
        
    /**
     * Remove whitespace from MIME containing encoded Base64 data.
     * 
     * @param data  the byte array of base64 data (with WS)
     * @return      the byte array of base64 data (without WS)
     */
    private static byte[] removeWhiteSpace(byte[] data) {
        int newLength = 0;
        byte[] newData = new byte[data.length];
        for (int i = 0; i < data.length; i++){
           switch (data[i]){
           case(0x09):
           case(0x0a):
           case(0x0d):
           case(0x20):
              break;
           default:
              newData[newLength++] = data[i];
           }
        }

        byte[] cleanedData = new byte[newLength];
        System.arraycopy(newData,0,cleanedData,0,newLength);

        return cleanedData;
     }
    
    /**
     * Discards any characters outside the base-64 alphabet from a
     * base-64 encoded block.
     *
     * @param data The base-64 encoded data to clean.
     *
     * @return The data, less characters outside the base-64 alphabet.
     */
    private static byte[] discardNonBase64(byte[] data){
        //keep only base64 characters
    	byte[] bData = new byte[data.length];
		int bDataLen = 0;
		for(int i = 0; i < data.length;i++){
			if(Base64Codec.isBase64Octet(data[i])){
				bData[bDataLen++] = data[i];
			}
		}
		byte[] newData = new byte[bDataLen];
		System.arraycopy(bData,0,newData,0,bDataLen);
		return newData;
    }

    
    /**
     * Decodes a byte[] containing containing
     * characters in the Base64 alphabet.
     *
     * @param pArray A byte array containing Base64 character data
     * @return a byte array containing binary data
     */    
    private static byte[] decodeBytes(byte[] pArray){
    	return Base64Codec.decode(pArray);
    }
    
    /**
     * Decodes Base64 data into octects
     *
     * @param pObject Byte array containing Base64 data
     * @return Array containind decoded data.
     */
	private Object decodeObject(Object pObject) throws Exception{
		if(!(pObject instanceof byte[])){
			throw new Exception("Parameter supplied to Base64 decode is not a byte[]");
		}
        return decode((byte[])pObject);
	}
}
