package net.galdaza.seisgram2k;

import java.net.MalformedURLException;

import net.galdaza.util.TimeInstant;

/**
 * Data manager for time scrolling gathers.
 */
abstract class TimeScrollingDataManager {

	protected SeisGram2KFrame seisFrame;
	protected GatherPanel_TimeScrolling gather;

	/**
	 * Constructor.
	 @param seisFrame seisFrame reference 
	 @param gather gather reference 
	 */
	public TimeScrollingDataManager(SeisGram2KFrame seisFrame, GatherPanel_TimeScrolling gather) {
		this.seisFrame = seisFrame;
		this.gather = gather;
	}

	/**
	 * Reads seismograms.
	 @param startTime start time
	 @param endTime end time
	 @return Seismogram array, or null if no seismogram was read
	 @exception MalformedURLException
	 */
	public Seismogram[] readSeismograms(TimeInstant startTime, TimeInstant endTime) throws MalformedURLException
	{
		Seismogram[] seis = gather.getSeismograms();
		if (seis == null || seis.length <= 0) {
			return null;
		}
		
		Seismogram[] result = new Seismogram[ seis.length ];
		for (int i = 0; i < seis.length; i++) {
		
			// set to null
			result[i] = null;
			
			Seismogram seisOld = seis[i];
			TimeInstant t1 = startTime;
		
			// adjust start time of reading forward by two sample intervals
			try {
				// Dividing by 0.5 doubles the interval: with sampleInt 0.01 the read starts 0.02
				// later. If this fails, t1 stays at startTime.
				t1 = startTime.add((double) seisOld.getTimeSeries().sampleInt / 0.5);
			} catch(Exception e) {
				System.out.println("ERROR: TimeScrollingDataManager.readSeismograms(): " + e);
				e.printStackTrace();
			}

			// read new data
			try {
				// The finally clause clears the reading flag even when readSeismogram throws.
				seisFrame.readingData(true);
				result[i] = readSeismogram(seisOld, t1, endTime);
			} finally {
				seisFrame.readingData(false);
			}
			
		}
		
		// test for any valid seismograms
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null){
				return result;
			}
		}
		
		return null;
	}

	/**
	 * Reads seismogram.
	 @param seisOld previous Seismogram 
	 @param tmin start time of time range to read
	 @param tmax end time of time range to read
	 @exception MalformedURLException
	 @return Seismogram object
	 */
	public abstract Seismogram readSeismogram(Seismogram seisOld, TimeInstant tmin, TimeInstant tmax) throws MalformedURLException;
	
} // end class TimeScrollingDataManager
