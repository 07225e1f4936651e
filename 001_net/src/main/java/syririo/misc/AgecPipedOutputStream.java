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
		int fin,i;
		fin = offSet + nbOct;
		// Free space is the masked gap from entree round to sortie less one byte, so a full pipe is
		// not taken for an empty one: entree 65530 and sortie 5 give 10. It polls every 100 ms.
		while (((this.reception.pointSortie-this.reception.pointEntree-1) & reception.MASQCYCLE) < (nbOct))
		{																										
			try {Thread.sleep(100);}catch (Exception ex) {};
		}
		for(i=offSet; i < fin; i++)
		{
			reception.buffer[reception.pointEntree++] = aEnvoyer[i];
			reception.pointEntree &= reception.MASQCYCLE;	
		}
	}
}
