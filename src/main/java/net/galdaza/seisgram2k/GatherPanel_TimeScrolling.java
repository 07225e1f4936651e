package net.galdaza.seisgram2k;

/**
 * GatherPanel_TimeScrolling
 * 
 * A gather whose traces a TimeScrollingDataManager reads again for the time range shown.
 */
public class GatherPanel_TimeScrolling extends GatherPanel {

    /**
     * Adds no behaviour of its own; construction is left to GatherPanel.
     */
    public GatherPanel_TimeScrolling(SeisGram2KFrame seisFrame) {
        super(seisFrame);
    }

}
