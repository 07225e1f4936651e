package net.galdaza.seisgram2k.monitor.seedlink;

import java.awt.ActiveEvent;
import java.awt.event.ActionEvent;

import edu.valrotra.Fissures.seed.container.Blockette;

import nl.knmi.orfeus.seedlink.SLPacket;

/**
 * Posted on the AWT event queue so that dispatch() runs the manager's processing of a SeedLink
 * data packet on the event-dispatch thread.
 */
public class ProcessDataBlocketteActionEvent extends ActionEvent implements ActiveEvent {

    protected SeedLinkManager seedLinkManager = null;
    protected Blockette blockette = null;
    protected SLPacket slpack = null;

    public ProcessDataBlocketteActionEvent(SeedLinkManager source, String action, Blockette blockette, SLPacket slpack) {
        super(source, ActionEvent.ACTION_FIRST, action);
        this.seedLinkManager = source;
        this.blockette = blockette;
        this.slpack = slpack;
    }

    /**
     * Runs on the event-dispatch thread when the queue reaches this event; the manager ignores it
     * unless it is the manager that posted it.
     */
    public void dispatch() {
        seedLinkManager.actionPerformed(this);
    }
}
