package syririo.misc;

public class AgecPipedOutputStream
{
	AgecPipedInputStream reception;

	public AgecPipedOutputStream(AgecPipedInputStream aRecevoir)
	{
		reception = aRecevoir;
	}

	public void write(byte[] aEnvoyer, int offSet, int nbOct)
	{
		int fin,i,libre;
		fin = offSet + nbOct;
		i = offSet;
		// Free space is the masked gap from entree round to sortie less one byte, so a full pipe is
		// not taken for an empty one: entree 65530 and sortie 5 give 10. It polls every 100 ms.
		while (i < fin)
		{
			while ((libre = ((this.reception.pointSortie-this.reception.pointEntree-1) & reception.MASQCYCLE)) < Math.min(fin - i, reception.MASQCYCLE))
			{																										
				try {Thread.sleep(100);}catch (Exception ex) {};
			}
			for(; i < fin && libre > 0; i++, libre--)
			{
				reception.buffer[reception.pointEntree++] = aEnvoyer[i];
				reception.pointEntree &= reception.MASQCYCLE;	
			}
		}
	}
}
