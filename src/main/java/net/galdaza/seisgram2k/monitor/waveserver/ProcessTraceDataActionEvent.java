/*
 * Carries a received wave server packet on the AWT event queue; when the queue dispatches it,
 * dispatch passes the event back to the manager's actionPerformed on the event-dispatch thread.
 */
package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.ActiveEvent;
import java.awt.event.ActionEvent;

import net.galdaza.earthworm.WSPacket;

public class ProcessTraceDataActionEvent extends ActionEvent implements ActiveEvent {

    protected WaveserverManager waveserverManager = null;
    protected WSPacket wspack = null;

    public ProcessTraceDataActionEvent(WaveserverManager source, String action, WSPacket arg) {
	super(source, ActionEvent.ACTION_FIRST, action);
	this.waveserverManager = source;
	this.wspack = arg;
    }

    public void dispatch() {
	waveserverManager.actionPerformed(this);
    }
}
