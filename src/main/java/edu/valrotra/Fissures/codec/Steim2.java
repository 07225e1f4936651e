package edu.valrotra.Fissures.codec;

import edu.valrotra.Fissures.seed.util.Utility;

/**
 * Steim2 provides methods for decoding Steim2 compressed
 * Seismic timeseries data.
 */
public class Steim2 {
    /**
     * Decodes a Steim2 compressed byte array into an integer array. It is
     * assumed this is a compressed 32 bit integer format.
     *
     * @param encodedData
     *            The byte array of data to decode
     * @param sampleCount
     *            The number of samples to decode
     * @param swap
     *            Swap bytes around. True if data is little endian encoded.
     * @param x0
     *            Reverse Integration Constant. If 0, then this algorithm
     *            will find the value.
     * @return an int[] of data
     */
    public static int[] decode(byte[] encodedData, int sampleCount, boolean swap, int x0) throws SteimException {
        // Steim frames are fixed 64-byte blocks of sixteen 32-bit words. An empty array passes
        // this check and yields sampleCount zeros.
        if(encodedData.length % 64 != 0) {
        	throw new SteimException("encoded data length is not multiple of 64" +
        							 " bytes (" + encodedData.length + ")");
        }//end of if

        // Has exactly sampleCount entries; if the frames hold fewer differences, the rest stay 0.
        int[] output = new int[sampleCount];

        int x0_tmp = 0, xn_tmp;
        int[] int_tmp;
        int count = 0;

        // frames are 64 bytes long
        int frames = encodedData.length / 64;

        int f = 0, frameStart=0;

        // loop through each frame; the running value carries over between frames
        for (int index=0 ; index<frames ; index++) {
        	frameStart = index * 64;

			int_tmp = extractSamples(encodedData, frameStart, swap);

			int diffIntegrationConstant = 0;

			// ignore the first few samples if this is the first frame
			if (frameStart==0) {
				x0_tmp = x0; // reverse integration constant
				xn_tmp = int_tmp[1]; // forward intergation constant
				diffIntegrationConstant = 3;

				// if x0 is not given, derive it from the forward
				// integration constant and the first difference
				if (x0 == 0) {
					// This makes the first sample equal the forward constant: a constant of 100
					// and a first difference of 5 give x0 95 and output[0] 100. A passed x0 of 0
					// is treated as absent.
					x0_tmp = xn_tmp - int_tmp[3];
				}//end of if
			}//end of if


			for (f=diffIntegrationConstant; f<int_tmp.length && count<sampleCount; count++, f++) {
				// Each sample is the previous sample plus its difference; x0_tmp carries across
				// frames.
				output[count] = x0_tmp + int_tmp[f];
				x0_tmp = output[count];
			}//end of for (f=diffIntegrationConstant; f<int_tmp.length && count<sampleCount; count++, f++)

        }//end of for (int index=0 ; index<frames ; index++)

        return output;
    }

    /**
     * Decodes a Steim2 compressed byte array into an integer array. It is
     * assumed this is a compressed 32 bit integer format. The reverse
     * integration constant will be found by analyzing the data.
     *
     * @param encodedData
     *            The byte array of data to decode
     * @param sampleCount
     *            The number of samples to decode
     * @param swap
     *            Swap bytes around. True if data is little endian encoded.
     * @return an int[] of data
     */
    public static int[] decode(byte[] encodedData, int sampleCount, boolean swap) throws SteimException {
        return decode(encodedData, sampleCount, swap, 0);
    }//end of decode(...)


    /**
     * Steim2 encoding is not implemented; always returns an empty byte array.
     */
    public static byte[] encode(int[] data) {
        return new byte[0];
    }//end of encode(int[] data)

    // extracts the data from each frame
    protected static int[] extractSamples (byte[] bb, int offset, boolean swap) {
        // get the first 32 bit number of a frame which contains nibbles
        int word0 = Utility.bytesToInt(bb[offset], bb[offset + 1], bb[offset + 2],
                bb[offset + 3], swap);

        int tmp = 0;
        int shift = 0;

        // allocate a large array for the max number of integers it could hold
        int[] int_tmp = new int[106];
        int int_count = 0;

        // loop through each of the 16 two-bit nibbles of the first word
        for (int k=0 ; k<16 ; k++) {

            shift = 30-(k*2);
            // >> binds tighter than &, so this is the 2-bit code for word k; k 0 reads bits 31-30.
            tmp = word0 >> shift & 3;

            switch(tmp) {
                case 0:
                    // raw words are only kept when decoding from the start of the data
                    if (offset == 0) {
                        int_tmp[int_count++]  = Utility.bytesToInt(bb[offset+(k*4)],
                                bb[offset+(k*4)+1], bb[offset+(k*4)+2], bb[offset+(k*4)+3], swap);
                    } else {
                        // just skip it
                    }//end of else
                    break;
                case 1:
                    // four 8-bit differences
                    int_tmp[int_count++]  = Utility.bytesToInt(bb[offset+(k*4)]);
                    int_tmp[int_count++]  = Utility.bytesToInt(bb[offset+(k*4)+1]);
                    int_tmp[int_count++]  = Utility.bytesToInt(bb[offset+(k*4)+2]);
                    int_tmp[int_count++]  = Utility.bytesToInt(bb[offset+(k*4)+3]);
                    break;
                case 2:
                    // one 30 bit, two 15 bit or three 10 bit differences
                    // get the next sequential 32 bit integer which contains this data

                    int word = Utility.bytesToInt(bb[offset+(k*4)],
                            bb[offset+(k*4)+1], bb[offset+(k*4)+2], bb[offset+(k*4)+3], swap);

                    // The top two bits of the data word select the field width; the lower 30 bits
                    // hold the differences.
                    tmp = (word>>30) & 3;
                    switch(tmp) {
                        case(1):
                            // A left shift followed by an arithmetic right shift sign-extends each
                            // field, e.g. (word << 2) >> 17 takes bits 29-15 as a signed 15-bit
                            // value.
                            int_tmp[int_count++]  = (word << 2) >> 2;
                            break;
                        case(2):
                            int_tmp[int_count++]  = (word << 2) >> 17;
                            int_tmp[int_count++]  = (word << 17) >> 17;
                            break;
                        case(3):
                            int_tmp[int_count++]  = (word << 2) >> 22;
                            int_tmp[int_count++]  = (word << 12) >> 22;
                            int_tmp[int_count++]  = (word << 22) >> 22;
                            break;
                        default:
                            // corrupt record?
                    }//end of switch(tmp)
                    break;
                case 3:
					// five 6 bit, six 5 bit, or seven 4 bit differences
					// get the next sequential 32 bit integer which contains this data
					word = Utility.bytesToInt(bb[offset+(k*4)], bb[offset+(k*4)+1], bb[offset+(k*4)+2], bb[offset+(k*4)+3], swap);

					tmp = (word>>30) & 3;
					int tmp_count=0;
					int shift_init = 0;
					int bitsize = 0;

					// this will determine the size of bits for each sample difference
					switch(tmp) {
					        case(0):
							// five 6 bit differences
							tmp_count = 5;
							shift_init = 2;
							bitsize = 6;
							break;
					        case(1):
							// six 5 bit differences
							tmp_count = 6;
							shift_init = 2;
							bitsize = 5;
							break;
					        case(2):
							// seven 4 bit differences
							tmp_count = 7;
							// Seven 4-bit fields fill only the low 28 bits, so 4 leading bits are
							// skipped.
							shift_init = 4;
							bitsize = 4;
							break;
					        // A selector of 3 gives no fields, so this word adds no differences.
					        default:
							// such waste
							break;
					}//end of switch(tmp)

					int cutshift_left, cutshift_right;

					// extract the individual samples
					if(tmp_count > 0) {
					        for (int t=0; t<tmp_count; t++) {
							cutshift_left = shift_init + t*bitsize;
							// The right shift is the same for every field: six 5-bit fields give
							// 5*5+2 = 27, which leaves 5 signed bits.
							cutshift_right = (tmp_count-1)*bitsize + shift_init;

							int_tmp[int_count++] = (word<<cutshift_left) >> cutshift_right;
					        }//end of for (int t=0; t<tmp_count; t++)
					}//end of if(tmp_count > 0)

					break;
            }//end of switch
        }//end of for (int k=0 ; k<16 ; k++)

        // resize to proper length
        int[] nice_int_array = new int[int_count];
        System.arraycopy(int_tmp, 0, nice_int_array, 0, int_count);

        return nice_int_array;
    }//end of extractSamples

		/**
		 * Decodes one hand-built frame as 17 samples; the result is not printed.
		 */
		public static void main(String[] args) throws SteimException{
		byte[] steimFrames = new byte[64];

		// zero out every byte
		for (int k=0 ; k<steimFrames.length ; k++) {
			steimFrames[k] = (byte) 0;
		}//end of for

		steimFrames[0] = (byte) 1;
		steimFrames[1] = (byte) -80;
		System.out.println(steimFrames[1]);
		steimFrames[2] = (byte) -1;
		steimFrames[3] = (byte) -1;
		steimFrames[4] = (byte) 0;
		steimFrames[5] = (byte) 0;
		steimFrames[6] = (byte) 0;
		steimFrames[7] = (byte) 0;
		steimFrames[8] = (byte) 0;
		steimFrames[9] = (byte) 0;
		steimFrames[10] = (byte) 0;
		steimFrames[11] = (byte) 0;
		steimFrames[12] = (byte) 1;
		steimFrames[13] = (byte) 2;
		steimFrames[14] = (byte) 3;
		steimFrames[15] = (byte) 0;
		steimFrames[16] = (byte) 1;
		steimFrames[17] = (byte) 1;
		steimFrames[18] = (byte) 0;
		steimFrames[19] = (byte) 0;
		steimFrames[20] = (byte) 0;
		steimFrames[21] = (byte) 1;
		steimFrames[22] = (byte) 0;
		steimFrames[23] = (byte) 0;

		Steim2.decode(steimFrames, 17, false);
	}


}//end of Steim2
