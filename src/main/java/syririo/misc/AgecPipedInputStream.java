/*
 * Circular byte buffer whose size is a power of two; pointEntree marks where data is written in
 * and pointSortie where read() takes it out. Both indexes wrap through the MASQCYCLE mask, and the
 * synchronized methods share them.
 */
package syririo.misc;

public class AgecPipedInputStream {
        public byte[]   buffer;
        public    int      pointEntree=0,
                           pointSortie=0;
        public int   MASQCYCLE=0x1FFFF; // taille maxi du cycle 

    public AgecPipedInputStream() {buffer= new byte[0x20000];}
    public AgecPipedInputStream(int taille) {
    // The size is rounded down to a power of two, e.g. taille 1500 gives ordre 10, a 1024-byte
    // buffer and mask 1023.
    int ordre = (int) (Math.log(taille) / Math.log(2));

	 buffer= new byte[(int)(Math.pow(2d,ordre))];
	 MASQCYCLE=((1<<ordre)-1); // si buffer 1024-> 1K 
}
  public synchronized int read(byte[] t, int pos, int len ) {
    // (t,pos,len)=(tableau,positiondans le tabeau,nb extrait du buffer)

    int fin=pos+len;

    // Polls every 100 ms until at least len bytes lie between the two indexes.
    while(((pointEntree-pointSortie)&MASQCYCLE)<len)
    {System.out.print("wr");
        try {  Thread.sleep(100);   } catch (Exception e) {} ; 
    }
    for (pos=pos; pos<fin; pos++) {
	   try {t[pos]=buffer[pointSortie++]; } catch (Exception wex) {  
		System.out.println(">>>>>>>>>>>>>>>>>>>><wex 3" + wex.getMessage() + " " + buffer + " " + t + " " + pointSortie + " " + pos + "sizes of tableau"+ t.length+ " size of buffer " + buffer.length);  
            // A failed copy, e.g. when t is too short for pos+len, returns 0 instead of len.
            return 0 ;
	}  pointSortie &= MASQCYCLE;

    }

    return len;
   }



 public int available() 
 {  synchronized(this) {

  // The masked difference counts the unread bytes, e.g. in 1024 bytes, in=5 and out=1020 give 9.
  int val=(((pointEntree-pointSortie)&MASQCYCLE));
 if (val!=0) return val;
 else return 0;
   }
   
 }

public synchronized void flush() {	System.out.println("flush");
	pointEntree=0;
	pointSortie=0;
}



}
