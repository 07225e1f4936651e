/*
 * Reads a stream of 12-byte frames from an AgecPipedInputStream on its own thread and gathers the
 * frames before each time frame into one block in SuperTrame. A time frame is one whose last byte
 * is 0xa2 or 0x52 and whose byte three before that has bit 0x10 clear. Decoding a block fills
 * per-slot arrays (AData, ATrigger, ANumberOfPoints, sampling rates), the Infos rows, the GPS
 * strings and a corrected timestamp, then copies the slot or group chosen by Channel into Data,
 * Trigger and NumberOfPoints. run calls GetData in a loop; GetData pulls bytes through
 * CurrentRead, calls Resync when a frame is out of step, and then calls Decommuter or GetTime
 * according to dataOrTime. State is shared through public fields, and when freeRun is off run
 * waits for another thread to clear NewInfos before it reuses bufferTitan.
 */
package syririo.titan;

import syririo.misc.AgecPipedInputStream;
import syririo.misc.Pause;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Only computeNoise and resetNoise(int) are synchronized. The other public fields are plain fields
 * that this thread rewrites on every block.
 */
public class TitanToBin extends Thread {
    /**
     * Chooses what GetData decodes once a block is complete: true runs Decommuter and then
     * computeNoise, false runs only GetTime, which sets FrameTime and FrameMilli.
     */
    public boolean dataOrTime = true; //true data false time
    /**
     * The constructors set this before constructeur runs, because it sizes bufferTitan (800000 or
     * 100000 bytes), SuperTrame (800000 or 12000) and the rows of Data and Stack (2100 or 200).
     */
    private boolean osiris = false;
    /**
     * When true, CurrentRead sets abort and NoMoreDataInFile as soon as one 100 ms wait still
     * leaves fewer bytes than requested, and that ends run.
     */
    private boolean stopWhenEmpty = false; //s'arrete lorsqu'il ne lit plus rien
    /**
     * Only Current is opened in this class, by SetCurrentFile; the long overload of CurrentRead
     * reads from it.
     */
    public RandomAccessFile Previous, Current, Next;

    /**
     * Each buffer is cleared and refilled by its Set...File method, and only when the named file
     * exists.
     */
    public StringBuffer PreviousName, CurrentName, NextName;

    /**
     * GetData reads new frames only while this is true; ToLeft and ToRight move the buffered bytes
     * when it changes.
     */
    public boolean DirectionToRight;

    /**
     * GetData sets this once a complete block ending in a time frame is in SuperTrame; Decommuter
     * and GetTime clear it again if they throw.
     */
    public boolean DataValides;

    /**
     * constructeur sets this to false, and each Decommuter or GetTime call sets it to true.
     */
    public boolean NewTime;

    /**
     * Point count of the Channel slot or group most recently copied into Data; GetData resets it
     * to 0 at the start of each call.
     */
    public short NumberOfPoints;
    /**
     * Number of points decoded so far in the current block for each of the 32 slots. It is also
     * the write index into AData and ATrigger, so addAPoint must run after each store.
     */
    public short ANumberOfPoints[] = new short[32];
    ;

    /**
     * Sized 2100 in constructeur whatever osiris is; Decommuter writes only the entry for the last
     * copied point.
     */
    public boolean Trigger[];

    public boolean TimeOutReached;
    /**
     * Per-slot trigger flags, one per decoded point, indexed the same way as AData.
     */
    public boolean ATrigger[][] = new boolean[32][2000];
    ;

    /**
     * Whole-second counter read big-endian from bytes 0 to 3 of the time frame.
     */
    public int FrameTime;

    /**
     * Sub-second count made of the low two bits of byte 9 and all of byte 10 of the time frame,
     * rescaled by 25/16 when the base-20 flag is set.
     */
    public short FrameMilli;

    /**
     * Receiver seconds read big-endian from bytes 4 to 7 of the time frame.
     */
    public int FrameRxTime;

    /**
     * Ten-bit receiver sub-second count taken from the low nibble of byte 8 and from byte 9.
     */
    public short FrameRxMilli;

    /**
	 * int?de l'heure gps interne 
	 */
    public int Titan2IntGpsSeconds = 0;

    /**
     * Built from bytes 8 to 10 of a type-5 frame and shifted left 8. The result is a 32-bit
     * fraction of a second, which the GPS correction subtracts from seconds shifted left by 32.
     */
    public long Titan2IntGpsUSeconds = 0;

    /**
	 * int? heure externe du gps 
	 */
    public int Titan2ExtGpsSeconds = 0;

    /**
     * Set to -1 when neither the GPS path nor the receiver-time path applies.
     */
    public int CorrectedTime;

    /**
     * Lies in 0 to 999 after either correction path, and is -1 when neither applies.
     */
    public short CorrectedMilli;

    /**
     * Holds the low 32 bits of the corrected 32.32 time, or the milliseconds times 4294967; both
     * scales are about 2^32 per second.
     */
    public long CorrectedUsec;

    /**
     * Bit 7 of byte 8 of the time frame.
     */
    public boolean TimeOut;

    /**
     * Rate code of the slot selected by Channel, copied from ASamplingFrequency.
     */
    public byte SamplingFrequency;
    public byte ASamplingFrequency[] = new byte[32];
    ;

    /**
     * Multiplied by TpgAdc in the receiver-time correction; constructeur sets it to 0.
     */
    public short StepMilli;
    public short AStepMilli[] = new short[32];
    ;

    /**
     * Milliseconds added to FrameMilli in the receiver-time path, so that the receiver clock lands
     * on the nearest whole minute.
     */
    public int MilliCorrection;

    /**
     * Three rows for the selected slot or group. Type-7 frames fill only row 0 and set rows 1 and
     * 2 to zero.
     */
    public int Data[][];
    /**
     * Decoded samples for 32 slots, up to 2000 per block. A block with more points for one slot
     * throws ArrayIndexOutOfBoundsException inside Decommuter, and its catch then marks the block
     * invalid.
     */
    public int AData[][] = new int[32][2000];
    ;

    /**
     * Only column 0 of each row is added to, in the first-point branch for multi-channel frames;
     * InitStack clears it.
     */
    public long Stack[][];
    public long AStack[][] = new long[32][2000];
    ;

    /**
     * Incremented once per Decommuter call that reaches the end of its decoding.
     */
    public int Stack_size;

    /**
     * 48 rows of 12 bytes, indexed by byte 10 of a type-4 frame. Each row holds the whole frame,
     * and row 16 supplies the station name.
     */
    public byte Infos[][];

    /**
     * Starts at -1 and becomes 1 when a type-4 frame is decoded. When freeRun is off, run waits
     * until another thread changes it from 1.
     */
    public short NewInfos;

    public boolean FileChanged;

    public byte LastSynchro;

    public byte Buffer[];

    /**
     * Selects what is copied into Data. It is compared with byte 9 & 31 for type-7 frames and with
     * the high nibble of byte 9 for multi-channel frames, and computeNoise uses it as 3*Channel.
     */
    public byte Channel;

    public boolean Desync;

    /**
     * Stays -1 until a type-4 frame with info id 20 sets it to 1.5 or 29; while it is -1 the
     * receiver-time correction is skipped.
     */
    public float TpgAdc;

    public float GpsLatitude;

    public float GpsLongitude;

    public float Gpsheight;

    /**
     * Returned by GetData. Resync sets it, so true means this call had to search for a marker.
     */
    public boolean SynchroFailed;

    public int vMax;

    /**
     * Copies of the running sum and sum of squares for the selected slot or group, refreshed each
     * time Decommuter copies into Data.
     */
    double sigma[], sigma2[];

    double cptrSigma;

    /**
     * Per-slot running sum, sum of squares and count. addAPoint grows them, and resetNoise(int)
     * clears them after each noise estimate.
     */
    double Asigma[] = new double[32];
    double Asigma2[] = new double[32];
    double AcptrSigma[] = new double[32];

    boolean test = false;

    double noise[] = new double[3];

    /**
     * Latest noise estimate per slot, in log2 counts truncated to a tenth.
     */
    double Anoise[] = new double[32];

    double LastNoise[] = new double[3];

    /**
     * Stays -1 until a slot has gathered more than 100 points; getNoiseString prints ? for
     * negative values.
     */
    double ALastNoise[] = new double[32];

    /**
     * Set to 1 or 3 by the first frame of the latest slot or group that starts a block.
     */
    public byte NumberOfChannels = 3;

    public float FloatSamplingPeriod;

    /**
     * Rate and its inverse for the selected slot, copied from the per-slot arrays below.
     */
    public float FloatSamplingFrequency;
    public float AFloatSamplingPeriod[] = new float[32];
    public float AFloatSamplingFrequency[] = new float[32];

    /**
     * GetStationName answers TitanNoName until a type-4 frame has set this.
     */
    public boolean InfosVuesUneFois;

    public long TempsMilliDebut, TempsMilliFin;

    /**
	 * Appel du syst?me de localisation GPS
	 */
    public String latitude = "??", longitude = "??", height = "??", nbSat = "??";

    /**
     * Byte counts along the stream. Dernier grows by every byte read in GetData and Resync, and
     * Premier marks where the current block starts. The Bon pair keeps the values of the last
     * valid block, so a GetData that ends without a block can restore them.
     */
    long Premier, Dernier, BonPremier, BonDernier;
    /**
     * Window in SuperTrame. BufferHaut is the next write index for CurrentRead, and BufferBas is
     * the start of the block, which is 0 when reading forward.
     */
    int BufferHaut, BufferBas;

    /**
     * Set by CurrentRead when stopWhenEmpty stops the wait; it ends the read loops in GetData and
     * Resync.
     */
    public boolean NoMoreDataInFile;
    /**
     * Holds the bytes of the block being gathered, from index 0. Its size limits how many bytes
     * one block or one Resync search can span.
     */
    byte[] SuperTrame;
    /**
     * Length of the Current file, taken when SetCurrentFile opens it.
     */
    long TailleCurrent;

    /**
     * Source of every frame byte; CurrentRead(int) is the only place that reads it.
     */
    public AgecPipedInputStream pipe_in;
    /**
     * Once set, it ends run and the wait and read loops in CurrentRead, Resync and GetData.
     */
    public boolean abort = false;
    /**
     * When false, CurrentRead also appends each byte to bufferTitan, and run pauses after each
     * block that had an info frame.
     */
    public boolean freeRun = true;
    /**
     * Any write past the end of this buffer is dropped by the catch around it in CurrentRead.
     */
    public byte[] bufferTitan;
    public int indexBufferTitan = 0;

    ///////////////////////////////////////////////////////////////////////////

    //constructeur avec booleen stopWhenEmpty
    public TitanToBin(AgecPipedInputStream in, boolean stopWhenEmpty) {
        // Sets osiris before constructeur because the buffer sizes depend on it, and sets
        // stopWhenEmpty afterwards.
        osiris = true;
        constructeur(in);
        this.stopWhenEmpty = stopWhenEmpty;
    }

    //constructeur avec booleen stopWhenEmpty
    public TitanToBin(AgecPipedInputStream in, boolean stopWhenEmpty,
            boolean osiris) {
        // Same as the previous constructor, with osiris chosen by the caller.
        this.osiris = osiris;
        constructeur(in);
        this.stopWhenEmpty = stopWhenEmpty;
    }

    public TitanToBin(AgecPipedInputStream in) {
        osiris = true;
        constructeur(in);
        // This assigns the field to itself, so stopWhenEmpty keeps its initial false value and the
        // reader waits on the pipe instead of stopping when it runs dry.
        stopWhenEmpty = stopWhenEmpty;
    }

    /**
     * osiris is set first for the same buffer-size reason; stopWhenEmpty keeps its initial false
     * value.
     */
    public TitanToBin(boolean osiris, AgecPipedInputStream in) {
        this.osiris = osiris;
        constructeur(in);
        stopWhenEmpty = stopWhenEmpty;
    }

    /**
     * Allocates the buffers according to osiris and sets the starting state. Reading starts
     * forward, SynchroFailed and Desync start true, and TpgAdc, CorrectedTime, CorrectedMilli and
     * NewInfos start at -1. It must run after osiris is set.
     */
    void constructeur(AgecPipedInputStream pipe_in) {
        // initialise le buffer Titan en fonction du cas d'Osiris ou non
        if (osiris)
            bufferTitan = new byte[800000];
        else
            bufferTitan = new byte[100000];

        // sigma and sigma2 must exist before resetNoise() below, which writes into them.
        sigma = new double[3];
        sigma2 = new double[3];
        // -1 marks a noise value that has not been computed yet; getNoiseString shows it as ?.
        LastNoise[0] = LastNoise[1] = LastNoise[2] = -1;
        for (int j = 0; j < 32; j++)
            ALastNoise[j] = -1;
        resetNoise();
        abort = false;
        this.pipe_in = pipe_in;
        SynchroFailed = true;
        InfosVuesUneFois = false;
        DirectionToRight = true;
        BufferHaut = 0;
        BufferBas = 0;
        DataValides = false;
        NewTime = false;
        NumberOfPoints = 0;
        for (int i = 0; i < 32; i++) {
            ANumberOfPoints[i] = 0;
            ASamplingFrequency[i] = 0;
            AStepMilli[i] = 0;
        }
        // Trigger is sized 2100 for both buffer modes, unlike Data and Stack.
        Trigger = new boolean[2100];
        for (int j = 0; j < 2100; j++)
            Trigger[j] = false;

        for (int j = 0; j < 32; j++)
            for (int i = 0; i < 2000; i++) {
                ATrigger[j][i] = false;
            }

        TimeOutReached = false;

        FrameTime = 0;
        FrameMilli = 0;
        FrameRxTime = 0;
        FrameRxMilli = 0;
        TimeOut = false;
        SamplingFrequency = 0;
        StepMilli = (short) 0;
        MilliCorrection = 0;
        if (osiris)
            Data = new int[3][2100];
        else
            Data = new int[3][200];
        if (osiris)
            Stack = new long[3][2100];
        else
            Stack = new long[3][200];
        FileChanged = false;
        LastSynchro = (byte) 0xa0;
        // Row 16 starts with a zero first byte, so GetStationName answers TitanNoName until a name
        // frame arrives.
        Infos = new byte[0x30][12];
        Infos[16][0] = 0;
        Channel = (byte) 0;
        PreviousName = new StringBuffer(100);
        CurrentName = new StringBuffer(100);
        NextName = new StringBuffer(100);
        Desync = true;
        NoMoreDataInFile = false;
        if (osiris) {
            SuperTrame = new byte[800000];
        } //100s o?
        else
            SuperTrame = new byte[12000];
        // While TpgAdc is -1, Decommuter skips the receiver-time correction.
        TpgAdc = -1;
        CorrectedTime = -1;
        CorrectedMilli = -1;
        // -1 means no info frame has been seen yet; run only pauses when this is exactly 1.
        NewInfos = -1;
        Premier = 0;
        Dernier = 0;
        BonPremier = 0;
        BonDernier = 0;
    }

    /**
     * Loops until abort, decoding one block per pass through GetData. When freeRun is off and the
     * block held an info frame, the thread polls every 100 ms until NewInfos is no longer 1, then
     * restarts bufferTitan at index 0.
     */
    public void run() {
        test = true;
        while (abort != true) {

            byte[] Trame = new byte[1000];
            /* freeRun = on veut que ce thread lise en permanence dans le pipe d'entree et donc ne s'arrete jamais
			 * !freeRun = on ne veut stocker dans bufferTitan que les donnees correspondant a un temps (grace ? NewInfos) 
			 */

            if (freeRun)
                GetData();
            else {
                GetData(); //a executer dans tous les cas pour vider le pipe d'entree

                // While this loop holds the thread, no more bytes are read from the pipe or
                // appended to bufferTitan, until the flag changes or abort is set.
                if (NewInfos == 1) {
                    while (!abort && NewInfos == 1) //attente de la lecture par le ttd
                        Pause.pause(100);
                    // The next block starts writing at the front of bufferTitan.
                    indexBufferTitan = 0; //reset du buffer a la nouvelle lecture

                }

            }

            try {
                // Pauses 2 ms between blocks; an interruption is ignored.
                sleep(2);
            } catch (Exception e) {}
        }
    }

    /**
     * When switching from forward to backward, copies SuperTrame[BufferBas..BufferHaut] so that
     * the byte at BufferHaut lands at index 5999. For example, with BufferBas 0 and BufferHaut 11
     * the bytes go to 5988..5999; BufferBas and BufferHaut themselves keep their values.
     */
    public void ToLeft() {
        if (DirectionToRight) {
            NoMoreDataInFile = false;
            for (int i = BufferBas; i <= BufferHaut; i++) {
                SuperTrame[i + 6000 - 1 - BufferHaut] = SuperTrame[i];
            }
        }
        DirectionToRight = false;
    }

    /**
     * When switching back to forward, slides bytes BufferBas..BufferHaut down so they start at
     * index 0.
     */
    public void ToRight() {
        if (DirectionToRight == false) {
            NoMoreDataInFile = false;
            for (int i = BufferBas; i <= BufferHaut; i++)
                SuperTrame[i - BufferBas] = SuperTrame[i];
        }
        ;
        DirectionToRight = true;
    }

    /**
     * Changing the channel clears the selected-group sums and the shown noise values, so old noise
     * is not reported for the new channel; the per-slot sums in Asigma are kept.
     */
    public void SetChannel(byte NewChannel) {
        if (Channel != NewChannel) {
            resetNoise();
            LastNoise[0] = LastNoise[1] = LastNoise[2] = -1;
        }
        Channel = NewChannel;
    }

    public byte GetChannel() {
        return Channel;
    }

    /**
     * Opens the file for reading and sets the four position counters to its start when reading
     * forward, or to its last byte otherwise. An open failure is only printed, and the result
     * reflects only whether the file exists.
     */
    public boolean SetCurrentFile(String Filename) {
        File Fichier = new File(Filename);
        if (Fichier.exists()) {
            CurrentName.setLength(0);
            CurrentName.append(Filename);
            try {
                Current = new RandomAccessFile(Filename, "r");
                TailleCurrent = Current.length();
                if (DirectionToRight) {
                    Premier = 0;
                    Dernier = 0;
                    BonPremier = 0;
                    BonDernier = 0;
                } else {
                    // Backward reading starts at the last byte, at position length - 1.
                    Current.seek(TailleCurrent - 1);
                    Premier = TailleCurrent - 1;
                    Dernier = Premier;
                    BonPremier = Premier;
                    BonDernier = Dernier;
                }

                NoMoreDataInFile = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return Fichier.exists();
    }

    public String GetCurrentFile() {
        return CurrentName.toString();
    }

    /**
     * Only records the name when the file exists; no file is opened.
     */
    public boolean SetPreviousFile(String Filename) {
        File Fichier = new File(Filename);
        if (Fichier.exists()) {
            PreviousName.setLength(0);
            PreviousName.append(Filename);
        }
        return Fichier.exists();
    }

    public String GetPreviousFile() {
        return PreviousName.toString();
    }

    /**
     * Only records the name when the file exists; no file is opened.
     */
    public boolean SetNextFile(String Filename) {
        File Fichier = new File(Filename);
        if (Fichier.exists()) {
            NextName.setLength(0);
            NextName.append(Filename);
        }
        return Fichier.exists();
    }

    public String GetNextFile() {
        return NextName.toString();
    }

    public boolean NoMoreData() {
        return NoMoreDataInFile;
    }

    /**
     * Clears every column of the three Stack rows, 2100 or 200 of them depending on osiris, and
     * restarts the block count.
     */
    public void InitStack() {
        for (int i = 0; i < Stack[0].length; i++) {
            Stack[0][i] = 0;
            Stack[1][i] = 0;
            Stack[2][i] = 0;
        }
        Stack_size = 0;
    }

    /**
     * Gathers one block and decodes it. Frames are read 12 bytes at a time into SuperTrame from
     * index 0. A frame whose last byte has high nibble 0xa or 0x5 is kept, and the block is
     * complete when that byte is exactly 0xa2 or 0x52 and bit 0x10 of the byte three before it is
     * clear. Any other last byte sends the reader to Resync. Any exception, including an index
     * below 0 when no bytes were read, makes the call return true.
     */
    public boolean GetData()
    {
      byte[] Trame=new byte[12];
        SynchroFailed = false;
        DataValides = false;
        // Counts are reset on each call, so each block's samples start at index 0 in AData and
        // Data.
        NumberOfPoints = 0;
        for (int i = 0; i < 32; i++) {
            ANumberOfPoints[i] = 0;
        }
        try {

            if (DirectionToRight) {
                // The new block starts in the stream where the previous block ended.
                Premier = Dernier;
                BufferBas = 0;
                BufferHaut = 0;
                while ((DataValides == false) && (NoMoreDataInFile == false)&&!abort) {
                    // Dernier advances before the read, so it already counts the 12 bytes about to
                    // be read.
                    Dernier = Dernier + 12;
                    Trame = CurrentRead(12);
                    // BufferHaut-1 is the last byte of the 12 just read; after the first read
                    // BufferHaut is 12, so index 11 is checked.
                    if (((SuperTrame[BufferHaut - 1] & 0xf0) == 0xa0) || ((SuperTrame[BufferHaut - 1] & 0xf0) == 0x50)) {
                        if (((SuperTrame[BufferHaut - 1] == (byte) 0xa2)
                                || (SuperTrame[BufferHaut - 1] == 0x52)) &&
                                ((SuperTrame[BufferHaut - 4] & (byte) 0x10) == 0))
                            DataValides = true;
                    } else {
                        System.out.println(">>RESYNC<<? " + BufferHaut + " " + SuperTrame[BufferHaut - 1]);
                        // After Resync, BufferHaut is 0 again, so reading resumes with a fresh
                        // block that starts just after the marker it found.
                        Resync();
                    }

                } //while
            }

            // Reached without a complete block when abort was set, when the pipe ran dry with
            // stopWhenEmpty, or when reading backward; the stream positions then go back to the
            // last good block.
            if (!DataValides) {
                Dernier = BonDernier;
                Premier = BonPremier;
            }

            if (DataValides) {

                // Records this block's positions as the last good ones.
                BonPremier = Premier;
                BonDernier = Dernier;
                if (dataOrTime)
                {
                	Decommuter();
                    // computeNoise runs after Decommuter because it works on the sums that
                    // addAPoint built while decoding.
                    computeNoise();  
                }
                else
                   GetTime();
            } //if(datavalidse)

            return (SynchroFailed); //on renvoie si yabug
        } //try
        catch (Exception e) {
        }
        return true; //et en cas d'exception
    }

    /**
     * Reads one byte at a time into SuperTrame until the last byte read is 0xa2 or 0x52 and bit
     * 0x10 of the byte three before it is clear, which is the end of a time frame. It then
     * discards everything it gathered by setting BufferHaut and BufferBas to 0, so the next
     * 12-byte read lines up with the frame after that marker. The search runs only when reading
     * forward, and it stops early on abort or when the data runs out.
     */
    void Resync() {
        System.out.println("entree dans resync");
        byte T[] = new byte[1]; //d?clar?e plusieurs fois, ? mettre en global
        SynchroFailed = true;

        if (DirectionToRight) {
            BufferHaut = 0;
            SuperTrame[0] = 0; //debut de trame pas desync
            while (NoMoreDataInFile == false&&!abort) {
                if (((BufferHaut == 0) || ((SuperTrame[BufferHaut - 1] != (byte) 0xa2) && (SuperTrame[BufferHaut - 1] != 0x52)) ||
                        ((SuperTrame[BufferHaut - 4] & (byte) 0x10) != 0))) {
                    T = CurrentRead(1);
                    Dernier = Dernier + 1;
                } else
                    break;
            }
            // Premier moves to the stream position just after the marker.
            Premier = Dernier;
            BufferBas = 0;
            BufferHaut = 0;
        }
        System.out.println("sortie de resync");
    } //void Resync()

    /**
     * Reads the single byte at position Pos in the Current file. A position outside
     * 0..TailleCurrent-1 gives 0, and an I/O error is printed and also leaves 0. Only a long
     * argument selects this overload; CurrentRead(12) and CurrentRead(1) go to the pipe version.
     */
    byte CurrentRead(long Pos) {
        byte[] Tab = new byte[1];
        if ((Pos >= 0) && (Pos < TailleCurrent)) {
            try {
                Current.seek(Pos);
                Current.read(Tab);
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            return Tab[0];
        } else
            return 0;
    }

    /**
     * Blocks until the pipe has at least Nombre bytes, polling every 100 ms, then reads them into
     * SuperTrame at BufferHaut and advances BufferHaut by Nombre. The whole SuperTrame array is
     * returned, so callers look at SuperTrame up to BufferHaut. If abort is set or stopWhenEmpty
     * ends the wait, nothing is read and BufferHaut keeps its value.
     */
    byte[] CurrentRead(int Nombre) {

        byte[] Tab = new byte[Nombre];
        try {

            try {
                // attend que y ait assez de donn?es dispo dans le buffer pour lire
                while (!abort && pipe_in.available() < Nombre) {
                    sleep(100);
                    // With stopWhenEmpty set, a single 100 ms wait that still leaves too few bytes
                    // ends the reader.
                    if ((pipe_in.available() < Nombre) && stopWhenEmpty) {
                        abort = true;
                        NoMoreDataInFile = true;
                    }
                }
            } catch (Exception e) {
                System.out.println("ex 1");
            }
            // Checked again because the wait loop may have ended on abort rather than on available
            // data.
            if (!abort && pipe_in.available() >= Nombre) {
                try {
                    pipe_in.read(SuperTrame, BufferHaut, Nombre);
                } catch (Exception ex3) {
                    System.out.println("ex 2 " + ex3.getMessage() + " " + pipe_in + " " + SuperTrame + " " + BufferHaut + " " + Nombre);
                }

                // renseigne le buffer principal utilis? par le ttd
                if (!freeRun)
                    for (int i = 0; i < Nombre; i++) {
                        // The same bytes go to bufferTitan, including those read one at a time
                        // during Resync, for the consumer that waits on NewInfos.
                        try {
                            bufferTitan[indexBufferTitan++] = SuperTrame[BufferHaut + i];
                        } catch (Exception e) {
                        }
                    }
                // Advanced only after the copy above, which reads the new bytes starting at the
                // old BufferHaut.
                BufferHaut += Nombre;

            }

        } catch (Exception ex) {
            System.out.println("catches ttbin " + ex.getMessage() + " " + pipe_in + " " + SuperTrame + " " + BufferHaut + " " + bufferTitan + " " + this);
        }
        return SuperTrame;
    }

    /**
     * Decodes the block in SuperTrame whose last 12 bytes are the time frame. It first takes the
     * clock fields from the time frame, then walks every 12-byte frame and dispatches on the low
     * three bits of its last byte, and finally derives CorrectedTime, CorrectedMilli and the
     * TempsMilli window. The accumulators are local, so delta decoding restarts in each block from
     * an absolute first sample. Any exception, such as a slot index outside the arrays, leaves
     * DataValides false.
     */
    private void Decommuter() {
        int i, j, k, l;
        int accumulator[] = new int[32];
        int accumulatorB[] = new int[32];
        int accumulatorC[] = new int[32];
        Date dt = new Date();
        byte temp;
        temp = 100;

        try {
            int mask;
            int leftShifts;
            int rightShifts;
            int spare3;
            int spare4;
            int spare5;
            int spare6;
            int spare7;
            int spare8;
            spare3 = 0;
            spare4 = 0;
            spare5 = 0;
            spare6 = 0;
            spare7 = 0;
            spare8 = 0;
            mask = 0;
            leftShifts = 0;
            rightShifts = 0;
            i = 0;
            j = 0;
            k = 0;
            NewTime = true;
            // BufferHaut now indexes the last byte of the time frame, so BufferHaut-11 is its
            // first byte; GetData resets BufferHaut before the next block.
            BufferHaut = BufferHaut - 1;
            // cpt temp atomique
            FrameTime = (int) SuperTrame[BufferHaut - 11] & 255;
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 10] & 255);
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 9] & 255);
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 8] & 255);
            // cpt temp dixmillisec
            FrameMilli = (short) ((((int) SuperTrame[BufferHaut - 2] & 3) << 8) + ((int) SuperTrame[BufferHaut - 1] & 255));
            ///
            if (((byte) SuperTrame[BufferHaut - 3] & (byte) 128) != 0)
                TimeOut = true;
            else
                TimeOut = false;
            float SamplingPeriod;

            // Bit 6 of byte 8 picks the base value 20 or 31.25. It sets the FrameMilli scale here
            // and the base rate of multi-channel groups below.
            if (((byte) SuperTrame[BufferHaut - 3] & (byte) 64) != 0)
                SamplingPeriod = 20.0F;
            else
                SamplingPeriod = 31.25F;

            // With base 20 the count is scaled by 25/16: 640*25 = 16000, then /16 = 1000.
            // Multiplying first keeps precision in the integer division, and the largest count,
            // 1023, gives 25575, which still fits in a short.
            if (SamplingPeriod == 20.0F) {
                FrameMilli = (short) (FrameMilli * 25);
                FrameMilli = (short) (FrameMilli / 16);
            }

            // Bytes 4 to 7 of the time frame, big-endian.
            FrameRxTime = ((int) SuperTrame[BufferHaut - 7] & 255);
            FrameRxTime = FrameRxTime << 8;
            FrameRxTime = FrameRxTime + (((int) SuperTrame[BufferHaut - 6]) & 255);
            FrameRxTime = FrameRxTime << 8;
            FrameRxTime = FrameRxTime + ((int) SuperTrame[BufferHaut - 5] & 255);
            FrameRxTime = FrameRxTime << 8;
            FrameRxTime = FrameRxTime + ((int) SuperTrame[BufferHaut - 4] & 255);
            // AD
            FrameRxMilli = (short) ((((int) SuperTrame[BufferHaut - 3] & 15) << 8) + ((int) SuperTrame[BufferHaut - 2] & 255));
            // on deduit les milli secondes a partir des 10 bits du champ AD
            FrameRxMilli = (short) (FrameRxMilli >> 2);
            // For example, a low nibble of 0xA in byte 8 with byte 9 at 0 gives 0xA00 = 2560, and
            // 2560 >> 2 = 640, which the mask keeps as 640.
            FrameRxMilli = (short) (FrameRxMilli & 1023);

            //probablement pour casio
            if (SamplingPeriod == 20.0F) {
                // With base 20 the ten-bit count is rescaled so that 640 becomes 640*1000/640 =
                // 1000.
                FrameRxMilli = (short) (FrameRxMilli * 1000 / 640);
            }
            ///
            i = BufferBas - 1;
            // i steps through 11, 23, 35 and so on, landing on the last byte of each frame, and
            // stops when it reaches BufferHaut. BufferHaut lies on that grid because the block
            // starts at 0 and grows in 12-byte reads. The time frame is visited last, and its type
            // 2 matches no branch.
            while (i != BufferHaut) {
                i = i + 12;
                // si type de trame = 0 ou 1, donc data
                if ((((int) SuperTrame[i]) & 7) != 0 && (((int) SuperTrame[i]) & 7) != 1) {
                    // periodiquement on re?oit des infos (X calibrages,Y nb sat gps,Z d?tection accelero, ...)
                    if ((((int) SuperTrame[i]) & 7) == 3) ;
                    else if ((((int) SuperTrame[i]) & 7) == 4) {
                        //Sauvegarde des informations
                        NewInfos = 1;
                        InfosVuesUneFois = true;
                        // Byte 10 of the frame selects the Infos row, and the whole frame,
                        // including that byte, is copied into it.
                        for (byte idx = 0; idx <= 11; idx++)
                            Infos[SuperTrame[i - 1]][idx] = SuperTrame[((i - 11) + idx)];
                        // Si le premier octet est 20 il s'agit d'une calibration du microcontroleur
                        // on verifie que c'est bien un calibrage en datalogger (et pas en tempogram-grabber-pc)
                        if (SuperTrame[i - 1] == 20) {
                            // Low bits of byte 1 other than 0 and 3 give 1.5, and the rest give
                            // 29. Once TpgAdc is no longer -1, the receiver-time correction below
                            // can apply.
                            if (((((int) SuperTrame[i - 10]) & 7) != 0) && ((((int) SuperTrame[i - 10]) & 7) != 3))
                                TpgAdc = (float) 1.5;
                            else //c'est un calibrage timing autoref a basse frequence
                                TpgAdc = (float) 29;
                        }
                    } else if ((((int) SuperTrame[i]) & 7) == 6) { //Infos gps
                        // The subtype in byte 9 selects what the frame holds: 0 latitude and
                        // longitude, 1 height, 2 satellite count.
                        if (SuperTrame[i - 2] == (byte) 0x0) { //Longitude et latitude
                            double Longitude, Latitude;
                            // Bytes 0 to 3 as a 32-bit int, divided by pi/2 and scaled by 9e-7 to
                            // degrees, then written as degrees, minutes and seconds separated by
                            // spaces. For example, 2000000 gives 1.14592 degrees, 0.14592*60 =
                            // 8.75 minutes and 0.755*60 = 45.3 seconds, so the text is "1 8 45". A
                            // negative value gets a leading minus and is formatted from its
                            // absolute value.
                            Latitude = (double) (((((((SuperTrame[i - 11] & 255) << 8) + (SuperTrame[i - 10] & 255)) << 8) + (SuperTrame[i - 9] & 255)) << 8) + (SuperTrame[i - 8] & 255));
                            Latitude = Latitude / (Math.PI / 2.0);
                            Latitude = Latitude * 9e-07;
                            String inter = "";
                            if (Latitude < 0) {
                                inter += "-";
                                Latitude = -Latitude;
                            }
                            inter += Integer.toString((int) Latitude);
                            Latitude = Latitude - (int) Latitude;
                            latitude = inter + " " + Integer.toString((int) (Latitude * 60)); //deg and minutes
                            Latitude = Latitude * 60;
                            latitude = latitude + " " + Integer.toString((int) ((Latitude - (int) Latitude) * 60)); //seconds
                            // Bytes 4 to 7 are turned into longitude text the same way.
                            Longitude = (double) (((((((SuperTrame[i - 7] & 255) << 8) + (SuperTrame[i - 6] & 255)) << 8) + (SuperTrame[i - 5] & 255)) << 8) + (SuperTrame[i - 4] & 255));
                            Longitude = Longitude / (Math.PI / 2.0);
                            Longitude = Longitude * 9e-07;
                            inter = "";
                            if (Longitude < 0) {
                                inter += "-";
                                Longitude = -Longitude;
                            }
                            inter += Integer.toString((int) Longitude);
                            Longitude = Longitude - (int) Longitude;
                            longitude = inter + " " + Integer.toString((int) (Longitude * 60)); //deg and minutes
                            Longitude = Longitude * 60;
                            longitude = longitude + " " + Integer.toString((int) ((Longitude - (int) Longitude) * 60)); //seconds
                        }
                        // Bytes 0 to 3 are read as an int and divided by 100, so 12345 gives
                        // "123.45".
                        if (SuperTrame[i - 2] == 1)
                            height = Double.toString((long) (int) (double) ((((((((long) SuperTrame[i - 11] & 255) << 8) + (SuperTrame[i - 10] & 255)) << 8) + (SuperTrame[i - 9] & 255)) << 8) + (SuperTrame[i - 8] & 255)) / 100.0);
                        // Byte 0, read as a signed byte.
                        if (SuperTrame[i - 2] == 2) nbSat = Byte.toString((byte) SuperTrame[i - 11]);
                    } else if ((((int) SuperTrame[i]) & 7) == 7) {
                        // trame de donnees
                        // canal = XSSSAAAA
                        //  X : indice de 0 ? 9
                        // SSS: Fr?quence d'?chantillonnage
                        //                5-2000SPS
                        //                6-4000 SPS
                        // AAAA:d?cimation du mod. SD CS5321
                        // 0-mod 1,fr?quence initiale
                        // 1-alimentation utilis?e,3,3V ou 5V
                        temp = (byte) (SuperTrame[i - 2] & (byte) 0x1f);
                        // The slot is the low five bits of byte 9 (0 to 31), and the top five bits
                        // of byte 10 form the rate code. Bits 3-4 of the code give k and bits 0-2
                        // give l, and the rate is 16000/(2^l*5^k); code 01001 gives k=1, l=1 and
                        // 16000/10 = 1600.
                        ASamplingFrequency[temp] = (byte)(SuperTrame[i - 1] & (byte) 0xf8); //en binaire xxxxx000
                        ASamplingFrequency[temp] = (byte)(ASamplingFrequency[temp] >> 3);
                        k = (ASamplingFrequency[temp] & (byte) 0x18) >> 3;
                        l = ASamplingFrequency[temp] & (byte) 7;
                        AFloatSamplingFrequency[temp] = 16000.0F / (float) (Math.pow(2, l) * Math.pow(5, k));
                        AFloatSamplingPeriod[temp] = 1 / AFloatSamplingFrequency[temp];
                        // First frame for this slot in the block: bytes 0 to 2 are an absolute
                        // signed 24-bit sample, signed through byte 0, and it seeds the
                        // accumulator.
                        if (ANumberOfPoints[temp] == 0) {
                            AData[temp][0] = SuperTrame[i - 11];
                            AData[temp][0] = (AData[temp][0] << 8) + (((int) SuperTrame[i - 10]) & 255);
                            AData[temp][0] = (AData[temp][0] << 8) + (((int) SuperTrame[i - 9]) & 255);

                            NumberOfChannels = 1;
                            accumulator[temp] = (int) AData[temp][0];

                            // Bit 6 of byte 9 is the trigger flag for this point.
                            if ((SuperTrame[i - 2] & 64) != 0)
                                ATrigger[temp][ANumberOfPoints[temp]] = true;
                            else
                                ATrigger[temp][ANumberOfPoints[temp]] = false;

                            addAPoint(temp);
                        } else {
                            if ((SuperTrame[i - 2] & 64) != 0)
                                ATrigger[temp][ANumberOfPoints[temp]] = true;
                            else
                                ATrigger[temp][ANumberOfPoints[temp]] = false;

                            // compression de codes
                            j = (SuperTrame[i - 11] << 8) + (((int) SuperTrame[i - 10]) & 255);
                            // Bytes 0-2, 3-5 and 6-8 form three signed 24-bit words j, k and l,
                            // each packing nbpoint deltas taken from the low three bits of byte
                            // 10.
                            j = (j << 8) + (((int) SuperTrame[i - 9]) & 255);
                            k = (SuperTrame[i - 8] << 8) + (((int) SuperTrame[i - 7]) & 255);
                            k = (k << 8) + (((int) SuperTrame[i - 6]) & 255);
                            l = (SuperTrame[i - 5] << 8) + (((int) SuperTrame[i - 4]) & 255);
                            l = (l << 8) + (((int) SuperTrame[i - 3]) & 255);
                            // on applique un masque sur les 3 premiers bits des 3eme octet
                            int nbpoint = SuperTrame[i - 1] & 7;

                            // la r?solution est variable en fonction du decimateur
                            switch (nbpoint) {
                                // Each case sets the code width (mask, and leftShifts to move to
                                // the next code) and the shift that sign-extends a code. With
                                // nbpoint 2 the codes are 12 bits, so 0xFFF << 20 >> 20 = -1 while
                                // 0x7FF stays 2047. With nbpoint 1 the whole word is a single
                                // 24-bit delta.
                                case 0:
                                    break;
                                case 1:
                                    mask = 0xFFFFFF;
                                    leftShifts = 1;
                                    rightShifts = 8;
                                    break;
                                case 2:
                                    mask = 0xFFF; //poids fort
                                    leftShifts = 12;
                                    rightShifts = 20;
                                    break;
                                case 3:
                                    mask = 0xFF;
                                    leftShifts = 8;
                                    rightShifts = 24;
                                    break;
                                case 4:
                                    mask = 0x3F;
                                    leftShifts = 6;
                                    rightShifts = 26;
                                    break;
                                case 6:
                                    mask = 0x0F; //poids fort
                                    leftShifts = 4;
                                    rightShifts = 28;
                                    break;
                                case 8:
                                    mask = 0x07; //poids fort
                                    leftShifts = 3;
                                    rightShifts = 29; //conservation du signe
                                    break;
                            }
                            //cas ou on est au max de la plage
                            if (nbpoint == 0) {
                                // nbpoint 0 uses only word j as one full delta, and the k and l
                                // loops below then run zero times.
                                accumulator[temp] = accumulator[temp] + (int) j;
                                AData[temp][ANumberOfPoints[temp]] = accumulator[temp];
                                addAPoint(temp);
                            }
                            // on d?code les nbpoints & on ajoute
                            else
                                // premier train de donnees
                                for (int m = 0; m < nbpoint; m++) {
                                    // The lowest bits hold the first delta: with nbpoint 3 and j =
                                    // 0x02FF05 the deltas come out as +5, -1, +2, in that order.
                                    int code = j & mask;
                                    j >>= leftShifts;
                                    // The accumulator turns deltas back into absolute samples, so
                                    // each stored value is the previous value plus the code.
                                    accumulator[temp] += code << rightShifts >> rightShifts;
                                    AData[temp][ANumberOfPoints[temp]] = accumulator[temp];
                                    addAPoint(temp);
                                }

                            // Words k and l continue the same slot, so one frame adds up to
                            // 3*nbpoint points.
                            for (int m = 0; m < nbpoint; m++) {
                                int code = k & mask;
                                k >>= leftShifts;
                                accumulator[temp] += code << rightShifts >> rightShifts;
                                AData[temp][ANumberOfPoints[temp]] = accumulator[temp];
                                addAPoint(temp);
                            }

                            for (int m = 0; m < nbpoint; m++) {
                                int code = l & mask;
                                l >>= leftShifts;
                                accumulator[temp] += code << rightShifts >> rightShifts;
                                AData[temp][ANumberOfPoints[temp]] = accumulator[temp];
                                addAPoint(temp);
                            }

                        }

                        // When this frame's slot is the selected Channel, all its points so far
                        // are copied to Data row 0 and rows 1 and 2 are zeroed. The rate, the last
                        // trigger and the noise sums come from the same slot, with sigma[1] and
                        // sigma[2] taken from the next two slots.
                        if ((SuperTrame[i - 2] & 31) == Channel) {
                            this.NumberOfPoints = ANumberOfPoints[Channel];
                            for (int m = 0; m < NumberOfPoints; m++) {
                                Data[0][m] = AData[temp][m]; //temp=channel
                                Data[1][m] = 0;
                                Data[2][m] = 0;

                                SamplingFrequency = ASamplingFrequency[temp];
                                FloatSamplingFrequency = AFloatSamplingFrequency[temp];
                                FloatSamplingPeriod = AFloatSamplingPeriod[temp];
                                this.Trigger[this.NumberOfPoints - 1] = this.ATrigger[temp][ANumberOfPoints[temp] - 1];

                                sigma[0] = Asigma[temp];
                                sigma2[0] = Asigma2[temp];
                                sigma[1] = Asigma[temp + 1];
                                sigma2[1] = Asigma2[temp + 1];
                                sigma[2] = Asigma[temp + 2];
                                sigma2[2] = Asigma2[temp + 2];
                                cptrSigma = AcptrSigma[temp];
                            }
                        }

                    } else if ((((int) SuperTrame[i]) & 7) == 5) { //heures gps interne et externe
                        // Bytes 0-3 hold the internal GPS seconds, bytes 4-7 the external seconds
                        // and bytes 8-10 the fraction.
                        Titan2IntGpsSeconds = ((int) SuperTrame[i - 11]) & 255;
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds << 8;
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds + (((int) SuperTrame[i - 10]) & 255);
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds << 8;
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds + (((int) SuperTrame[i - 9]) & 255);
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds << 8;
                        Titan2IntGpsSeconds = Titan2IntGpsSeconds + (((int) SuperTrame[i - 8]) & 255);

                        Titan2ExtGpsSeconds = ((int) SuperTrame[i - 7]) & 255;
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds << 8;
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds + (((int) SuperTrame[i - 6]) & 255);
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds << 8;
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds + (((int) SuperTrame[i - 5]) & 255);
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds << 8;
                        Titan2ExtGpsSeconds = Titan2ExtGpsSeconds + (((int) SuperTrame[i - 4]) & 255);

                        Titan2IntGpsUSeconds = ((int) SuperTrame[i - 3]) & 255;
                        Titan2IntGpsUSeconds = Titan2IntGpsUSeconds << 8;
                        Titan2IntGpsUSeconds = Titan2IntGpsUSeconds + (((int) SuperTrame[i - 2]) & 255);
                        Titan2IntGpsUSeconds = Titan2IntGpsUSeconds << 8;
                        Titan2IntGpsUSeconds = Titan2IntGpsUSeconds + (((int) SuperTrame[i - 1]) & 255);
                        // The addition binds before the shift, so this shifts by 8 and makes bytes
                        // 8-10 the top 24 bits of a 32-bit fraction of a second.
                        Titan2IntGpsUSeconds = Titan2IntGpsUSeconds << 8 + (0 & 255);
                    }
                } else { //if multi channel
                    // Types 0 and 1 carry a group of three slots. The high nibble of byte 9 is the
                    // group number g, accepted up to 5, which gives slots 3g to 3g+2.
                    if (((((int) SuperTrame[i - 2]) & 0xf0) >> 4) <= 5) // < 5 > 5 = 6 canaux
                    {
                        // Group 5, for example, maps to slots 15, 16 and 17.
                        temp = (byte) (((((int) SuperTrame[i - 2]) & 0xf0) >> 4) * 3);
                        ASamplingFrequency[temp] = (byte) (((int) SuperTrame[i - 2]) & 0xf);
                        ASamplingFrequency[temp + 1] = (byte) (((int) SuperTrame[i - 2]) & 0xf);
                        ASamplingFrequency[temp + 2] = (byte) (((int) SuperTrame[i - 2]) & 0xf);

                        // Shifting the low nibble to the top of a byte and back sign-extends it,
                        // so nibble 0xF becomes -1 and nibble 0x7 stays 7.
                        ASamplingFrequency[temp] = (byte) (ASamplingFrequency[temp] << 4);
                        ASamplingFrequency[temp] = (byte) (ASamplingFrequency[temp] >> 4);
                        ASamplingFrequency[temp + 1] = (byte) (ASamplingFrequency[temp + 1] << 4);
                        ASamplingFrequency[temp + 1] = (byte) (ASamplingFrequency[temp + 1] >> 4);
                        ASamplingFrequency[temp + 2] = (byte) (ASamplingFrequency[temp + 2] << 4);
                        ASamplingFrequency[temp + 2] = (byte) (ASamplingFrequency[temp + 2] >> 4);

                        // The rate is the base value from byte 8 times 2 to the signed exponent,
                        // so 31.25*2^3 = 250 and 20*2^-1 = 10.
                        AFloatSamplingFrequency[temp] = SamplingPeriod * (float) java.lang.Math.pow(2, ASamplingFrequency[temp]);
                        AFloatSamplingPeriod[temp] = 1 / AFloatSamplingFrequency[temp];
                        AFloatSamplingFrequency[temp + 1] = SamplingPeriod * (float) java.lang.Math.pow(2, ASamplingFrequency[temp + 1]);
                        AFloatSamplingPeriod[temp + 1] = 1 / AFloatSamplingFrequency[temp + 1];
                        AFloatSamplingFrequency[temp + 2] = SamplingPeriod * (float) java.lang.Math.pow(2, ASamplingFrequency[temp + 2]);
                        AFloatSamplingPeriod[temp + 2] = 1 / AFloatSamplingFrequency[temp + 2];

                        // First frame of this group in the block. When bit 4 of byte 10 is clear,
                        // bytes 0-2, 3-5 and 6-8 are three distinct absolute samples; when it is
                        // set there is one channel, and its two partner slots store 0.
                        if (ANumberOfPoints[temp + (byte) 0] == 0) //pas acquis, on cree un nv canal
                        {
                            AData[temp][0] = SuperTrame[i - 11];
                            AData[temp][0] = (AData[temp][0] << 8) + (((int) SuperTrame[i - 10]) & 255);
                            AData[temp][0] = (AData[temp][0] << 8) + (((int) SuperTrame[i - 9]) & 255);

                            if ((SuperTrame[i - 1] & 16) == 0x0) { //repetition des canaux nb de canaux = 3
                                NumberOfChannels = 3;
                                AData[temp + 1][0] = SuperTrame[i - 8];
                                AData[temp + 1][0] = (AData[temp + 1][0] << 8) + (((int) SuperTrame[i - 7]) & 255);
                                AData[temp + 1][0] = (AData[temp + 1][0] << 8) + (((int) SuperTrame[i - 6]) & 255);

                                AData[temp + 2][0] = SuperTrame[i - 5];
                                AData[temp + 2][0] = (AData[temp + 2][0] << 8) + (((int) SuperTrame[i - 4]) & 255);
                                AData[temp + 2][0] = (AData[temp + 2][0] << 8) + (((int) SuperTrame[i - 3]) & 255);

                                accumulator[temp + 0] = (int) AData[temp + 0][0];
                                accumulatorB[temp + 1] = (int) AData[temp + 1][0];
                                accumulatorC[temp + 2] = (int) AData[temp + 2][0];
                            } else //pas de canal repete
                            {
                                NumberOfChannels = 1;

                                accumulator[temp + 0] = (int) AData[temp + 0][0];
                                AData[temp + 1][0] = 0;
                                AData[temp + 2][0] = 0;
                            }

                            // Adds column 0 of Data, which still holds whatever the last copy into
                            // Data left there, to column 0 of Stack.
                            Stack[0][0] = Stack[0][0] + ((long) Data[0][0]);
                            Stack[1][0] = Stack[1][0] + ((long) Data[1][0]);
                            Stack[2][0] = Stack[2][0] + ((long) Data[2][0]);

                            // Bit 1 of the type byte sets the trigger flag for all three slots of
                            // the point.
                            if ((SuperTrame[i] & 2) != 0) {
                                ATrigger[temp + 0][ANumberOfPoints[temp + 0]] = true;
                                ATrigger[temp + 1][ANumberOfPoints[temp + 1]] = true;
                                ATrigger[temp + 2][ANumberOfPoints[temp + 2]] = true;
                            } else {
                                ATrigger[temp + 0][ANumberOfPoints[temp + 0]] = false;
                                ATrigger[temp + 1][ANumberOfPoints[temp + 1]] = false;
                                ATrigger[temp + 2][ANumberOfPoints[temp + 2]] = false;
                            }

                            // One point per slot, so the three counts stay equal.
                            addAPoint(temp);
                            addAPoint((byte) (temp + 1));
                            addAPoint((byte) (temp + 2));
                        } else //on ajoute sur le canal existant
                        {
                            if ((SuperTrame[i] & 2) != 0) {
                                ATrigger[temp + 0][ANumberOfPoints[temp]] = true;
                                ATrigger[temp + 1][ANumberOfPoints[temp + 1]] = true;
                                ATrigger[temp + 2][ANumberOfPoints[temp + 2]] = true;
                            } else {
                                ATrigger[temp + 0][ANumberOfPoints[temp]] = false;
                                ATrigger[temp + 1][ANumberOfPoints[temp + 1]] = false;
                                ATrigger[temp + 2][ANumberOfPoints[temp + 2]] = false;
                            }

                            // Separate mode: word j feeds slot 3g, k feeds slot 3g+1 and l feeds
                            // slot 3g+2, one delta each per step. nbpoint comes from the low four
                            // bits of byte 10.
                            if ((SuperTrame[i - 1] & 16) == 0x0) { //decompression separee
                                j = (SuperTrame[i - 11] << 8) + (((int) SuperTrame[i - 10]) & 255);
                                j = ((int) j << 8) + (((int) SuperTrame[i - 9]) & 255);
                                k = (SuperTrame[i - 8] << 8) + (((int) SuperTrame[i - 7]) & 255);
                                k = ((int) k << 8) + (((int) SuperTrame[i - 6]) & 255);
                                l = (SuperTrame[i - 5] << 8) + (((int) SuperTrame[i - 4]) & 255);
                                l = ((int) l << 8) + (((int) SuperTrame[i - 3]) & 255);
                                int nbpoint = SuperTrame[i - 1] & 15;

                                // la r?solution est variable en fonction du decimateur
                                switch (nbpoint) {
                                    case 0:
                                        break;
                                    case 1:
                                        mask = 0xFFFFFF;
                                        leftShifts = 1;
                                        rightShifts = 8;
                                        break;
                                    case 2:
                                        mask = 0xFFF; //poids fort
                                        leftShifts = 12;
                                        rightShifts = 20;
                                        break;
                                    case 3:
                                        mask = 0xFF;
                                        leftShifts = 8;
                                        rightShifts = 24;
                                        break;
                                    case 4:
                                        mask = 0x3F;
                                        leftShifts = 6;
                                        rightShifts = 26;
                                        break;
                                    case 6:
                                        mask = 0x0F; //poids fort
                                        leftShifts = 4;
                                        rightShifts = 28;
                                        break;
                                    case 8:
                                        mask = 0x07; //poids fort
                                        leftShifts = 3;
                                        rightShifts = 29; //conservation du signe
                                        break;
                                }
                                for (int m = 0; m < nbpoint; m++) {
                                    int code = j & mask;
                                    j >>= leftShifts;
                                    accumulator[temp + 0] += (code << rightShifts) >> rightShifts;
                                    AData[temp + 0][ANumberOfPoints[temp + 0]] = accumulator[temp + 0];

                                    code = k & mask;
                                    k >>= leftShifts;
                                    accumulatorB[temp + 1] += (code << rightShifts) >> rightShifts;
                                    AData[temp + 1][ANumberOfPoints[temp + 1]] = accumulatorB[temp + 1];

                                    code = l & mask;
                                    l >>= leftShifts;
                                    accumulatorC[temp + 2] += (code << rightShifts) >> rightShifts;
                                    AData[temp + 2][ANumberOfPoints[temp + 2]] = accumulatorC[temp + 2];

                                    addAPoint(temp);
                                    addAPoint((byte) (temp + 1));
                                    addAPoint((byte) (temp + 2));
                                }
                            } else //decompression dupliquee
                            {
                                // Duplicated mode: all three words feed slot 3g, in the order j,
                                // k, l. The two partner slots get 0 at each point so that the
                                // three counts stay in step.
                                j = (SuperTrame[i - 11] << 8) + (((int) SuperTrame[i - 10]) & 255);
                                j = ((int) j << 8) + (((int) SuperTrame[i - 9]) & 255);
                                k = (SuperTrame[i - 8] << 8) + (((int) SuperTrame[i - 7]) & 255);
                                k = ((int) k << 8) + (((int) SuperTrame[i - 6]) & 255);
                                l = (SuperTrame[i - 5] << 8) + (((int) SuperTrame[i - 4]) & 255);
                                l = ((int) l << 8) + (((int) SuperTrame[i - 3]) & 255);
                                int nbpoint = SuperTrame[i - 1] & 15;

                                // la r?solution est variable en fonction du decimateur
                                switch (nbpoint) {
                                    case 0:
                                        break;

                                    case 1:
                                        mask = 0xFFFFFF;
                                        leftShifts = 1;
                                        rightShifts = 8;
                                        break;

                                    case 2:
                                        mask = 0xFFF; //poids fort
                                        leftShifts = 12;
                                        rightShifts = 20;
                                        break;

                                    case 3:
                                        mask = 0xFF;
                                        leftShifts = 8;
                                        rightShifts = 24;
                                        break;

                                    case 4:
                                        mask = 0x3F;
                                        leftShifts = 6;
                                        rightShifts = 26;
                                        break;

                                    case 6:
                                        mask = 0x0F; //poids fort
                                        leftShifts = 4;
                                        rightShifts = 28;
                                        break;

                                    case 8:
                                        mask = 0x07; //poids fort
                                        leftShifts = 3;
                                        rightShifts = 29; //conservation du signe
                                        break;
                                }

                                // nbpoint 0 means j alone is one full delta.
                                if (nbpoint == 0) {
                                    accumulator[temp + 0] = accumulator[temp + 0] + (int) j;
                                    AData[temp + 0][ANumberOfPoints[temp + 0]] = accumulator[temp + 0];

                                    AData[temp + 1][ANumberOfPoints[temp + 1]] = 0;
                                    AData[temp + 2][ANumberOfPoints[temp + 2]] = 0;

                                    addAPoint(temp);
                                    addAPoint((byte) (temp + 1));
                                    addAPoint((byte) (temp + 2));
                                } else // premier train de donnees
                                {
                                    for (int m = 0; m < nbpoint; m++) {
                                        int code = j & mask;
                                        j >>= leftShifts;
                                        accumulator[temp + 0] += (code << rightShifts) >> rightShifts;
                                        AData[temp + 0][ANumberOfPoints[temp + 0]] = accumulator[temp + 0];

                                        AData[temp + 1][ANumberOfPoints[temp + 1]] = 0;
                                        AData[temp + 2][ANumberOfPoints[temp + 2]] = 0;

                                        addAPoint(temp);
                                        addAPoint((byte) (temp + 1));
                                        addAPoint((byte) (temp + 2));
                                    }
                                    // deuxieme train de donnees
                                    for (int m = 0; m < nbpoint; m++) {
                                        int code = k & mask;
                                        k >>= leftShifts;
                                        accumulator[temp + 0] += (code << rightShifts) >> rightShifts;
                                        AData[temp + 0][ANumberOfPoints[temp + 0]] = accumulator[temp + 0];

                                        AData[temp + 1][ANumberOfPoints[temp + 1]] = 0;
                                        AData[temp + 2][ANumberOfPoints[temp + 2]] = 0;

                                        addAPoint(temp);
                                        addAPoint((byte) (temp + 1));
                                        addAPoint((byte) (temp + 2));
                                    }
                                    // troisieme train de donnees
                                    for (int m = 0; m < nbpoint; m++) {
                                        int code = l & mask;
                                        l >>= leftShifts;
                                        accumulator[temp + 0] += (code << rightShifts) >> rightShifts;
                                        AData[temp + 0][ANumberOfPoints[temp + 0]] = accumulator[temp + 0];

                                        AData[temp + 1][ANumberOfPoints[temp + 1]] = 0;
                                        AData[temp + 2][ANumberOfPoints[temp + 2]] = 0;

                                        addAPoint(temp);
                                        addAPoint((byte) (temp + 1));
                                        addAPoint((byte) (temp + 2));
                                    }
                                }
                            }
                        }
                    } //< 5

                    // When the group matches Channel, its three slots are copied into the three
                    // Data rows, together with the rate, last trigger and noise sums of slot
                    // 3*Channel.
                    if (((((int) SuperTrame[i - 2]) & 0xf0) >> 4) == Channel) {
                        this.NumberOfPoints = ANumberOfPoints[Channel * 3];

                        for (int m = 0; m < NumberOfPoints; m++) {
                            Data[0][m] = AData[3 * Channel][m];
                            Data[1][m] = AData[3 * Channel + 1][m];
                            Data[2][m] = AData[3 * Channel + 2][m];
                            SamplingFrequency = ASamplingFrequency[3 * Channel];
                            FloatSamplingFrequency = AFloatSamplingFrequency[3 * Channel];
                            FloatSamplingPeriod = AFloatSamplingPeriod[3 * Channel];
                            this.Trigger[this.NumberOfPoints - 1] = this.ATrigger[3 * Channel + 0][ANumberOfPoints[3 * Channel] - 1];
                            sigma[0] = Asigma[3 * Channel + 0];
                            sigma2[0] = Asigma2[3 * Channel + 0];
                            sigma[1] = Asigma[3 * Channel + 1];
                            sigma2[1] = Asigma2[3 * Channel + 1];
                            sigma[2] = Asigma[3 * Channel + 2];
                            sigma2[2] = Asigma2[3 * Channel + 2];
                            cptrSigma = AcptrSigma[3 * Channel];
                        }
                    } //if chan =channel
                }
            }

            // GPS correction, with times held as 32.32 fixed point. The offset of external time
            // minus internal time and fraction is added to the frame time, with FrameMilli scaled
            // by 4294967, about 2^32/1000 per millisecond. For example, FrameTime 100, FrameMilli
            // 250, internal 100, fraction 0 and external 105 give a high word of 105 and a low
            // word of 1073741750, so CorrectedTime is 105 and CorrectedMilli is 250.
            if (Titan2IntGpsSeconds != 0) {
                long elapsedSeconds = ((long) Titan2ExtGpsSeconds) << 32;
                elapsedSeconds = elapsedSeconds - Titan2IntGpsUSeconds;
                elapsedSeconds = elapsedSeconds - (((long) Titan2IntGpsSeconds) << 32);

                long currentTime = ((long) FrameTime) << 32;
                currentTime += 4294967L * FrameMilli;
                currentTime += elapsedSeconds;

                // The high word gives whole seconds. CorrectedMilli and CorrectedUsec come from
                // the low 32 bits of currentTime.
                CorrectedTime = (int) (currentTime >> 32);
                CorrectedMilli = (short) (((currentTime & 0xFFFFFFFFL) / 4294967));
                CorrectedUsec = currentTime & 0xFFFFFFFFL;
                TempsMilliFin = (long) 1000 * CorrectedTime + CorrectedMilli;
                // In this path the block is taken to span exactly one second before its end.
                TempsMilliDebut = TempsMilliFin - (long) 1000;
            } else if ((TpgAdc != -1) && (FrameRxTime != 0)) {

                // Receiver-time path: the seconds within the minute of FrameRxTime, read through
                // Date in the local time zone, decide the shift to the nearest whole minute. For
                // example, 58 s with FrameRxMilli 200 gives 2000-200 = +1800 ms, and 10 s with 200
                // gives -10200 ms.
                dt.setTime((long) 1000 * FrameRxTime);
                if (dt.getSeconds() > 30)
                    MilliCorrection = 1000 * (60 - dt.getSeconds()) - FrameRxMilli;
                else {
                    MilliCorrection = 1000 * (dt.getSeconds()) + FrameRxMilli;
                    MilliCorrection *= -1;
                }
                CorrectedTime = FrameTime;
                // TpgAdc*StepMilli is also subtracted, and then the loops bring CorrectedMilli
                // into 0..999 while carrying into CorrectedTime. For example, FrameMilli 500 plus
                // 1800 gives 2300, which becomes 300 with two seconds added.
                CorrectedMilli = (short) (FrameMilli + MilliCorrection - TpgAdc * StepMilli);
                if (CorrectedMilli >= 0) {
                    while (CorrectedMilli >= 1000) {
                        CorrectedMilli -= 1000;
                        CorrectedTime++;
                    }
                } else {
                    while (CorrectedMilli < 0) {
                        CorrectedMilli += 1000;
                        CorrectedTime--;
                    }
                }
                // Uses the same scale as the GPS path, about 2^32 per second.
                CorrectedUsec = ((long) CorrectedMilli) * 4294967;
                TempsMilliFin = (long) 1000 * CorrectedTime + CorrectedMilli;
                // The start is the end minus the selected channel's duration, so 100 points at a
                // 0.01 s period give 1000 ms.
                TempsMilliDebut = TempsMilliFin - (long) (1000 * NumberOfPoints * FloatSamplingPeriod);
            } else {
                // With no correction source, CorrectedTime and CorrectedMilli stay -1 and the
                // window is built from the raw frame clock.
                CorrectedTime = -1;
                CorrectedMilli = -1;
                TempsMilliFin = (long) 1000 * FrameTime + FrameMilli;
                TempsMilliDebut = TempsMilliFin - (long) (1000 * NumberOfPoints * FloatSamplingPeriod);
            }

            // Counts decoded blocks since InitStack last ran.
            Stack_size++;
        }

        // Trame invalide
        catch (Exception ex) {
            System.out.println("Exception decommuter! :" + ex.getMessage() + " >" + temp + "<");
            DataValides = false;
        }

    }

    // decommute uniquement le temps
    private void GetTime() {
        // Time-only decoding for dataOrTime false. It reads FrameTime and FrameMilli from the time
        // frame as Decommuter does, without the base-20 rescale and without touching the sample
        // arrays.
        Date dt = new Date();
        try {
            int i, j, M, mask;
            int leftShifts;
            int rightShifts;
            int spare3;
            int spare4;
            int spare5;
            int spare6;
            int spare7;
            int spare8;
            spare3 = 0;
            spare4 = 0;
            spare5 = 0;
            spare6 = 0;
            spare7 = 0;
            spare8 = 0;
            mask = 0;
            leftShifts = 0;
            rightShifts = 0;
            i = 0;
            j = 0;
            NewTime = true;
            // Moves BufferHaut onto the time frame's last byte, as Decommuter does.
            BufferHaut = BufferHaut - 1;
            FrameTime = (int) SuperTrame[BufferHaut - 11] & 255;
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 10] & 255);
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 9] & 255);
            FrameTime = FrameTime << 8;
            FrameTime = FrameTime + ((int) SuperTrame[BufferHaut - 8] & 255);

            FrameMilli = (short) ((((int) SuperTrame[BufferHaut - 2] & 3) << 8) + ((int) SuperTrame[BufferHaut - 1] & 255));
        } catch (Exception ex) {
            System.out.println("Exception Gettime:" + ex.getMessage());
            DataValides = false;
        }
    }

    /**
     * Station name from GetStationName with the padding spaces trimmed, so an unnamed station
     * gives TitanNoName.
     */
    public String getOwner() {
        return (this.GetStationName().trim());
    }

    /**
     * Clears only the selected-group copies; the per-slot sums are cleared by resetNoise(int).
     */
    void resetNoise() {
        for (int i = 0; i < 3; i++) {
            sigma[i] = 0;
            sigma2[i] = 0;
        }
        cptrSigma = 0;
    }

    synchronized void resetNoise(int i) {
        Asigma[i] = 0;
        Asigma2[i] = 0;
        AcptrSigma[i] = 0;
    }

    /**
     * For each slot with more than 100 points since its last reset, this takes the variance as the
     * mean of squares minus the square of the mean, multiplies it by 12, takes the square root,
     * then log2, and truncates to a tenth. For example, variance 3 gives sqrt(36) = 6 and log2 6 =
     * 2.585, stored as 2.5. A spread that is not positive gives 0, and the slot's sums are then
     * cleared so the next estimate uses fresh points.
     */
    synchronized void computeNoise() {
        for (int m = 0; m < 32; m++) {
            if (AcptrSigma[m] > 100) {
                double moyenne = Asigma[m] / AcptrSigma[m];
                moyenne = Math.pow(moyenne, 2);
                double gaussienne = Asigma2[m] / AcptrSigma[m] - moyenne;
                gaussienne = gaussienne * 12;
                gaussienne = Math.pow(gaussienne, 0.5);

                if (gaussienne > 0) {
                    gaussienne = Math.log(gaussienne) / Math.log(2);
                    Anoise[m] = gaussienne;
                } else
                    Anoise[m] = 0;

                // arrondi au dixieme
                for (int i = 0; i < 3; i++) {
                    // Truncation goes toward zero, so 2.58 becomes 2.5 and -0.37 becomes -0.3.
                    int intergaussienne = (int) (Anoise[m] * 10);
                    Anoise[m] = intergaussienne / ((double) 10);
                }
                ALastNoise[m] = Anoise[m];
                // LastNoise mirrors the three slots of the group selected by Channel, whichever
                // slot was just updated.
                LastNoise[0] = ALastNoise[3 * Channel];
                LastNoise[1] = ALastNoise[3 * Channel + 1];
                LastNoise[2] = ALastNoise[3 * Channel + 2];
                resetNoise(m);
            } //si on a plus de 100 points
        }
    }

    /**
     * Returns the LastNoise array itself, so the caller sees later updates and any writes the
     * caller makes reach this object.
     */
    public double[] getNoise() {
        return LastNoise;
    }

    /**
     * Gives -1 for a slot that has not yet gathered more than 100 points.
     */
    public double getNoise(int m) {
        return ALastNoise[m];
    }

    /**
     * Adds the sample just stored at AData[m][ANumberOfPoints[m]] to the sums and then advances
     * the count. Storing first and calling this second keeps the write index and the summed value
     * in step.
     */
    void addAPoint(byte m) {
        Asigma[m] += (double) AData[m][ANumberOfPoints[m]];
        Asigma2[m] += (double) AData[m][ANumberOfPoints[m]] * (double) AData[m][ANumberOfPoints[m]];
        AcptrSigma[m] += 1;
        ANumberOfPoints[m]++; //important d'etre a la fin
    } //void addAPoint

    public void showNoise() {
        System.out.println(getNoiseString());
    }

    /**
     * Three values, each followed by three spaces, with ? for any value that is still negative.
     */
    public String getNoiseString() {
        String out = "";
        double[] bdr = getNoise();
        for (int a = 0; a < 3; a++) {
            if (bdr[a] >= 0)
                out += (bdr[a] + "   ");
            else
                out += ("?   ");
        }
        return out;
    } //public String getNoiseString()

    /**
     * Builds the name from Infos row 16, which a type-4 frame with byte 10 equal to 16 fills: its
     * first nine bytes become characters, and zero bytes become spaces. The answer is TitanNoName
     * until any info frame has been seen, or while the row's first byte is 0.
     */
    public String GetStationName() {
        char ch[] = new char[9];
        if (InfosVuesUneFois != true) { return ("TitanNoName"); };

        if (Infos[16][0] != 0) {
            for (int i = 0; i < 9; i++)
            {
                if (Infos[16][i] != 0)
                    ch[i] = (char) Infos[16][i];
                else
                    ch[i] = ' ';
            }

            return new String(ch);
        } else { return "TitanNoName"; }

    }
}
