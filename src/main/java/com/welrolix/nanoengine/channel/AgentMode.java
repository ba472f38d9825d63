/*
 * Agent modes; only Live counts as a live agent.
 */
package com.welrolix.nanoengine.channel;

public enum AgentMode {

    Bot, Live, Bold, None;

    public boolean isLiveAgent() {
        return this.equals(AgentMode.Live);
    }
}
