/*
 * Extends RandomAccessFile with reads and writes of short, int and long values and arrays whose
 * byte order can be reversed per call. The boolean-taking methods go through the inherited
 * big-endian readX and writeX, calling a swap overload before a write or after a read, so with
 * swap true the file holds the bytes in reverse order. The array readers stop at end of file and
 * report how far they got. stereoArray is a standalone helper that interleaves two channels.
 */
package syririo.misc;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AgecRandomAccessFile extends RandomAccessFile
{
	private File file=null;
	private String SFile=null;
	private boolean swap;
	private String mode;
		
	public AgecRandomAccessFile (File file, String mode) throws IOException
	{
		super(file,mode);
		this.file = file;
	}
	public AgecRandomAccessFile (String file, String mode) throws IOException
	{
		super(file,mode);
		this.SFile = file;
	}
	
	/**
	 * Moves the low byte to the high position and back again, so 0x1234 becomes 0x3412; the & 0xFF
	 * masks stop a negative byte's sign extension from filling the upper bits.
	 */
	public static short swap (short value)
	{
		byte bytes[] = new byte[2];
		bytes[0] = (byte)  (value        & 0xff);
		bytes[1] = (byte)((short) (value >> 8 ) & 0xff);
		
		value = 0;
		value |= (short)bytes[0]&0xFF;
		value <<= 8;
		value |= (short)bytes[1]&0xFF;
		
		return value;
	}
	
	
	/**
	 * Unpacks the four bytes lowest first and shifts them back in that order, so the lowest byte
	 * ends highest: 0x11223344 becomes 0x44332211.
	 */
	public static int swap (int value)
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte)((value      ) & 0xFF);
		bytes[1] = (byte)((value >> 8 ) & 0xFF);
		bytes[2] = (byte)((value >> 16) & 0xFF);
		bytes[3] = (byte)((value >> 24) & 0xFF);

		value=0;
		value |= bytes[0] & 0xFF;
		value<<=8;
		value |= bytes[1] & 0xFF;
		value<<=8;
		value |= bytes[2] & 0xFF;
		value<<=8;
		value |= bytes[3] & 0xFF;
		
		return value;
	}
	
	
	/**
	 * Same unpacking as the int version over eight bytes; each bytes[k] & 0xFF is widened without
	 * sign bits, so 0x0102030405060708L becomes 0x0807060504030201L.
	 */
	public static long swap (long value)
	{
		byte[] bytes = new byte[8];
		 bytes[0] = (byte)((value      ) & 0xFF);
		 bytes[1] = (byte)((value >> 8 ) & 0xFF);
		 bytes[2] = (byte)((value >> 16) & 0xFF);
		 bytes[3] = (byte)((value >> 24) & 0xFF);
		 bytes[4] = (byte)((value >> 32) & 0xFF);
		 bytes[5] = (byte)((value >> 40) & 0xFF);
		 bytes[6] = (byte)((value >> 48) & 0xFF);
		 bytes[7] = (byte)((value >> 56) & 0xFF);

		value=0;
		value |= bytes[0] & 0xFF;
		value<<=8;
		value |= bytes[1] & 0xFF;
		value<<=8;
		value |= bytes[2] & 0xFF;
		value<<=8;
		value |= bytes[3] & 0xFF;
		value<<=8;
		value |= bytes[4] & 0xFF;
		value<<=8;
		value |= bytes[5] & 0xFF;
		value<<=8;
		value |= bytes[6] & 0xFF;
		value<<=8;
		value |= bytes[7] & 0xFF;
		
		return value;
	}
	
	public void writeShort (short value,boolean swap) throws IOException
	{
		try
		{
			if (swap)
				super.writeShort(swap(value));
			else
				super.writeShort(value);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	/**
	 * Unlike writeShort and writeLong, any exception here, not only an IOException, comes out as a
	 * new IOException whose message is prefixed with the class name.
	 */
	public void writeInt (int value,boolean swap) throws IOException
	{
		try
		{
			if (swap)
				super.writeInt(swap(value));
			else
				super.writeInt(value);
		}
		catch (Exception ex)
		{
			throw new IOException("AgecRandomAccessFile Exception "+ex.getMessage());
		}
	}
	
	
	public void writeLong (long value,boolean swap) throws IOException
	{
		try
		{
			if (swap)
				super.writeLong(swap(value));
			else
				super.writeLong(value);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	/**
	 * Writes data[debut] through data[fin-1], fin exclusive; an empty range writes nothing, and on
	 * an IOException the earlier values stay written.
	 */
	public void writeShortArray (short[] data,int debut,int fin,boolean swap) throws IOException
	{
		try
		{
			for (int i=debut;i<fin;i++)
			 	writeShort(data[i],swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	public void writeIntArray (int[] data,int debut,int fin,boolean swap) throws IOException
	{
		try
		{
			int i=0;
			for (i=debut;i<fin;i++)
			 	writeInt(data[i],swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	public void writeLongArray (long[] data,int debut,int fin,boolean swap) throws IOException
	{
		try
		{
			int i=0;
			for (i=debut;i<fin;i++)
			 	writeLong(data[i],swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	
	public short readShort (boolean swap) throws IOException
	{
		short value=0;
		
		try
		{
			if (!swap)
				value = super.readShort();
			else
				value = swap(super.readShort());
			
			return value;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	
	/**
	 * Prints eof or io to standard output before rethrowing, so a failed int read, also one made
	 * from readIntArray, leaves that trace.
	 */
	public int readInt (boolean swap) throws IOException
	{
		int value;
		
		try
		{
			if (!swap)
			{
				value = 0;
				value = super.readInt();
			}
			else
				value = swap(super.readInt());
			
			return value;
		}
		catch (EOFException eo)
		{
			System.out.println("eof");
			throw eo;
		}
		catch (IOException ioe)
		{
			System.out.println("io");
			throw ioe;
		}
		
	}
	
	
	public long readLong (boolean swap) throws IOException
	{
		long value = 0;
		
		try
		{
			if (!swap)
				value = super.readLong();
			else
				value = swap(super.readLong());
			
			return value;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	
	/**
	 * Returns the index after the last filled slot, dep+len on success; if end of file comes first
	 * it returns -1 when nothing was read, else the index reached, so with dep 2, len 5 and three
	 * shorts left it returns 5.
	 */
	public int readShortArray (short[] buffer,int dep,int len,boolean swap) throws IOException
	{
		int i=dep;
		
		try
		{
			for (i=dep;i<dep+len;i++)
				buffer[i] = readShort(swap);
			
			return i;
		}
		catch (EOFException eof)
		{
			if (i==dep) return -1;
			else return i;
		}
		catch (IOException ioe) 
		{
			throw ioe;
		}
	}
	
	/**
	 * Fills the whole buffer from index 0, so the result is the count of shorts read, or -1.
	 */
	public int readShortArray (short[] buffer,boolean swap) throws IOException
	{
		try 
		{
			int i=0;
			return readShortArray(buffer,0,buffer.length,swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	
	/**
	 * Same return rule as readShortArray, counted in ints.
	 */
	public int readIntArray (int[] buffer,int dep,int len,boolean swap) throws IOException
	{
		int i=dep;
		try
		{
			for (i=dep;i<dep+len;i++)
				buffer[i] = readInt(swap);
			
			return i;
		}
		catch (EOFException eof) 
		{
			if (i==dep) return -1;
			else return i;
		}
		catch (IOException ioe) 
		{
			throw ioe;
		}
	}
	
	public int readIntArray (int[] buffer,boolean swap) throws IOException
	{
		try 
		{
			int i=0;
			return readIntArray(buffer,0,buffer.length,swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	
	public int readLongArray (long[] buffer,int dep,int len,boolean swap) throws IOException
	{
		int i=dep;
		try
		{
			for (i=dep;i<dep+len;i++)
				buffer[i] = readLong(swap);
		
			return i;
		}
		catch (EOFException eof) 
		{
			if (i==dep) return -1;
			else return i;
		}
		catch (IOException ioe) 
		{
			throw ioe;
		}
	}
	
	public int readLongArray (long[] buffer,boolean swap) throws IOException
	{
		try 
		{
			int i=0;
			return readLongArray(buffer,0,buffer.length,swap);
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
	}
	
	/**
	 * Interleaves the two channels up to the shorter length and drops the rest: {1,2,3} and {9,8}
	 * give {1,9,2,8}.
	 */
	public static int[] stereoArray(int[] pc1,int[] pc2)
	{
		int nbSample=0;
		
		if (pc1.length != pc2.length)
		{
			if (pc1.length < pc2.length)
			{
				nbSample = pc1.length;
			}
			else
			{
				nbSample = pc2.length;
			}
		}
		else
			nbSample = pc2.length;
		
		int[] pcStereo = new int[nbSample*2];
		int j=0;
		for (int i=0;i<nbSample;i++)
		{
			pcStereo[j++] = pc1[i];
			pcStereo[j++] = pc2[i];
		}
		
		return pcStereo;
	}
}
