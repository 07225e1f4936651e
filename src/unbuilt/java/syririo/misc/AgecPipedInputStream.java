/*
 * Holds a 65536-byte ring buffer that AgecPipedOutputStream fills through the public pointEntree
 * index and read drains through pointSortie, both wrapped with MASQCYCLE.
 */
package syririo.misc;

//Lire dans un pipe

public class AgecPipedInputStream 
{ 
	public byte[] buffer;
	public int pointEntree;
	public int pointSortie;
	public final int MASQCYCLE = (1<<16)-1;
	

	public AgecPipedInputStream()
	{																						
		buffer = new byte[65536];
		pointEntree = 1;
		pointSortie = 0;
	}
	
	public int read(byte[] sortie, int offsetEcriture, int nbOct)
	{
		int fin, i;
		fin = offsetEcriture + nbOct;
		// Polls every 100 ms until more than nbOct bytes are queued; the masked count tops out at
		// 65535, so nbOct must stay below that.
		while (((this.pointEntree - this.pointSortie) & this.MASQCYCLE) <= nbOct)
		{																										
			try {Thread.sleep(100);}catch (Exception ex) {};
		}
		for(i=offsetEcriture; i < fin; i++)
		{
			sortie[i] = buffer[pointSortie++];
			pointSortie &= MASQCYCLE;
		}
		return nbOct;
	}
	
	public int available()
	{
		return ((this.pointEntree - this.pointSortie) & this.MASQCYCLE);
	}
	
}
